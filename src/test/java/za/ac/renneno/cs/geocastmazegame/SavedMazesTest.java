/*
 * Covers the saved-maze list reached from the start screen's Options, its long-press menu (play,
 * view times, share, edit and delete, at indices 0 to 4), the times list, the settings screen and
 * DatabaseHandler's time rules. Before each test, store() resets the shared static state, sets
 * seed 21 and inserts one maze, Park, with two times: Bob's 3725 and the scanned _Ann's 65. Tests
 * then drive activities from Play.options and check both the screens and the database. Every menu
 * choice goes through choose(), which opens the context menu on the first row and clicks a dialog
 * item by index.
 */
package za.ac.renneno.cs.geocastmazegame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The saved mazes and their context menu, the times list, the settings and their storage. */
@RunWith(RobolectricTestRunner.class)
public class SavedMazesTest {

	private DatabaseHandler db;
	/**
	 * This is the id that insertMaze returned for Park. Tests use it to read back the maze's
	 * values and to load or check its times.
	 */
	private long parkId;

	@Before
	public void store() {
		Play.reset();
		db = new DatabaseHandler(RuntimeEnvironment.getApplication());
		// The seed is set before insertMaze because the stored maze takes the current Maze seed.
		// The game started from the list later carries 21, and the maze's unique key ends in 21.
		Maze.getInstance().setSeed(21);
		parkId = db.insertMaze("Park", "By the pond", Play.TOP_LEFT, Play.BOTTOM_RIGHT, Play.BY_THE_CORNER);
		// 3725 seconds shows as 1:2:5 and 65 seconds as 1:5 in the times list. The underscore on
		// _Ann marks a scanned player, shown without the underscore and in red.
		db.insertTime(parkId, "3725", "Bob", false);
		db.insertTime(parkId, "65", "_Ann", false);
	}

	/**
	 * Runs the work posted to the main looper, such as dialog and menu callbacks, before the next
	 * step looks at the result.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** View Saved Mazes from the start screen's options. */
	private PreviousMazes savedMazes() {
		CreateMazeActivity create = Play.options(2);
		Intent next = shadowOf(create).getNextStartedActivity();
		return (PreviousMazes) Robolectric.buildActivity(PreviousMazes.class, next).setup().get();
	}

	/** A long press on the list's first row, then the menu choice at that index. */
	private void choose(PreviousMazes list, int choice) {
		ListView rows = (ListView) list.findViewById(R.id.mazeItemListView);
		// Opening the context menu for row 0 is what a long press does. The menu then appears as
		// the latest AlertDialog, whose items are clicked by index.
		rows.showContextMenuForChild(rows.getChildAt(0));
		idle();
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
		idle();
	}

	/**
	 * Builds a fresh row view from the adapter for row i and reads the given TextView. It does not
	 * depend on the ListView having laid out its children.
	 */
	private static String row(ListView rows, int i, int field) {
		return ((TextView) rows.getAdapter().getView(i, null, rows).findViewById(field)).getText().toString();
	}

	@Test
	public void theSavedMazeIsListedAndPlayedWithItsTimes() {
		PreviousMazes list = savedMazes();
		ListView rows = (ListView) list.findViewById(R.id.mazeItemListView);
		assertEquals("Park", row(rows, 0, android.R.id.text1));
		assertEquals("By the pond", row(rows, 0, android.R.id.text2));

		choose(list, 0);
		Intent game = shadowOf(list).getNextStartedActivity();
		assertEquals(SinglePlayerGameActivity.class.getName(), game.getComponent().getClassName());
		assertEquals(21L, game.getLongExtra("seed", 0));
		assertEquals(Play.BY_THE_CORNER.toString(), game.getSerializableExtra("playerPos").toString());
		// Playing also loads the maze's stored times into Times under its id, and store() put two
		// there.
		assertEquals(parkId, Times.getInstance().getMaze_id());
		assertEquals(2, Times.getInstance().getTimesArray().length);
	}

	/** The list's choice under the default settings, with a maze made under them, as a create leaves it. */
	private PreviousMazes chooseUnderTheDefaults(int choice) {
		// reset() puts back the default flags, and the getInstance call makes sure a Maze exists
		// under them. Any other widths seen afterwards must therefore come from the saved maze.
		Play.reset();
		Maze.getInstance();
		PreviousMazes list = savedMazes();
		choose(list, choice);
		return list;
	}

