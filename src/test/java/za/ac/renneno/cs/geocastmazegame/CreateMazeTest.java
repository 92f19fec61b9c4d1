/*
 * Drives the corner-picking screen under Robolectric. Two long presses on the map mark the
 * corners, the create button runs a background task that makes candidate mazes, and each test then
 * reads the activity it started. Overlays, flags and the task are reached through static members,
 * so each test resets that shared state and builds a fresh activity before it runs.
 */
package za.ac.renneno.cs.geocastmazegame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.MapView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CreateMazeTest {

	/**
	 * Kept so that tests can pause, stop or destroy the activity.
	 */
	private ActivityController<CreateMazeActivity> controller;
	private CreateMazeActivity activity;
	private MapView map;
	private Button create;

	@Before
	public void start() {
		// Shared state must be reset before the activity is built, because the activity reads it
		// on creation.
		Play.reset();
		controller = Robolectric.buildActivity(CreateMazeActivity.class).setup();
		activity = controller.get();
		map = (MapView) activity.findViewById(R.id.map);
		create = (Button) activity.findViewById(R.id.btnCreateMaze);
	}

	/**
	 * Total milliseconds the Robolectric vibrator shadow has recorded; a placed corner adds 50.
	 */
	private long vibrated() {
		return shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds();
	}

	@Test
	public void twoCornersAndCreateOpenTheGameWithTheBestSeed() throws Exception {
		OverlayManagerManager overlays = OverlayManagerManager.getInstance(null);
		// The first corner places the point1 overlay and vibrates, but creating stays off until a
		// second corner exists.
		Play.longPress(map, 100, 100);
		assertNotNull(overlays.get("point1"));
		assertEquals(50, vibrated());
		assertFalse(create.isEnabled());

		Play.longPress(map, 200, 250);
		assertNotNull(overlays.get("point2"));
		assertTrue(create.isEnabled());

		create.performClick();
		// The task's progress dialog shows while candidates are made; awaitStarted then waits for
		// the activity the task opens when it finishes.
		assertTrue(CreateMazeActivity.createMazeTask.prog.isShowing());
		Intent game = Play.awaitStarted(activity);

		assertEquals(SinglePlayerGameActivity.class.getName(), game.getComponent().getClassName());
		Coordinate topLeft = (Coordinate) game.getSerializableExtra("topLeft");
		Coordinate bottomRight = (Coordinate) game.getSerializableExtra("bottomRight");
		// Whatever order the corners were pressed in, the corners handed on have topLeft below
		// bottomRight in both latitude and longitude.
		assertTrue(topLeft.getLatitude() < bottomRight.getLatitude());
		assertTrue(topLeft.getLongitude() < bottomRight.getLongitude());
		// No location has been given in this test, so the player position handed on is ( 0, 0 ).
		assertEquals("( 0, 0 )", game.getSerializableExtra("playerPos").toString());
		// The seed handed on is the last candidate's or an earlier, better one: it rebuilds a maze
		// whose end can be reached.
		long seed = game.getLongExtra("seed", 0);
		// The maze is rebuilt from the handed-on seed, corners and player position. The evaluator
		// returns Integer.MAX_VALUE for an unreachable end, so any lower score proves the end can
		// be reached.
		Maze maze = Maze.getInstance();
		maze.setSeed(seed);
		maze.generateMaze(topLeft, bottomRight, new Coordinate(0, 0));
		assertTrue(MazeEvaluator.evaluate(maze, maze.getStart(), maze.getEnd(), new CreateMazeActivity.bool_Obj(false)) < Integer.MAX_VALUE);
		// Once the game starts, the corner overlays are gone and the creating screen closes.
		assertNull(overlays.get("point1"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void withSharingOnTheBestMazeGoesToTheQrScreen() throws Exception {
		// With sharing on, the best maze goes to the QR screen instead of the game. The lat and
		// long extras are 0 because no location was given, and this screen stays open.
		Utils.FLAGS[Utils.SHARE] = true;
		Play.longPress(map, 100, 100);
		Play.longPress(map, 150, 150);
		create.performClick();
		Intent share = Play.awaitStarted(activity);

		assertEquals(QRSharingActivity.class.getName(), share.getComponent().getClassName());
		assertEquals(0, share.getIntExtra("lat", -1));
		assertEquals(0, share.getIntExtra("long", -1));
		assertNotNull(share.getSerializableExtra("topLeft"));
		assertTrue(share.hasExtra("seed"));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void anAreaTooLargeOnOneSideIsRefused() throws Exception {
		// Nearly the map's whole width (over 1500 microdegrees) but only a little of its height.
		Play.longPress(map, 5, 100);
		Play.longPress(map, 315, 110);
		create.performClick();
		// Runs the posted work on the main looper so the refusal toast is shown before it is read.
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("That maze would be too large!"));
		assertNull(shadowOf(activity).getNextStartedActivity());
		// A refused area never builds the progress dialog, so prog stays null.
		assertNull(CreateMazeActivity.createMazeTask.prog);
	}

	@Test
	public void leavingTheScreenWhileTheMazeIsMadeStillOpensTheGame() throws Exception {
		Play.longPress(map, 100, 100);
		Play.longPress(map, 200, 250);
		List<Runnable> background = new ArrayList<Runnable>();
		// Background work is captured instead of run, so the screen can be stopped while the task
		// is still pending.
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		create.performClick();
		// Home: the dialog is dismissed while the candidates are still made.
		controller.pause().stop();
		// The captured task runs only after the stop, yet it still opens the game.
		background.get(0).run();
		Intent game = Play.awaitStarted(activity);
		assertEquals(SinglePlayerGameActivity.class.getName(), game.getComponent().getClassName());
	}

	@Test
	public void leavingTheScreenStopsItsLocationUpdates() {
		LocationManager locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		assertFalse(shadowOf(locations).getLocationUpdateListeners().isEmpty());
		// Destroying the screen must leave the location manager with no listeners.
		controller.pause().stop().destroy();
		assertEquals("[]", shadowOf(locations).getLocationUpdateListeners().toString());
	}
}
