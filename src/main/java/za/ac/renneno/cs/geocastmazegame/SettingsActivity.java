/*
 * Shows and edits the player name and five game flags held in Utils. onCreate has a
 * DatabaseHandler load them, fills the name field and switches, and only then attaches listeners.
 * Each listener writes its change straight into Utils.FLAGS; the wall and passage switches also
 * set the Maze singleton's widths and call updateMazeWidth. A new name goes to the database at
 * once, while the flags are saved only when the back button is pressed.
 */
package za.ac.renneno.cs.geocastmazegame;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class SettingsActivity extends Activity {

	DatabaseHandler db;

	// Save the settings before leaving the screen.
	@Override
	public void onBackPressed() {
		// saveUtils writes the current Utils state through a fresh handler; this is the only place
		// the flags are saved.
		db = new DatabaseHandler(getApplicationContext());
		db.saveUtils();
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);

		// Fetch current settings.
		db = new DatabaseHandler(getApplicationContext());
		// Loading must come before the widgets are filled so they show the stored name and flags.
		db.loadUtils();

		// Get each of the components.
		final EditText playerName = (EditText) findViewById(R.id.settings_playername);
		final CompoundButton thinWalls = (CompoundButton) findViewById(R.id.settings_thinwalls);
		final CompoundButton thickPassages = (CompoundButton) findViewById(R.id.settings_thickpassages);
		final CompoundButton itemsObjects = (CompoundButton) findViewById(R.id.settings_items);
		final CompoundButton fogOfWar = (CompoundButton) findViewById(R.id.settings_fogofwar);
		final CompoundButton sharing = (CompoundButton) findViewById(R.id.settings_sharing);

		// Populate the screen.
		playerName.setText(Utils.playerName);
		// The boxes are set before their listeners are attached, so loading does not trigger the
		// Maze width changes.
		thinWalls.setChecked(Utils.FLAGS[Utils.THIN_WALL]);
		thickPassages.setChecked(Utils.FLAGS[Utils.THICK_PASSAGE]);
		itemsObjects.setChecked(Utils.FLAGS[Utils.ITEMS_OBJECTS]);
		fogOfWar.setChecked(Utils.FLAGS[Utils.FOG_OF_WAR]);
		sharing.setChecked(Utils.FLAGS[Utils.SHARE]);

		// Detect when the 'Done' button is pressed
		playerName.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			// Change the player name.
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Runs for any editor action and consumes it by returning true. An empty name
				// passes the underscore check.
				String newName = playerName.getText().toString();
				String oldName = Utils.playerName;
				// Names starting with '_' are not allowed.
				if (newName.startsWith("_")) {
					Toast.makeText(getApplicationContext(), "Names cannot start with an underscore!", Toast.LENGTH_SHORT)
							.show();
					playerName.setText(oldName);
				} else {
					// The old name is read before Utils.playerName is overwritten, so
					// updatePlayerName receives both.
					db.updatePlayerName(oldName, newName);
					Utils.playerName = newName;
				}
				return true;

			}
		});

		// Add listener for checked changed.
		thinWalls.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				// Checked gives walls 10 wide, unchecked 40; the field is set first so
				// updateMazeWidth uses the new value.
				if (isChecked)
					Maze.getInstance().WALLWIDTH = 10;
				else
					Maze.getInstance().WALLWIDTH = 40;

				Maze.getInstance().updateMazeWidth();
				Utils.FLAGS[Utils.THIN_WALL] = isChecked;
			}

		});

		thickPassages.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				// Checked gives passages 80 wide, unchecked 50.
				if (isChecked)
					Maze.getInstance().PASSAGEWIDTH = 80;
				else
					Maze.getInstance().PASSAGEWIDTH = 50;

				Maze.getInstance().updateMazeWidth();
				Utils.FLAGS[Utils.THICK_PASSAGE] = isChecked;
			}

		});

		itemsObjects.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// This flag and the two below change only Utils.FLAGS, not the Maze.
				Utils.FLAGS[Utils.ITEMS_OBJECTS] = isChecked;
			}

		});

		fogOfWar.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Utils.FLAGS[Utils.FOG_OF_WAR] = isChecked;
			}

		});

		sharing.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Utils.FLAGS[Utils.SHARE] = isChecked;
			}

		});

	}

}
