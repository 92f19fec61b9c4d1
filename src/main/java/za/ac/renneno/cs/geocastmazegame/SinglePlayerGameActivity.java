/*
 * Runs a single-player maze round: on first creation it generates the maze from the seed and
 * corner coordinates in the launching intent, and its map fragment draws it. Other code calls
 * mazeStarted and mazeFinished, which record times in the shared Times singleton and drive the
 * on-screen chronometer. Pressing back offers to save a maze that has no stored id (a maze_id of
 * -1) and stores the finished time. It then asks for confirmation before goBack clears the Maze,
 * overlay and location singletons and returns to CreateMazeActivity. Running and finished state,
 * plus overlay flags and location, are carried across recreation through the instance state
 * bundle.
 */
package za.ac.renneno.cs.geocastmazegame;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;

import org.osmdroid.views.MapView;

public class SinglePlayerGameActivity extends FragmentActivity {
	/**
	 * Set to this in onBackPressed before any dialog is built. The dialog listeners, including the
	 * one in saveMazeDialog, use it as the context for follow-up dialogs, so those dialogs must
	 * only be reached through onBackPressed.
	 */
	SinglePlayerGameActivity THIS;
	/**
	 * True between mazeStarted and mazeFinished; it is saved so a recreated activity knows whether
	 * to keep the chronometer ticking.
	 */
	private boolean running;
	/**
	 * Set by mazeFinished and kept across recreation. It decides whether a time row is written when
	 * saving or quitting, and is cleared once the row is written, so a run stores its time once.
	 */
	private boolean finished=false;
	
	// Restart the create maze activity
	private void goBack(){			
		//clear the singleton classes and possible resources
		Maze.getInstance().clear();
		// Failures while clearing the overlay manager and location overlay are swallowed, so the
		// return to CreateMazeActivity still happens when these singletons were never set up.
		try{
			OverlayManagerManager man = OverlayManagerManager.getInstance(null);
			man.removeAll();
		} catch(Exception ex){
		}
		
		try {
			MyMazeLocationOverlay.getInstance().clearViewAttributes();
		} catch (MyMazeLocationOverlay.MazeViewAttributesNotSet e) {
		}
		
		// jump back to create maze activity
		Intent i = new Intent(getApplicationContext(), CreateMazeActivity.class);
		startActivity(i);
		// Finishing removes this activity from the back stack, so it is not resumed after the jump
		// to the create screen.
		finish();
	}
	