	/** The game that the screen starts has the saved maze's thin walls and thick passages. */
	private static void playsWithTheSavedWidths(Activity from) {
		Robolectric.buildActivity(SinglePlayerGameActivity.class, shadowOf(from).getNextStartedActivity()).setup();
		Block[][] grid = Maze.getInstance().getMaze();
		// Under the saved thin-wall and thick-passage flags, [0][1] measures 10 and [1][1]
		// measures 80. These are the wall and passage widths the settings test expects from those
		// two switches.
		assertEquals(10, grid[0][1].getWidth(), 0);
		assertEquals(80, grid[1][1].getWidth(), 0);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void playAndShareTakeTheSavedMazesOwnFlags() throws Exception {
		// Park is replaced by a maze inserted while the flags read true;false;false;true;true. Its
		// saved flags thus differ from the defaults that reset() restores before each choice.
		db.deleteMaze(parkId);
		Utils.loadFlags("true;false;false;true;true;", ";");
		db.insertMaze("Park", "By the pond", Play.TOP_LEFT, Play.BOTTOM_RIGHT, Play.BY_THE_CORNER);
		playsWithTheSavedWidths(chooseUnderTheDefaults(0));

		PreviousMazes list = chooseUnderTheDefaults(2);
		QRSharingActivity qr = Robolectric.buildActivity(QRSharingActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		// Elements 7 to 11 of the payload are the five flags. They must equal those saved with the
		// maze, not the defaults in force when Share is chosen.
		assertEquals(Arrays.asList("true", "false", "false", "true", "true"),
				Arrays.asList(QrTest.read(QrTest.shownCode(qr)).split("\\n")).subList(7, 12));
		qr.findViewById(R.id.btnStartGameAfterQRCode).performClick();
		playsWithTheSavedWidths(qr);
	}

	@Test
	public void viewTimesListsThemAsHoursMinutesSecondsWithScannedPlayersInRed() {
		PreviousMazes list = savedMazes();
		choose(list, 1);
		Intent times = shadowOf(list).getNextStartedActivity();
		assertEquals(TimingsList.class.getName(), times.getComponent().getClassName());

		TimingsList timings = Robolectric.buildActivity(TimingsList.class, times).setup().get();
		ListView rows = (ListView) timings.findViewById(R.id.timingsItemListView);
		View fastest = rows.getAdapter().getView(0, null, rows);
		// Rows are sorted fastest first. 65 seconds shows as "  1:5", with two leading spaces and
		// no hour part.
		assertEquals("  1:5", ((TextView) fastest.findViewById(android.R.id.text1)).getText().toString());
		TextView scanned = (TextView) fastest.findViewById(android.R.id.text2);
		assertEquals("Ann", scanned.getText().toString());
		// _Ann's name shows without its underscore and in red, while the second row, Bob's 3725 as
		// 1:2:5, shows an empty name.
		assertEquals(Color.RED, scanned.getCurrentTextColor());
		assertEquals("1:2:5", row(rows, 1, android.R.id.text1));
		assertEquals("", row(rows, 1, android.R.id.text2));
	}

	@Test
	public void shareSendsTheSavedMazeToTheQrScreen() {
		PreviousMazes list = savedMazes();
		choose(list, 2);
		Intent share = shadowOf(list).getNextStartedActivity();
		assertEquals(QRSharingActivity.class.getName(), share.getComponent().getClassName());
		// The default here is true, so this check passes only if play was sent as false. For
		// share, only the extra's presence is checked.
		assertFalse(share.getBooleanExtra("play", true));
		assertTrue(share.hasExtra("share"));
		assertEquals("Park", share.getStringExtra("name"));
		assertEquals("By the pond", share.getStringExtra("desc"));
		// The player's latitude travels as an int extra named "lat".
		assertEquals(Play.BY_THE_CORNER.getLatitude(), share.getIntExtra("lat", 0));
	}

	@Test
	public void editStoresTheNewTextAndTheListShowsIt() {
		PreviousMazes list = savedMazes();
		choose(list, 3);
		AlertDialog edit = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		EditText name = (EditText) edit.findViewById(R.id.txt_enter_maze_name);
		assertEquals("Park", name.getText().toString());
		// The positive button stores the edited name. The list must show it without being
		// reopened, which the fresh row view confirms.
		name.setText("Garden");
		edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();

		assertEquals("Garden", db.getMazeValue(parkId, DatabaseHandler.KEY_NAME));
		ListView rows = (ListView) list.findViewById(R.id.mazeItemListView);
		assertEquals("Garden", row(rows, 0, android.R.id.text1));
	}

	@Test
	public void deleteRemovesTheMazeAndItsTimesOnlyOnContinue() {
		// A maze's unique key is its three coordinates' save strings followed by the seed.
		// getMazeID looks a maze up by it and answers -1 when none matches.
		String parkUnique = Play.TOP_LEFT.toSaveString() + Play.BOTTOM_RIGHT.toSaveString() + Play.BY_THE_CORNER.toSaveString() + "21";
		PreviousMazes list = savedMazes();
		choose(list, 4);
		AlertDialog warning = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// The negative button leaves the maze untouched, so its id is still found.
		warning.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(parkId, db.getMazeID(parkUnique));

		choose(list, 4);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		ListView rows = (ListView) list.findViewById(R.id.mazeItemListView);
		assertEquals(0, rows.getAdapter().getCount());
		assertEquals(-1, db.getMazeID(parkUnique));
		// Deleting the maze also drops its times, so Bob, who had a time only on Park, has none
		// left.
		assertFalse(db.timesContainPlayer("Bob"));
	}

	/** Options from the start screen's options dialog. */
	private ActivityController<SettingsActivity> settings() {
		// Option 3 of the start screen's Options dialog opens the settings.
		CreateMazeActivity create = Play.options(3);
		return Robolectric.buildActivity(SettingsActivity.class, shadowOf(create).getNextStartedActivity()).setup();
	}

	@Test
	public void settingsAreStoredByBackAndLoadedByTheStart() {
		Utils.playerName = "Bob";
		SettingsActivity options = settings().get();
		EditText name = (EditText) options.findViewById(R.id.settings_playername);
		assertEquals("Bob", name.getText().toString());
		assertTrue(((CompoundButton) options.findViewById(R.id.settings_items)).isChecked());

		name.setText("Carol");
		// The done action commits the name. Stored times under the old name are renamed, so Bob's
		// time now stands under Carol.
		name.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertTrue(db.timesContainPlayer("Carol"));
		assertFalse(db.timesContainPlayer("Bob"));
		((CompoundButton) options.findViewById(R.id.settings_thinwalls)).performClick();
		((CompoundButton) options.findViewById(R.id.settings_thickpassages)).performClick();
		((CompoundButton) options.findViewById(R.id.settings_fogofwar)).performClick();
		// The switches change Maze's widths at once: walls 10, passages 80, and MAZEWIDTH their
		// sum, 90.
		assertEquals(10, Maze.getInstance().WALLWIDTH);
		assertEquals(80, Maze.getInstance().PASSAGEWIDTH);
		assertEquals(90, Maze.getInstance().MAZEWIDTH);
		// Back stores the settings. After reset wipes memory, building CreateMazeActivity must
		// load them again, which shows they were persisted and not just left in static fields.
		options.onBackPressed();

		Play.reset();
		Robolectric.buildActivity(CreateMazeActivity.class).setup();
		assertEquals("Carol", Utils.playerName);
		assertTrue(Utils.FLAGS[Utils.FOG_OF_WAR]);
		assertTrue(Utils.FLAGS[Utils.THIN_WALL]);
		assertTrue(Utils.FLAGS[Utils.THICK_PASSAGE]);
		// Share was not touched, so it stays off.
		assertFalse(Utils.FLAGS[Utils.SHARE]);
		assertEquals(10, Maze.getInstance().WALLWIDTH);
		assertEquals(80, Maze.getInstance().PASSAGEWIDTH);
	}

	@Test
	public void aNameStartingWithAnUnderscoreIsRefused() {
		SettingsActivity options = settings().get();
		EditText name = (EditText) options.findViewById(R.id.settings_playername);
		// A leading underscore is kept for scanned players, so such a name is refused with a
		// toast. Both the field and playerName keep the previous name.
		name.setText("_Eve");
		name.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals("Names cannot start with an underscore!", ShadowToast.getTextOfLatestToast());
		assertEquals("Unnamed Player", name.getText().toString());
		assertEquals("Unnamed Player", Utils.playerName);
	}

	// DatabaseHandler's rules.

	@Test
	public void aPlayerKeepsFiveTimesAMazeAndAFasterOneReplacesTheSlowest() {
		// Together with 3725 from store(), these fill Bob's five. Tracing it: 60 replaces 3725,
		// then 10 replaces 60, and 5000 sent with true is stored as 5 and replaces 50, leaving 5
		// 10 20 30 40.
		for (String t : new String[] { "50", "40", "30", "20" })
			db.insertTime(parkId, t, "Bob", false);
		db.insertTime(parkId, "60", "Bob", false);
		db.insertTime(parkId, "10", "Bob", false);
		db.insertTime(parkId, "5000", "Bob", true);
		Times.newInstance();
		db.loadTime(parkId);
		StringBuilder bob = new StringBuilder();
		for (Times.Time t : Times.getInstance().getTimesArray())
			if (t.getName().equals("Bob"))
				bob.append(t.getTime()).append(' ');
		assertEquals("5 10 20 30 40 ", bob.toString());
	}

	@Test
	public void loadingAnotherMazesTimesReplacesTheFirstMazes() {
		// This is a second maze with a single time. Loading its times after Park's must leave only
		// its own row, with nothing merged.
		long pond = db.insertMaze("Pond", "", Play.TOP_LEFT, Play.BOTTOM_RIGHT, Play.TOP_LEFT);
		db.insertTime(pond, "99", "Bob", false);
		db.loadTime(parkId);
		db.loadTime(pond);
		assertEquals("[Bob;99]", Arrays.toString(Times.getInstance().getTimesArray()));
	}

	@Test
	public void anUnknownMazeHasNoId() {
		// A key that matches no stored maze gives -1.
		assertEquals(-1, db.getMazeID("0;00;00;0" + "1"));
	}
}
