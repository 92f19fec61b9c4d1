/*
 * Shows the saved mazes in a list and runs one of five actions on a long-pressed entry. onResume
 * opens a new DatabaseHandler, has it load the mazes, and binds a MazeListAdapter to the list held
 * by MazesList.getInstance(). The view and the context menu therefore index one shared list.
 * onContextItemSelected reads the maze's stored corners, player position and seed, and reloads its
 * times into Times. It then plays the maze, shows its timings, shares it through
 * QRSharingActivity, edits its name and description in a dialog, or deletes it after a warning.
 * After an edit or a delete the list is redrawn through a new adapter.
 */
package za.ac.renneno.cs.geocastmazegame;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TwoLineListItem;

import java.util.ArrayList;

public class PreviousMazes extends Activity {

	MazeListAdapter adapter;
	/**
	 * Replaced on each resume and again for each context-menu choice; the old handler is closed
	 * first each time, and the last one is closed in onDestroy.
	 */
	DatabaseHandler db;

	/**
	 * Populate the activity with the top-level UI elements.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		// Set the content view.
		setContentView(R.layout.activity_previous_mazes);
		// onResume runs on every return to the screen, so the handler from the last pass is closed
		// before a new one takes its place; on the first pass db is still null.
		if (db != null)
			db.closeDB();
		db = new DatabaseHandler(getApplicationContext());

		// Load the maze
		db.loadMazes();

		// Initialize the adapter.
		adapter = new MazeListAdapter(getApplicationContext(),
				android.R.layout.simple_list_item_2, MazesList.getInstance().getMazesList(),
				getLayoutInflater());

		// Populate the list view.
		ListView v = (ListView) findViewById(R.id.mazeItemListView);
		v.setAdapter(adapter);
		// Registering the list is what makes a long press open the menu inflated in
		// onCreateContextMenu.
		registerForContextMenu(v);
	}

	@Override
	protected void onDestroy() {
		if (db != null)
			db.closeDB();
		super.onDestroy();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		getMenuInflater().inflate(R.menu.previous_maze_context_menu, menu);
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		MazesList m = MazesList.getInstance();
		// info.position indexes the same MazesList list the adapter shows, so the pressed row maps
		// to its maze; maze_id is final so the delete listener can read it.
		final long maze_id = m.getMazesList().get(info.position).getMaze_id();

		// Retrieve the information we will require from the database.
		Coordinate topLeft = new Coordinate(db.getMazeValue(maze_id, "top_left"));
		Coordinate bottomRight = new Coordinate(db.getMazeValue(maze_id, "bottomRight"));
		Coordinate currentPos = new Coordinate(db.getMazeValue(maze_id, "PlayerPos"));
		Long seed = Long.parseLong(db.getMazeValue(maze_id, "seed"));
		// Times is renewed and the handler reopened before loadTime fills it for this maze; the
		// share screen later reads Times.getInstance() to put up to five sorted times into the
		// code.
		Times.newInstance();
		db.closeDB();
		db = new DatabaseHandler(getApplicationContext());
		db.loadTime(maze_id);
		
		switch (item.getItemId()) {
		case R.id.context_playmaze:
			// The maze is played with the flags it was saved with; a new Maze takes its widths
			// from them.
			Utils.loadFlags(db.getMazeValue(maze_id, "flags"), ";");
			Maze.getInstance().clear();
			Intent i = new Intent(getApplicationContext(), SinglePlayerGameActivity.class);
			i.putExtra("topLeft", topLeft);
			i.putExtra("bottomRight", bottomRight);
			i.putExtra("playerPos", currentPos);
			i.putExtra("seed", seed);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			startActivity(i);
			// finish takes this list off the back stack, so leaving the game does not come back to
			// it.
			finish();
			break;
		case R.id.context_viewtimes:
			Intent j = new Intent(getApplicationContext(), TimingsList.class);
			j.putExtra("maze_id", maze_id);
			j.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(j);
			break;
		case R.id.context_sharemaze:
			// The code carries the flags the maze was saved with, and its Start plays with them.
			Utils.loadFlags(db.getMazeValue(maze_id, "flags"), ";");
			Maze.getInstance().clear();
			Intent k = new Intent(getApplicationContext(), QRSharingActivity.class);
			k.putExtra("topLeft", topLeft);
			k.putExtra("bottomRight", bottomRight);
			k.putExtra("lat", currentPos.getLatitude());
			k.putExtra("long", currentPos.getLongitude());
			k.putExtra("seed", seed);
			// play false makes QRSharingActivity open a share chooser at once; it only checks
			// whether share is present, so the value true is never read.
			k.putExtra("play", false);
			k.putExtra("share", true);
			k.putExtra("name", m.getMazesList().get(info.position).getName());
			k.putExtra("desc", m.getMazesList().get(info.position).getDescription());
			k.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(k);
			break;

		case R.id.context_editmaze:

			// Show the dialog.
			Dialog save = saveMazeDialog(maze_id);
			save.show();
			break;

		case R.id.context_deletemaze:

			// Show a warning!
			new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle("Are you sure?")
					.setMessage(
							"This will delete the maze and all associated times.\nAre you sure you wish to proceed?")
					.setPositiveButton(R.string.continue_string, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The maze is removed both from the database and from the MazesList
							// list the adapter reads, so the two stay in step.
							db.deleteMaze(maze_id);
							m.remove(maze_id);

							adapter = new MazeListAdapter(getApplicationContext(),
									android.R.layout.simple_list_item_2, MazesList.getInstance().getMazesList(),
									getLayoutInflater());

							// Populate the list view.
							ListView v = (ListView) findViewById(R.id.mazeItemListView);
							v.setAdapter(adapter);
						}

					}).setNegativeButton(R.string.cancel, null).show();
			break;
		}
		
		// Runs for every choice; the edit and delete dialogs return at once, so for those this
		// happens before the user answers.
		db.updateAccessTime(maze_id);

		return true;

	}

	// Dialog for editing the name and description of a maze.
	private Dialog saveMazeDialog(final long maze_id) {
		View layout = View.inflate(this, R.layout.dialog_savemaze, null);
		final EditText name = (EditText) layout
				.findViewById(R.id.txt_enter_maze_name);
		final EditText description = (EditText) layout
				.findViewById(R.id.txt_enter_maze_description);
		// This dialog uses its own handler, separate from the db field, closed when it is answered.
		final DatabaseHandler db = new DatabaseHandler(getApplicationContext());
		
		// The fields start with the stored values, so saving without edits keeps them as they
		// were.
		name.setText(db.getMazeValue(maze_id, "name"));
		description.setText(db.getMazeValue(maze_id, "description"));
		
		DialogInterface.OnClickListener mazeDetailsDialog = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					// Get values from dialog
					String newName = name.getText().toString();
					String newDescription = description.getText().toString();
					
					// Now update the text.
					db.updateMazeText(maze_id, newName, newDescription);
					MazesList.getInstance().update(maze_id, newName, newDescription);
					db.loadMazes();
					
					adapter = new MazeListAdapter(getApplicationContext(),
							android.R.layout.simple_list_item_2, MazesList.getInstance().getMazesList(),
							getLayoutInflater());

					// Populate the list view.
					ListView v = (ListView) findViewById(R.id.mazeItemListView);
					v.setAdapter(adapter);
					break;

				case DialogInterface.BUTTON_NEGATIVE:
					break;
				}
				// Both buttons close the dialog's own handler; the db field stays open.
				db.closeDB();
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(0)
				.setPositiveButton("Save", mazeDetailsDialog)
				.setNegativeButton("Cancel", mazeDetailsDialog);
		
		builder.setView(layout);
		return builder.create();
	}

	static class MazeHolder {
		public TextView txtName;
		public TextView txtDescription;
	}

	private class MazeListAdapter extends ArrayAdapter<MazesList.MazeListItem> {

		private ArrayList<MazesList.MazeListItem> data;
		private int layoutResourceId;

		public MazeListAdapter(Context ctx, int layoutResourceId, ArrayList<MazesList.MazeListItem> arrayList,
				LayoutInflater lay) {
			super(ctx, layoutResourceId, arrayList);
			this.layoutResourceId = layoutResourceId;
			this.data = arrayList;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Attempt to reuse views if possible.
			TwoLineListItem row;
			// A non-null convertView is a row this adapter returned earlier, so it is a
			// TwoLineListItem and can be reused; only a null one needs inflating.
			if (convertView == null) {
				
				// Inflate a new view.
				LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
				row = (TwoLineListItem) inflater.inflate(android.R.layout.simple_list_item_2,null);

			} else {
				row = (TwoLineListItem) convertView;
				
			}
			
			// Usual color is white.
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB)
				row.getText1().setTextColor(Color.BLACK);
			
			// data is the list passed to super, so this position matches the one the context menu
			// receives.
			MazesList.MazeListItem item = data.get(position);
			row.getText1().setText(item.getName());
			row.getText2().setText(item.getDescription());
			
			return row;
			
		}

	}

}
