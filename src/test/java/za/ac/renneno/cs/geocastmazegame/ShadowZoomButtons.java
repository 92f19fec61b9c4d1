package za.ac.renneno.cs.geocastmazegame;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ZoomButtonsController;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowZoomButtonsController;

/**
 * Robolectric's zoom controller builds no buttons, so the calls osmdroid's MapView makes on them
 * are kept here as plain state. Registered for every test in robolectric.properties.
 */
@Implements(ZoomButtonsController.class)
public class ShadowZoomButtons extends ShadowZoomButtonsController {
	private boolean visible;

	@Implementation
	protected void setZoomInEnabled(boolean enabled) {}

	@Implementation
	protected void setZoomOutEnabled(boolean enabled) {}

	@Implementation
	protected void setVisible(boolean visible) { this.visible = visible; }

	@Implementation
	protected boolean isVisible() { return visible; }

	@Implementation
	protected boolean onTouch(View v, MotionEvent event) { return false; }
}
