/*
 * Plays seed 4's maze on the game screen through the Play helpers: path finds a route between
 * blocks, fix gives the location of one block, and walk gives each block of a route in turn.
 * Progress is read from process-wide singletons: Maze, Times, ItemList, OverlayManagerManager and
 * MyMazeLocationOverlay. Each test therefore resets them first. The helpers win and fetchTreasure
 * build on each other to reach later states, such as a finished run or the leave-and-save dialogs.
 */
package za.ac.renneno.cs.geocastmazegame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Playing a maze on the game screen, with fixes from the location manager. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {

	/**
	 * Kept so that tests can recreate or destroy the screen.
	 */
	private ActivityController<SinglePlayerGameActivity> controller;
	private SinglePlayerGameActivity game;
	private Maze maze;

	@Before
	public void start() {
		// The items flag is turned off after the reset and before the game is built, so the maze
		// holds no keys or doors and only the treasure must be fetched.
		Play.reset();
		Utils.FLAGS[Utils.ITEMS_OBJECTS] = false;
		controller = Play.game(4);
		game = controller.get();
		maze = Maze.getInstance();
	}

	private MyMazeLocationOverlay overlay() throws Exception {
		return MyMazeLocationOverlay.getInstance();
	}

	/**
	 * Reads the overlay's FOLLOWING flag, which the tests show turns false when a move is blocked
	 * by a wall or door and turns true again only when the held cell is given.
	 */
	private boolean following() throws Exception {
		return overlay().getFlags()[overlay().FOLLOWING];
	}

	/**
	 * Total vibration in milliseconds; each blocked move in these tests adds 100.
	 */
	private long vibrated() {
		return shadowOf((Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds();
	}

	/**
	 * Checks the latest dialog's message when one is given, presses the chosen button, then idles
	 * the looper so the next dialog or activity start is posted before the caller looks for it.
	 */
	private AlertDialog answer(String message, int button) {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		if (message != null)
			assertEquals(message, shadowOf(dialog).getMessage().toString());
		dialog.getButton(button).performClick();
		idle();
		return dialog;
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void click(int id) {
		game.findViewById(id).performClick();
		idle();
	}

	/** Walks from the start to the treasure and picks it up on the items screen. */
	private List<Block> fetchTreasure() {
		// The route is returned so that callers can reverse it for the walk back to the start.
		List<Block> way = Play.path(maze.getStart(), maze.getEnd());
		Play.walk(way);
		// The player stands on the treasure, so opening the items screen, picking up and going
		// back leaves it held.
		click(R.id.itemsButton);
		click(R.id.btnPickupItem);
		click(R.id.btnGoBackToMaze);
		return way;
	}

	/** Starts, fetches the treasure and brings it back to the start. */
	private void win() {
		// The first location on the start cell starts the timer, so every run must begin there
		// before walking.
		Play.fix(maze.getStart());
		List<Block> way = fetchTreasure();
		Collections.reverse(way);
		Play.walk(way);
	}

	@Test
	public void bringingTheTreasureBackToTheStartWins() {
		MapView map = (MapView) game.findViewById(R.id.singleplayermap);
		// The map opens centred within 1000 microdegrees of the area's top latitude.
		assertEquals(Play.TOP_LEFT.getLatitude(), map.getMapCenter().getLatitudeE6(), 1000);
		Play.fix(maze.getStart());
		assertTrue(Times.getInstance().getStartTime() > 0);

		List<Block> way = fetchTreasure();
		assertTrue(ItemList.getInstance().checkForItem("Treasure"));
		Collections.reverse(way);
		Play.walk(way);

		// Reaching the start while holding Treasure ends the run: a toast, the finished flag and a
		// positive time taken.
		assertEquals("YOU WON!", ShadowToast.getTextOfLatestToast());
		assertTrue(Times.getInstance().getFinished());
		assertTrue(Times.getInstance().getTimeTaken() > 0);
	}

	@Test
	public void aFixOnTheStartAfterAWinLeavesTheEndTime() {
		win();
		long end = Times.getInstance().getEndTime();
		int toasts = ShadowToast.shownToastCount();
		// A further location on the start after the win must change neither the end time nor the
		// toast count.
		Play.fix(maze.getStart());
		assertEquals(end, Times.getInstance().getEndTime());
		assertEquals(toasts, ShadowToast.shownToastCount());
	}

	@Test
	public void aWinOutlivesRecreationSoLeavingStoresItsTime() {
		win();
		// Moving one cell along the route before recreating checks that the finished state is not
		// lost by a later move or by recreation.
		Play.fix(Play.path(maze.getStart(), maze.getEnd()).get(1));
		game = controller.recreate().get();

		game.onBackPressed();
		// No to saving, then No to quitting, leaves the game open.
		answer("Would you like to save this maze?", AlertDialog.BUTTON_NEGATIVE);
		answer("Are you sure you wish to quit?", AlertDialog.BUTTON_NEGATIVE);
		// Yes to saving, then Save.
		game.onBackPressed();
		answer(null, AlertDialog.BUTTON_POSITIVE);
		answer(null, AlertDialog.BUTTON_POSITIVE);
		// Saving set the maze id in Times. A new Times instance then loads from the database only,
		// and the single stored time is the win from before recreation.
		long id = Times.getInstance().getMaze_id();
		Times.newInstance();
		new DatabaseHandler(game).loadTime(id);
		assertEquals(1, Times.getInstance().getTimesArray().length);
	}

	@Test
	public void theItemsScreenShowsHeldItemsPicksUpAndGoesBack() {
		OverlayManagerManager overlays = OverlayManagerManager.getInstance(null);
		// The treasure's icon is drawn as an overlay named Treasure1 from the start.
		assertNotNull(overlays.get("Treasure1"));
		Play.fix(maze.getStart());
		Play.walk(Play.path(maze.getStart(), maze.getEnd()));
		Block end = maze.getEnd();

		click(R.id.itemsButton);
		// The items button hides while the items screen is open. The list starts empty, and
		// pick-up is enabled because the player stands on the treasure.
		assertEquals(View.INVISIBLE, game.findViewById(R.id.itemsButton).getVisibility());
		ListView list = (ListView) game.findViewById(R.id.itemListView);
		assertEquals(0, list.getAdapter().getCount());
		Button pickup = (Button) game.findViewById(R.id.btnPickupItem);
		assertTrue(pickup.isEnabled());

		click(R.id.btnPickupItem);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Treasure", ((TextView) row.findViewById(R.id.txtTitle)).getText().toString());
		assertTrue(((TextView) row.findViewById(R.id.txtDescription)).getText().toString().startsWith("Take this to the start"));
		assertFalse(pickup.isEnabled());
		// After the pick-up the treasure's grid cell turns EMPTY, so it cannot be picked up twice.
		assertEquals(Block.BlockTypes.EMPTY, maze.getMaze()[end.getMazeRow()][end.getMazeCol()].getType());

		game.onBackPressed();
		idle();
		assertNull(game.findViewById(R.id.itemlistfragment));
		assertEquals(View.VISIBLE, game.findViewById(R.id.itemsButton).getVisibility());
		// Redrawn without the treasure's icon; the map with its maze and player draws.
		assertNull(overlays.get("Treasure1"));
		assertNotNull(overlays.get("myLocation"));
		View map = game.findViewById(R.id.singleplayermap);
		// Draws the map onto a bitmap so that every overlay's draw runs; no alert dialog may
		// appear from it.
		map.draw(new Canvas(Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888)));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void leavingAFinishedUnsavedMazeSavesItAndItsTime() {
		win();

		game.onBackPressed();
		// Yes to saving opens a second dialog, which holds the name and description fields.
		AlertDialog save = answer("Would you like to save this maze?", AlertDialog.BUTTON_POSITIVE);
		save = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((EditText) save.findViewById(R.id.txt_enter_maze_name)).setText("Park");
		((EditText) save.findViewById(R.id.txt_enter_maze_description)).setText("By the pond");
		answer(null, AlertDialog.BUTTON_POSITIVE);
		// No, then Back again: the saved maze stores no second time for the same run.
		answer("Are you sure you wish to quit?", AlertDialog.BUTTON_NEGATIVE);
		game.onBackPressed();
		answer("Are you sure you wish to quit?", AlertDialog.BUTTON_POSITIVE);

		// Quitting returns to the corner-picking screen and closes the game.
		Intent back = shadowOf(game).getNextStartedActivity();
		assertEquals(CreateMazeActivity.class.getName(), back.getComponent().getClassName());
		assertTrue(game.isFinishing());

		DatabaseHandler db = new DatabaseHandler(game);
		db.loadMazes();
		MazesList.MazeListItem saved = MazesList.getInstance().getMazesList().get(0);
		assertEquals("Park", saved.getName());
		assertEquals("By the pond", saved.getDescription());
		// The seed is stored as text, so seed 4 reads back as "4".
		assertEquals(Long.toString(4), db.getMazeValue(saved.getMaze_id(), DatabaseHandler.KEY_SEED));
		Times.newInstance();
		db.loadTime(saved.getMaze_id());
		Times.Time[] times = Times.getInstance().getTimesArray();
		assertEquals(1, times.length);
		// The time is stored under the player's name.
		assertEquals(Utils.playerName, times[0].getName());

		// The left game's overlay takes no more fixes; the next game plays.
		Play.game(4);
		// A new game started after the old one was left must accept locations and start its own
		// timer.
		Play.fix(Maze.getInstance().getStart());
		assertTrue(Times.getInstance().getStartTime() > 0);
	}

	@Test
	public void recreatingTheGameKeepsTheTimerAndThePlayer() throws Exception {
		Play.fix(maze.getStart());
		Play.fix(Play.path(maze.getStart(), maze.getEnd()).get(1));
		long started = Times.getInstance().getStartTime();

		game = controller.recreate().get();
		Chronometer timer = (Chronometer) game.findViewById(R.id.singleplayertimer);
		// The recreated screen's chronometer counts from the same start time. The overlay still
		// plays and still holds a last location.
		assertEquals(started, timer.getBase());
		assertTrue(overlay().getFlags()[overlay().PLAYING]);
		assertNotNull(overlay().getLoc()[1]);
		// The recreated screen still plays: the treasure can be reached and brought back.
		List<Block> way = fetchTreasure();
		Collections.reverse(way);
		Play.walk(way);
		assertEquals("YOU WON!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void recreatingCreateMazeKeepsTheCornersTheCreateButtonAndTheProgress() throws Exception {
		ActivityController<CreateMazeActivity> create = Robolectric.buildActivity(CreateMazeActivity.class).setup();
		View map = create.get().findViewById(R.id.map);
		Play.longPress(map, 100, 100);
		Play.longPress(map, 200, 250);

		// The corners and the enabled create button outlive recreation, and so does the point2
		// overlay.
		CreateMazeActivity again = create.recreate().get();
		Button button = (Button) again.findViewById(R.id.btnCreateMaze);
		assertTrue(button.isEnabled());
		assertEquals(again.getString(R.string.btnCreateMaze), button.getText().toString());
		assertNotNull(OverlayManagerManager.getInstance(null).get("point2"));

		// The candidates are made once the screen is recreated.
		List<Runnable> background = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		button.performClick();
		create.recreate();
		// The task is captured before it runs, and the screen is recreated mid-task. The dialog
		// reappears with the progress recorded so far, 1.
		assertTrue(CreateMazeActivity.createMazeTask.prog.isShowing());
		assertEquals(1, CreateMazeActivity.createMazeTask.progressSoFar);
		background.get(0).run();
		Coordinate topLeft = (Coordinate) Play.awaitStarted(again).getSerializableExtra("topLeft");
		// The corners used by the task are the ones picked before recreation, not zeros.
		assertTrue(topLeft.getLatitude() != 0 && topLeft.getLongitude() != 0);
	}

	// The rules the play rests on.

	/** The wall below the start, or else the one to its right. */
	private Block wallBesideStart() {
		// Assumes the start has a row below it and a column to its right. The right cell is
		// returned unchecked, so the caller asserts that it is a wall.
		Block s = maze.getStart();
		Block[][] grid = maze.getMaze();
		Block below = grid[s.getMazeRow() + 1][s.getMazeCol()], right = grid[s.getMazeRow()][s.getMazeCol() + 1];
		return below.getType() == Block.BlockTypes.WALL ? below : right;
	}

	@Test
	public void aWallHoldsThePlayerAndVibratesOnceUntilTheHeldCellIsReached() throws Exception {
		Play.fix(maze.getStart());
		Block wall = wallBesideStart();
		assertEquals(Block.BlockTypes.WALL, wall.getType());

		// A location on a wall is refused: following stops and the phone vibrates for 100 ms.
		Play.fix(wall);
		assertFalse(following());
		assertEquals(100, vibrated());
		// Any other cell, even the corner cell, keeps the player held; only the held cell, here
		// the start, releases them.
		Play.fix(maze.getMaze()[0][0]);
		assertFalse(following());
		Play.fix(maze.getStart());
		assertTrue(following());
	}

	@Test
	public void aLongJumpIsWalkedCellByCellAndStopsAtAWall() throws Exception {
		Play.fix(maze.getStart());
		Block[][] grid = maze.getMaze();
		Block s = maze.getStart();
		// Straight on from the start: the last open cell before a wall, and a cell past the wall.
		Block lastOpen = null, past = null;
		// Each direction is walked until k reaches the first wall. The cell past the wall is at k
		// + 1 and the last open cell at k - 1. For example, start (1, 1), direction (0, 1) and a
		// wall at column 4 give k = 3, past = (1, 5) and lastOpen = (1, 3).
		for (int[] d : new int[][] { { 0, 1 }, { 1, 0 } }) {
			int k = 1;
			while (grid[s.getMazeRow() + k * d[0]][s.getMazeCol() + k * d[1]].getType() != Block.BlockTypes.WALL)
				k++;
			int r = s.getMazeRow() + (k + 1) * d[0], c = s.getMazeCol() + (k + 1) * d[1];
			// k > 1 requires at least one open cell before the wall, and past must lie inside the
			// grid. When both directions qualify, the second overwrites the first.
			if (k > 1 && r < grid.length && c < grid[0].length) {
				lastOpen = grid[r - 2 * d[0]][c - 2 * d[1]];
				past = grid[r][c];
			}
		}
		assertNotNull(past);

		Play.fix(past);
		assertFalse(following());
		assertEquals(100, vibrated());
		// The held cell is the last open cell reached along the jump, not the start the jump began
		// from, so the start does not release the player.
		Play.fix(s);
		assertFalse(following());
		Play.fix(lastOpen);
		assertTrue(following());
	}

	/** This test's game again, as the start makes it with fog of war on. */
	private void playInFog(long seed, Coordinate topLeft, Coordinate bottomRight, Coordinate playerPos) {
		// The setUp game is destroyed first so its overlay takes no more locations. The flags are
		// set after the reset and before the new game is built, because the maze reads them when
		// it is made.
		controller.destroy();
		Play.reset();
		Utils.FLAGS[Utils.ITEMS_OBJECTS] = false;
		Utils.FLAGS[Utils.FOG_OF_WAR] = true;
		game = Play.game(seed, topLeft, bottomRight, playerPos).get();
		maze = Maze.getInstance();
	}

	@Test
	public void fogOfWarCoversTheMazeAndTheWalkUncoversIt() throws Exception {
		playInFog(4, Play.TOP_LEFT, Play.BOTTOM_RIGHT, Play.BY_THE_CORNER);
		OverlayManagerManager overlays = OverlayManagerManager.getInstance(null);
		List<Block> way = Play.path(maze.getStart(), maze.getEnd());
		Block next = way.get(1), end = maze.getEnd();
		// Each shaded cell has an overlay named MAZE followed by its row, an underscore and its
		// column.
		String nextShade = "MAZE" + next.getMazeRow() + "_" + next.getMazeCol();
		assertNotNull(overlays.get(nextShade));
		// Covered runs 2 (dark), 1 (half shade) and 0 (visible). Standing beside a cell
		// half-shades it, and standing on it uncovers it and removes its shade, while the distant
		// end stays shaded.
		assertEquals(2, next.getCovered());

		Play.fix(maze.getStart());
		assertEquals(1, next.getCovered());
		assertNotNull(overlays.get(nextShade));
		Play.fix(next);
		assertEquals(0, next.getCovered());
		assertNull(overlays.get(nextShade));
		assertNotNull(overlays.get("MAZE" + end.getMazeRow() + "_" + end.getMazeCol()));
	}

	@Test
	public void fogOfWarOnALargeGridLeavesNoShadeThatTheOverlaysDoNotHold() throws Exception {
		// An area of 600 by 700 microdegrees makes a grid of at least 12 rows, so many shades are
		// added and removed during the walk.
		playInFog(1, new Coordinate(-33905000, 18410000), new Coordinate(-33904400, 18410700), new Coordinate(-33904350, 18410750));
		assertTrue(maze.getMaze().length >= 12);
		Play.fix(maze.getStart());
		Play.walk(Play.path(maze.getStart(), maze.getEnd()));

		// After the manager removes everything, no maze rectangle may be left on the map: every
		// shade drawn must be held by the manager.
		OverlayManagerManager.getInstance(null).removeAll();
		for (Overlay left : ((MapView) game.findViewById(R.id.singleplayermap)).getOverlays())
			assertFalse(left instanceof PathOverlayMaze);
	}

	@Test
	public void leavingWithoutSavingAsksToGiveUpAndASavedMazeKeepsItsTime() {
		game.onBackPressed();
		answer("Would you like to save this maze?", AlertDialog.BUTTON_NEGATIVE);
		// Refusing to give up an unfinished maze keeps the game open.
		answer("You haven't finished the maze, are you sure you wish to give up?", AlertDialog.BUTTON_NEGATIVE);
		assertFalse(game.isFinishing());

		DatabaseHandler db = new DatabaseHandler(game);
		// Giving Times the id of a stored maze makes this run count as saved, so leaving after the
		// win asks only whether to quit, and exactly one time is stored.
		long id = db.insertMaze("Saved", "", Play.TOP_LEFT, Play.BOTTOM_RIGHT, Play.BY_THE_CORNER);
		Times.getInstance().setMaze_id(id);
		win();
		game.onBackPressed();
		answer("Are you sure you wish to quit?", AlertDialog.BUTTON_NEGATIVE);
		game.onBackPressed();
		answer("Are you sure you wish to quit?", AlertDialog.BUTTON_POSITIVE);
		Times.newInstance();
		db.loadTime(id);
		assertEquals(1, Times.getInstance().getTimesArray().length);
		assertTrue(game.isFinishing());
	}

	@Test
	public void aLockedDoorHoldsThePlayerUntilItsKeyIsHeldThenOpens() throws Exception {
		List<Block> way = Play.path(maze.getStart(), maze.getEnd());
		Block cell = way.get(2);
		// The door takes the colour Red as its key. Both type setters are called: one for the
		// item's own type and one for its grid block type.
		MasterType door = new MasterType().setName("Red Door0").setKey("Red").setKeyCode(0)
				.setImage(R.drawable.door_blank).setType(MasterType.TYPES.OBJECT);
		door.setType(Block.BlockTypes.OBJECT);
		// Position, size, row and column are copied from the path cell so that the door stands in
		// its place and equals it.
		door.setPosition(cell.getPosition());
		door.setWidth(cell.getWidth());
		door.setHeight(cell.getHeight());
		door.setMazeRow(cell.getMazeRow());
		door.setMazeCol(cell.getMazeCol());
		maze.getMaze()[cell.getMazeRow()][cell.getMazeCol()] = door;
		SinglePlayerMazeFragment map = (SinglePlayerMazeFragment) game.getSupportFragmentManager().findFragmentById(R.id.mapFragment);
		// The redraw adds the door's overlay, named after the door.
		map.redraw();
		OverlayManagerManager overlays = OverlayManagerManager.getInstance(null);
		assertNotNull(overlays.get("Red Door0"));

		// Walking three cells stops at the door with a 100 ms vibration, and the cell before it
		// releases the player.
		Play.walk(way.subList(0, 3));
		assertFalse(following());
		assertEquals(100, vibrated());
		Play.fix(way.get(1));
		assertTrue(following());

		// Once an item with key Red is held, the door lets the player through, is uncovered and
		// its overlay is removed.
		ItemList.getInstance().addItem(new MasterType().setName("Red Key0").setKey("Red"));
		Play.fix(door);
		assertTrue(following());
		assertEquals(0, door.getCovered());
		assertNull(overlays.get("Red Door0"));
	}
}
