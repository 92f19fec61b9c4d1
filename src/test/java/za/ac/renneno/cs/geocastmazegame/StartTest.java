/*
 * Launches the app the way the launcher does and checks the start screen. The package's launch
 * intent must name CreateMazeActivity, which is built by class name from that intent. It must show
 * the map with a myLocation overlay and keep Create disabled. A default uncaught-exception handler
 * collects any throwable from other threads during the run, the map's tile loaders included. The
 * test waits up to two seconds for one, then restores the old handler and asserts that none was
 * caught.
 */
package za.ac.renneno.cs.geocastmazegame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.MapView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherIntentOpensCreateMazeWithMapAndCreateDisabled() throws Exception {
		// A thread of the app that dies, such as the map's tile loaders, would end the app.
		List<Throwable> died = Collections.synchronizedList(new ArrayList<Throwable>());
		// The previous handler is kept so it can be put back; otherwise later tests in the same
		// JVM would run with this collector.
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> died.add(e));
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		assertNotNull(launch);
		assertEquals(CreateMazeActivity.class.getName(), launch.getComponent().getClassName());

		@SuppressWarnings("unchecked")
		Class<? extends Activity> start = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(start, launch).setup().get();

		MapView map = (MapView) activity.findViewById(R.id.map);
		assertNotNull(map);
		assertNotNull(OverlayManagerManager.getInstance(null).get("myLocation"));
		assertFalse(((Button) activity.findViewById(R.id.btnCreateMaze)).isEnabled());

		// The map asks for its tiles while it draws; their loaders run on their own threads.
		for (int i = 0; i < 40 && died.isEmpty(); i++)
			Thread.sleep(50);
		// The handler is restored before the assertion, so a failure cannot leave the collector
		// installed.
		Thread.setDefaultUncaughtExceptionHandler(before);
		// An empty list prints as "[]". Comparing the strings puts any caught throwable's text
		// into the failure message.
		assertEquals("[]", died.toString());
	}
}
