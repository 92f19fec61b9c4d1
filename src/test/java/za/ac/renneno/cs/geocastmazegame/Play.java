package za.ac.renneno.cs.geocastmazegame;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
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

	/** The corners and player position of the game tests' maze: an 11 by 11 grid. */
	static final Coordinate TOP_LEFT = new Coordinate(1000000, 1000000);
	static final Coordinate BOTTOM_RIGHT = new Coordinate(1000500, 1000500);
	static final Coordinate BY_THE_CORNER = new Coordinate(999950, 999950);

	/** The game as CreateMazeActivity starts it. */
	static ActivityController<SinglePlayerGameActivity> game(long seed) {
		return game(seed, TOP_LEFT, BOTTOM_RIGHT, BY_THE_CORNER);
	}

	static ActivityController<SinglePlayerGameActivity> game(long seed, Coordinate topLeft, Coordinate bottomRight, Coordinate playerPos) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), SinglePlayerGameActivity.class);
		i.putExtra("topLeft", topLeft);
		i.putExtra("bottomRight", bottomRight);
		i.putExtra("playerPos", playerPos);
		i.putExtra("seed", seed);
		return Robolectric.buildActivity(SinglePlayerGameActivity.class, i).setup();
	}

	/** A GPS fix at the middle of the block, handed to the app through the location manager. */
	static void fix(Block b) {
		Location loc = new Location(LocationManager.GPS_PROVIDER);
		loc.setLatitude((b.getPosition().getLatitude() + b.getWidth() / 2) / 1E6);
		loc.setLongitude((b.getPosition().getLongitude() + b.getHeight() / 2) / 1E6);
		loc.setAccuracy(1);
		loc.setTime(System.currentTimeMillis());
		loc.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).simulateLocation(loc);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	static void walk(List<Block> cells) {
		for (Block b : cells)
			fix(b);
	}

	/** The shortest way between two cells of the current maze through cells that are not walls. */
	static List<Block> path(Block from, Block to) {
		Block[][] grid = Maze.getInstance().getMaze();
		Block[][] came = new Block[grid.length][grid[0].length];
		ArrayDeque<Block> queue = new ArrayDeque<Block>();
		queue.add(grid[from.getMazeRow()][from.getMazeCol()]);
		came[from.getMazeRow()][from.getMazeCol()] = from;
		while (!queue.isEmpty()) {
			Block b = queue.poll();
			int[][] steps = { { 1, 0 }, { -1, 0 }, { 0, 1 }, { 0, -1 } };
			for (int[] s : steps) {
				int r = b.getMazeRow() + s[0], c = b.getMazeCol() + s[1];
				if (r >= 0 && c >= 0 && r < grid.length && c < grid[0].length && came[r][c] == null
						&& grid[r][c].getType() != Block.BlockTypes.WALL) {
					came[r][c] = b;
					queue.add(grid[r][c]);
				}
			}
		}
		List<Block> way = new ArrayList<Block>();
		for (Block b = grid[to.getMazeRow()][to.getMazeCol()]; !b.equals(from); b = came[b.getMazeRow()][b.getMazeCol()])
			way.add(grid[b.getMazeRow()][b.getMazeCol()]);
		way.add(grid[from.getMazeRow()][from.getMazeCol()]);
		Collections.reverse(way);
		return way;
	}

	/** The start screen's Options button, then the choice at that index. */
	static CreateMazeActivity options(int choice) {
		CreateMazeActivity create = Robolectric.buildActivity(CreateMazeActivity.class).setup().get();
		create.findViewById(R.id.btnOther).performClick();
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
		shadowOf(Looper.getMainLooper()).idle();
		return create;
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