	/**
	 * Shared by every quit confirmation: only the Yes button leaves the game, and any other button
	 * just closes the dialog.
	 */
	final DialogInterface.OnClickListener confirmReturnDialog =
			new DialogInterface.OnClickListener() {			
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which){
				case DialogInterface.BUTTON_POSITIVE:
					goBack();
					break;
				default:
					break;
				}
		}
	};
	
	/**
	 * Builds the save-maze dialog but does not show it. On Save it inserts the maze using the Maze
	 * singleton's corners and player position. It records the new id in Times, so later back
	 * presses skip the save prompt, and it writes the time row if the run is finished.
	 */
	private Dialog saveMazeDialog(){
		final View layout = View.inflate(this, R.layout.dialog_savemaze, null); 
		final DialogInterface.OnClickListener mazeDetailsDialog =
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which){
					case DialogInterface.BUTTON_POSITIVE:
						DatabaseHandler db = new DatabaseHandler(getApplicationContext());
						EditText name = (EditText) layout.findViewById(R.id.txt_enter_maze_name);
						EditText description = (EditText) layout.findViewById(R.id.txt_enter_maze_description);
						Maze maze = Maze.getInstance();
						Log.e("MAZE", name + " " + name.getText().toString());
						Log.e("MAZE", description + " " + description.getText().toString());
						Times time = Times.getInstance();
						long maze_id = db.insertMaze(name.getText().toString(), description.getText().toString(), maze.getTopLeftCoord(), maze.getBottomRightCoord(), maze.getPlayerPosCoord());
						time.setMaze_id(maze_id);
						if (finished){
							db.insertTime(maze_id, Long.toString(time.getTimeTaken()), Utils.playerName, true);
							finished = false;
						}							
					default:
						break;
				}
				// This runs after either button, so both Save and Cancel lead on to the quit
				// confirmation.
				AlertDialog.Builder builder = new AlertDialog.Builder(THIS);
				builder.setMessage("Are you sure you wish to quit?").setPositiveButton("Yes", confirmReturnDialog)
								    .setNegativeButton("No", confirmReturnDialog);
				builder.show();
			}
		};
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(0);
		
		builder.setPositiveButton("Save", mazeDetailsDialog)
		       .setNegativeButton("Cancel", mazeDetailsDialog);
		
		builder.setView(layout);
		return builder.create();
	}
	
	// This is called either by the back key or the back button 
	@Override
	public void onBackPressed(){		
		// When the layout has btnGoBackToMaze, back is passed to that button's click handler and
		// no save or quit dialog is shown.
		Button back = (Button) findViewById(R.id.btnGoBackToMaze);
		if (back != null) back.performClick();
		else {
			THIS=this;
			final DialogInterface.OnClickListener saveMazeTime =
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {					
					AlertDialog.Builder builder = new AlertDialog.Builder(THIS);
					switch (which){
						case DialogInterface.BUTTON_POSITIVE:
							Dialog save = saveMazeDialog();
							save.show();
							break;
						case DialogInterface.BUTTON_NEGATIVE:
							if (finished){
								builder.setMessage("Are you sure you wish to quit?").setPositiveButton("Yes", confirmReturnDialog)
								.setNegativeButton("No", confirmReturnDialog);
							} else {
								// An unfinished run gets a give-up warning instead of the plain
								// quit question.
								builder.setMessage("You haven't finished the maze, are you sure you wish to give up?").setPositiveButton("Yes", confirmReturnDialog)
								.setNegativeButton("No", confirmReturnDialog);
							}
							builder.show();
						default:
							break;
					}
				}
			};

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			Times times = Times.getInstance();
			Log.e("MAZE", "maze_id: " + times.getMaze_id());
			// A maze id of -1 is the Times default for a maze that has not been stored yet, so the
			// user is first asked whether to save it.
			if (times.getMaze_id() == -1){
				builder.setMessage("Would you like to save this maze?").setPositiveButton("Yes", saveMazeTime)
						.setNegativeButton("No", saveMazeTime);
				builder.show();
			} else {
				// The time row is written here, before the user answers the quit question, so it
				// is kept even if they choose No. Clearing finished stops a second back press from
				// writing it again.
				if (finished){
					DatabaseHandler db = new DatabaseHandler(getApplicationContext());
					db.insertTime(times.getMaze_id(), Long.toString(times.getTimeTaken()), Utils.playerName, true);
					finished = false;
				}
				builder.setMessage("Are you sure you wish to quit?").setPositiveButton("Yes", confirmReturnDialog)
		       			.setNegativeButton("No", confirmReturnDialog);
				builder.show();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_singleplayer);
		setTitle("Single Player");
		
		// Only a fresh start generates the maze; on recreation the maze already held by the Maze
		// singleton is reused. A missing seed extra defaults to 0.
		if (savedInstanceState == null){
			Log.e("MAZE", "creating the maze");
			Maze maze = Maze.getInstance();
			maze.setSeed(getIntent().getLongExtra("seed", 0));
			maze.generateMaze((Coordinate) getIntent().getSerializableExtra("topLeft"),
					(Coordinate) getIntent().getSerializableExtra("bottomRight"),
					(Coordinate) getIntent().getSerializableExtra("playerPos")
			);
		}		
		//Setup a way to update map
		FragmentManager man = getSupportFragmentManager();
		SinglePlayerMazeFragment f = (SinglePlayerMazeFragment) man.findFragmentById(R.id.mapFragment);
		// The fragment centres the map on this corner when its activity-created callback runs, so
		// the corner is set on every creation, including recreation.
		f.setTopLeft((Coordinate) getIntent().getSerializableExtra("topLeft"));
		
		final PlayerItemsFragment fragment = (PlayerItemsFragment) man.findFragmentById(R.id.itemlistfragment);
		
		Button back = (Button) findViewById(R.id.btnGoBackToMaze);
		// Without btnGoBackToMaze, the items button opens the item list by adding a
		// PlayerItemsFragment into the singleplayermazeFragment container. It reuses one that is
		// already attached if found, and then hides itself.
		if (back == null){
			Button gotoItems = (Button) findViewById(R.id.itemsButton);
			if (gotoItems != null) {
				gotoItems.setOnClickListener(new View.OnClickListener() {
					@Override
				    public void onClick(View v) {
						FragmentManager man = getSupportFragmentManager();
						PlayerItemsFragment itemFrag = (PlayerItemsFragment) man.findFragmentById(R.id.itemlistfragment);
						if (itemFrag == null) itemFrag = new PlayerItemsFragment();		
						man.beginTransaction().add(R.id.singleplayermazeFragment,itemFrag).commit();
						((Button) findViewById(R.id.itemsButton)).setVisibility(View.INVISIBLE);
				    }
				});
			}
		} else {
			// Layouts with btnGoBackToMaze keep the button hidden; onBackPressed still triggers it
			// through performClick.
			back.setVisibility(View.GONE);
			back.setText("BLAH");
		}
	}
		
	/**
	 * The start time and the chronometer base both come from SystemClock.elapsedRealtime, so the
	 * stored start can later serve directly as a chronometer base on restore.
	 */
	public void mazeStarted(){
		Times times = Times.getInstance();
		times.setStartTime(SystemClock.elapsedRealtime());
		((Chronometer)findViewById(R.id.singleplayertimer)).setBase(SystemClock.elapsedRealtime());
		((Chronometer)findViewById(R.id.singleplayertimer)).start();
		((Chronometer)findViewById(R.id.singleplayertimer)).refreshDrawableState();
		running = true;
	}
	
	public void mazeFinished(){
		Times times = Times.getInstance();
		// setEndTime also computes the elapsed time in Times. Setting finished makes the next save
		// or back press write a time row.
		times.setEndTime(SystemClock.elapsedRealtime());
		((Chronometer)findViewById(R.id.singleplayertimer)).stop();
		running = false;
		finished=true;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState){
		//Save running, the timer, fragments and required states
		outState.putBoolean("MAZE_TIME_STATE", running);
		outState.putBoolean("MAZE_FINISHED_STATE", finished);
		
		// If the location overlay's view attributes are not set, a fixed three-value flag array
		// and a null location are saved instead, so both keys are always present for restore.
		try{
			outState.putBooleanArray("FLAGS", MyMazeLocationOverlay.getInstance().getFlags());
			outState.putSerializable("MAZE_LOC", MyMazeLocationOverlay.getInstance().getLoc());
		} catch (MyMazeLocationOverlay.MazeViewAttributesNotSet e){
			boolean[] b = new boolean[3];
			b[0] = true;
			b[1] = false;
			b[2] = true;
			outState.putBooleanArray("FLAGS", b);
			outState.putSerializable("MAZE_LOC", null);
		}
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState){
		//Restore the map, fragments and required states
		if (savedInstanceState != null){
			try {
				MyMazeLocationOverlay mm = MyMazeLocationOverlay.getInstance();
				// Rebinds the location overlay singleton to this new activity instance before its
				// other state is put back.
				mm.setCtx(this);
			} catch (MyMazeLocationOverlay.MazeViewAttributesNotSet e) {
			}
			
			finished = savedInstanceState.getBoolean("MAZE_FINISHED_STATE");
			if (savedInstanceState.containsKey("MAZE_TIME_STATE")){
				Times times = Times.getInstance();
				if (savedInstanceState.getBoolean("MAZE_TIME_STATE")){
					((Chronometer)findViewById(R.id.singleplayertimer)).setBase(times.getStartTime());
					((Chronometer)findViewById(R.id.singleplayertimer)).start();
					running = true;
				} else {
					((Chronometer)findViewById(R.id.singleplayertimer)).setBase(times.getStartTime() + (SystemClock.elapsedRealtime()- times.getEndTime()));
					running = false;
				} 
				((Chronometer)findViewById(R.id.singleplayertimer)).refreshDrawableState();
			}
			
			// Flags and location are put back only when the overlay exists; otherwise
			// MazeViewAttributesNotSet is raised and ignored.
			if (savedInstanceState.containsKey("FLAGS")){
				try {
					MyMazeLocationOverlay.getInstance().setFlags(savedInstanceState.getBooleanArray("FLAGS"));
				} catch (MyMazeLocationOverlay.MazeViewAttributesNotSet e) {
				}

			}
			if (savedInstanceState.containsKey("MAZE_LOC")) {
				try {
					MyMazeLocationOverlay.getInstance().setLoc((Location[]) savedInstanceState.getSerializable("MAZE_LOC"));
				} catch (MyMazeLocationOverlay.MazeViewAttributesNotSet e) {
				}
			}
			
			try{
				// Points the overlay and the overlay manager singleton at this activity's map
				// view, replacing their references to the previous activity's map.
				MapView mapView = (MapView) this.findViewById(R.id.singleplayermap);
				MyMazeLocationOverlay.getInstance().setViewAttributes(mapView, OverlayManagerManager.getInstance(mapView.getOverlayManager()));
				OverlayManagerManager.getInstance(mapView.getOverlayManager()).setNewManager(mapView.getOverlayManager());
			} catch (MyMazeLocationOverlay.MazeViewAttributesNotSet e){
			}
		}		
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onDestroy(){
		((Chronometer) findViewById(R.id.singleplayertimer)).stop();
		super.onDestroy();
	}
}
