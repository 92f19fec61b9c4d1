package za.ac.renneno.cs.geocastmazegame;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.concurrent.TimeUnit;

import org.robolectric.shadows.ShadowLooper;

/**
 * What the tests do as a user and as the device: touches, waits and the app's shared state reset
 * between tests, since the sandbox keeps static fields.
 */
final class Play {
	private Play() {}

	static void reset() {
		Utils.FLAGS = new boolean[] { true, false, false, false, false };
		Utils.playerName = "Unnamed Player";
		Maze.getInstance().clear();
		Times.newInstance();
		ItemList.getInstance().removeAll();
		CreateMazeActivity.createMazeTask.prog = null;
		CreateMazeActivity.createMazeTask.progressSoFar = 0;
	}

	/** A finger held on the view past the long-press timeout, then lifted. */
	static void longPress(View view, float x, float y) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
		view.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Lets background work and the main looper run until the activity starts another one. */
	static Intent awaitStarted(Activity activity) throws InterruptedException {
		for (int i = 0; i < 600 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return shadowOf(activity).getNextStartedActivity();
	}
}
