/*
 * Lets the user mark two corners of a map area with long presses, then builds a maze for that area
 * in a background task, or starts a game from a QR code read by the camera scanner or from a
 * picked image. Long presses go to mapSelectBoundsOverlay, which alternates between the two
 * corners, draws a marker for each and enables the create button after the second. The create
 * button orders the corners, rejects areas over 1500 in either distance, and runs createMazeTask,
 * which scores 20 seeds, reports progress through a static dialog and passes the best seed to
 * nextActivity. The second button opens a menu, and scan or image results are parsed by decodeQR.
 * Corner, button and progress state is written to the saved bundle and read back in onCreate.
 */
package za.ac.renneno.cs.geocastmazegame;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.format.Time;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DecoderResult;
import com.google.zxing.common.DetectorResult;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.decoder.Decoder;
import com.google.zxing.qrcode.detector.Detector;

import java.io.Serializable;

import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.MyLocationOverlay;
import org.osmdroid.views.overlay.Overlay;

import za.ac.renneno.cs.geocastmazegame.com.dm.zbar.android.scanner.ZBarScannerActivity;

/**
 * topLeft, bottomRight and viewing are shared between the click handlers and the inner overlay
 * class, which writes the corners directly.
 */
public class CreateMazeActivity extends Activity {
	/**
	 * Half the side of each corner marker, in coordinate units: a corner at latitude 1000 gets a
	 * square from 975 to 1025.
	 */
	private final int BLOCKSIZE = 25;
/**
 * Prefix for every key this activity writes to the saved bundle.
 */
private final String CLASSTAG = "CreateMazeActivity.";

    /* Constants */
    //The intent request codes
	private static final int ZBAR_SCANNER_REQUEST = 0;
	/**
	 * Matched in onActivityResult, where the scanner's text is handed to decodeQR.
	 */
	private static final int ZBAR_QR_SCANNER_REQUEST = 1;
	/**
	 * Matched in onActivityResult, where the picked image is decoded with ZXing.
	 */
	private static final int SELECT_PICTURE = 2;

    private mapSelectBoundsOverlay mMapSelectBoundsOverlay;
	/**
	 * Set by long presses in whatever order the user taps, so they need not be the true top-left
	 * and bottom-right; the create handler orders them.
	 */
	private Coordinate topLeft, bottomRight;
	private OverlayManagerManager myOverlayManager;
	private MyLocationOverlay mMyLocationOverlay;
	/**
	 * When true, long presses are ignored. After a restore with it set, the maze is redrawn.
	 */
	private boolean viewing = false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_maze);

		final MapView mapView = (MapView) findViewById(R.id.map);
        mapView.setTileSource(TileSourceFactory.MAPQUESTOSM);
	    mapView.setUseDataConnection(true); //lets the mapView load online tiles using the network connection.
	    mapView.setFilterTouchesWhenObscured(false);
	    mapView.setHapticFeedbackEnabled(false);
	    mapView.setBuiltInZoomControls(true);
	    mapView.setMultiTouchControls(true);
	    mapView.setMaxZoomLevel(20);

	    mapView.getController().setZoom(18);
		//Adds controls to interface

        final Button btnCreate = (Button) findViewById(R.id.btnCreateMaze);
		final Button btnReset = (Button) findViewById(R.id.btnOther);

		final Activity activity = this;
		// Resets the shared item list and the shared overlay manager before this screen's overlays
		// are added.
		ItemList.getInstance().removeAll();
		myOverlayManager = OverlayManagerManager.getInstance(mapView.getOverlayManager());
		// Points the shared manager at this MapView's overlay manager, then clears it so only the
		// overlays added below remain.
		myOverlayManager.setNewManager(mapView.getOverlayManager());
		myOverlayManager.removeAll();

		mMyLocationOverlay=new MyLocationOverlay(this, mapView);
		mMyLocationOverlay.enableMyLocation();
		mMyLocationOverlay.enableFollowLocation();
		// Asks for location updates at every distance and at a 1 ms minimum interval.
		mMyLocationOverlay.setLocationUpdateMinDistance(0);
		mMyLocationOverlay.setLocationUpdateMinTime(1);

		myOverlayManager.addNewPermanent("myLocation", mMyLocationOverlay);

		// On a fresh start both corners sit at (0, 0) and create stays disabled until the overlay
		// takes a second corner.
		if (savedInstanceState == null) {
			topLeft = new Coordinate(0, 0);
			bottomRight = new Coordinate(0, 0);

			DatabaseHandler db = new DatabaseHandler(getApplicationContext());
			db.loadUtils();

			mMapSelectBoundsOverlay = new mapSelectBoundsOverlay(this, myOverlayManager);

			myOverlayManager.addNewPermanent("selectBounds", mMapSelectBoundsOverlay);

			btnCreate.setEnabled(false);
		} else {
			// Restores the button state written by createSavedBundle.
			btnCreate.setEnabled((Boolean) savedInstanceState.get(CLASSTAG + "btnCreateStatus"));
			btnCreate.setText((String) savedInstanceState.get(CLASSTAG + "btnCreateString"));

			topLeft = (Coordinate) savedInstanceState.get(CLASSTAG + "topLeft");
			bottomRight = (Coordinate) savedInstanceState.get(CLASSTAG + "bottomRight");

			mapView.getController().setCenter(
                    new GeoPoint(topLeft.getLatitude(),
                            topLeft.getLongitude()));

			mMapSelectBoundsOverlay = new mapSelectBoundsOverlay(this, myOverlayManager);
			// Restores which corner the next long press will set.
			mMapSelectBoundsOverlay.point1 = savedInstanceState.getBoolean(CLASSTAG + "point1");

			myOverlayManager.setNewManager(mapView.getOverlayManager());
			myOverlayManager.addNewPermanent("selectBounds", mMapSelectBoundsOverlay);

			// Redraws both markers around the restored corners. For a corner at (1000, 2000), the
			// square starts at (975, 1975) and spans 50 each way.
			Utils.draw_Rect(topLeft.getLatitude() - BLOCKSIZE, topLeft.getLongitude() - BLOCKSIZE,
                BLOCKSIZE * 2, BLOCKSIZE * 2, Color.GREEN, mapView,
                myOverlayManager, "point1");
			Utils.draw_Rect(bottomRight.getLatitude() - BLOCKSIZE, bottomRight.getLongitude() - BLOCKSIZE,
                BLOCKSIZE * 2, BLOCKSIZE * 2, Color.RED, mapView,
                myOverlayManager, "point2");

			viewing = savedInstanceState.getBoolean(CLASSTAG + "viewing");
			if (viewing) {
				Maze.getInstance().drawMaze(mapView, myOverlayManager, false);
				mapView.invalidate();
			}
			// With a saved count of 0 this only creates a hidden dialog. A positive count shows it
			// again at that value while the task keeps running.
			createMazeTask.showProgress(this, savedInstanceState.getInt(CLASSTAG+"PROGRESS"));
		}

		mapView.invalidate();
		btnCreate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Orders the corners so n_topLeft holds the smaller latitude and longitude: taps
				// at (500, 900) and (200, 300) become (200, 300) and (500, 900).
				int topLaty = Math.min(topLeft.getLatitude(), bottomRight.getLatitude());
				int bottomLaty = Math.max(topLeft.getLatitude(), bottomRight.getLatitude());
				int topLongy = Math.min(topLeft.getLongitude(), bottomRight.getLongitude());
				int bottomLongy = Math.max(topLeft.getLongitude(), bottomRight.getLongitude());
				
				Coordinate n_topLeft = new Coordinate(topLaty, topLongy);
				Coordinate n_bottomRight = new Coordinate(bottomLaty, bottomLongy);
				
				// The area is refused when either the latitude or the longitude distance
				// exceeds 1500.
				if( Math.abs(n_topLeft.distanceLat(n_bottomRight)) > 1500 ||
					Math.abs(n_topLeft.distanceLong(n_bottomRight)) > 1500){
					Toast.makeText(activity, 
			            	"That maze would be too large!\nPlease select a smaller area", 
			            	Toast.LENGTH_LONG).show();
				} else {
					// If reading the current location throws, the player position falls back to
					// (0, 0).
					Coordinate currPos;
					try {
						currPos = new Coordinate(mMyLocationOverlay.getMyLocation().getLatitudeE6(), 
								mMyLocationOverlay.getMyLocation().getLongitudeE6());
					} catch (Exception e) {
						currPos = new Coordinate(0, 0);
					}

					
					// The task keeps this activity so that onPostExecute can call nextActivity.
					// The dialog starts at 1 and each of the 20 rounds adds 5, ending at 101.
					createMazeTask task = new createMazeTask();
					task.callingActivity = activity;
					task.execute(n_topLeft, n_bottomRight, currPos);
					createMazeTask.showProgress(activity, 1);

					// The corner markers are removed once generation starts.
					myOverlayManager.remove("point1");
					myOverlayManager.remove("point2");
				}
			}
		});

		btnReset.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				// The item indexes here are the cases of the switch below.
				CharSequence[] items = {"Scan Code", "Read maze from QR image", "View Saved Mazes", "Options"};
				builder.setItems(items, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int id) {
						// The 'id' argument contains the index position
						// of the selected item
						switch (id){
						case 0: // 0 represents the scan code button
							Intent nextScreen = new Intent(getApplicationContext(), ZBarScannerActivity.class);
							nextScreen.putExtra("SCAN_MODES", new int[]{64} ); //Only QR codes are scanned
							
							startActivityForResult(nextScreen, ZBAR_QR_SCANNER_REQUEST );
							break;
						case 1:
							Intent intent = new Intent();
		                    intent.setType("image/*");
		                    intent.setAction(Intent.ACTION_GET_CONTENT);
		                    startActivityForResult(Intent.createChooser(intent,"Select Picture"), SELECT_PICTURE);
		                    break;
						case 2: // 2 represents the "view previous mazes" button
							Intent nextScreen2 = new Intent(getBaseContext(), PreviousMazes.class);
							activity.startActivity(nextScreen2);
							break;
						case 3: // 3 represents the "Options" button
							Intent optionScreen = new Intent(getBaseContext(), SettingsActivity.class);
							activity.startActivity(optionScreen);
							break;
						}
					}
				});
				builder.setInverseBackgroundForced(true);
				builder.create();
				builder.show();
			}
		});
	}
	

	@Override
	  protected void onDestroy() {
	    // Drops the static dialog, so the next showProgress builds one for the new activity
	    // instead of reusing one tied to this destroyed context.
	    createMazeTask.prog = null;
	    // Stops location updates when the activity goes away.
	    mMyLocationOverlay.disableMyLocation();
	    super.onDestroy();
	  }
	
	@Override
	protected void onPause() {
		// The dialog belongs to this activity instance, so it is dismissed before the activity
		// goes away. onSaveInstanceState runs after onPause, so the count is kept when the
		// activity is recreated and reset otherwise.
		if (createMazeTask.prog != null) {
		    createMazeTask.prog.dismiss();
		    createMazeTask.prog = null;
		    if (!isChangingConfigurations())
		        createMazeTask.progressSoFar = 0;
		}
		super.onPause();
	}

	public void nextActivity(Coordinate topLeft, Coordinate bottomRight, Coordinate currentPos, long seed){
		// Resets the shared maze id to -1. decodeQR, by contrast, sets the id of a stored maze.
		Times.getInstance().setMaze_id(-1);

		// The sharing setting sends the maze to the sharing screen. Only the single-player branch
		// finishes this activity.
		if (Utils.FLAGS[Utils.SHARE]) {
			// The sharing screen gets the player position as two separate ints, while the game
			// screen gets a Coordinate. NEW_TASK is set because the intent is started with an
			// application context.
			Intent i = new Intent(getApplicationContext(), QRSharingActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.putExtra("topLeft", topLeft);
			i.putExtra("bottomRight", bottomRight);
			i.putExtra("lat", currentPos.getLatitude());
			i.putExtra("long", currentPos.getLongitude());
			i.putExtra("seed", seed);

			startActivity(i);
			if (createMazeTask.prog != null) createMazeTask.prog.dismiss();
		} else {

		    Intent i = new Intent(getApplicationContext(),
		    		SinglePlayerGameActivity.class);
		    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    i.putExtra("topLeft", topLeft);
		    i.putExtra("bottomRight", bottomRight);
		    i.putExtra("playerPos", currentPos);
		    i.putExtra("seed", seed);
		    	
		    startActivity(i);
		    if (createMazeTask.prog != null) createMazeTask.prog.dismiss();
			finish();
		}

	}
	
	/**
	 * Writes into the given bundle, or into a new one if it is null. The keys match the ones
	 * onCreate reads back.
	 */
	private Bundle createSavedBundle(Bundle savedInstanceState) {
		Bundle toReturn = savedInstanceState;
		if (savedInstanceState == null) toReturn = new Bundle();

        Button btnCreate = (Button) findViewById(R.id.btnCreateMaze);
		Button btnReset = (Button) findViewById(R.id.btnOther);

		toReturn.putBoolean(CLASSTAG + "btnCreateStatus", btnCreate.isEnabled());
		toReturn.putString(CLASSTAG + "btnCreateString", btnCreate.getText().toString());
		toReturn.putBoolean(CLASSTAG + "btnResetStatus", btnReset.isEnabled());
		
		toReturn.putSerializable(CLASSTAG + "topLeft", topLeft);
		toReturn.putSerializable(CLASSTAG + "bottomRight", bottomRight);

		toReturn.putBoolean(CLASSTAG + "viewing", viewing);
		toReturn.putBoolean(CLASSTAG + "point1", mMapSelectBoundsOverlay.point1);

		// progressSoFar is static, so this is the count summed by whichever task is running.
		toReturn.putInt(CLASSTAG + "PROGRESS", createMazeTask.progressSoFar);
		return toReturn;
	}

	@Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
		// The bundle is filled before the superclass saves it.
		super.onSaveInstanceState(createSavedBundle(savedInstanceState));
	}
	
	private void decodeQR(String QRString) {
		// The limit of 100 keeps trailing empty fields. Layout: 0-3 the two corners, 4 the seed,
		// 5-6 the player position, 7-11 five flags, 12 empty, and from 13 up to but not including
		// the last field, time entries.
		String[] vars = QRString.split("\n", 100);
		// A missing field or a non-numeric value throws here. Both callers in onActivityResult
		// catch it and show a toast.
		Intent i = new Intent(getApplicationContext(), SinglePlayerGameActivity.class);
			
		Coordinate l_topLeft = new Coordinate(Integer.parseInt(vars[0]), Integer.parseInt(vars[1]));
		Coordinate l_bottomRight = new Coordinate(Integer.parseInt(vars[2]), Integer.parseInt(vars[3]));
		Long seed = Long.parseLong(vars[4]);
		int lat = Integer.parseInt(vars[5]);
		int longg = Integer.parseInt(vars[6]);
		
		// Fields 7 to 11 overwrite FLAGS indexes 0 to 4 in order, so the payload decides the wall,
		// passage and sharing settings used below.
		for (int j=7;j<12;j++) {
			Utils.FLAGS[j-7] = Boolean.parseBoolean(vars[j]);
		}

		// The maze is stored only when there are more than 13 fields. With 15 fields, only field
		// 13 is read as a time entry, because the loop stops before the last field.
		if (vars.length > 13) {
			Coordinate playerPos = new Coordinate(lat, longg);
			// The corners, player position and seed joined together form the lookup key. getMazeID
			// returns -1 when the key is not found, and only then is a new row inserted.
			String uniqueValue = l_topLeft.toSaveString() + l_bottomRight.toSaveString() + playerPos.toSaveString() + Long.toString(seed);
			DatabaseHandler db = new DatabaseHandler(getApplicationContext());
			// insertMaze stores the seed that Maze holds, so it must hold the payload's.
			Maze.getInstance().setSeed(seed);
			long maze_id = db.getMazeID(uniqueValue);
			if (maze_id == -1){
				Time now = new Time();
				now.setToNow();
				maze_id = db.insertMaze("Scanned Maze", "This maze is from a QR Scan on " + now.format("%Y/%m/%d - %H:%M"), l_topLeft, l_bottomRight, playerPos);
			}
			for (int j=13;j<vars.length-1;j++) {
				// Each time entry must contain a ';'. The second part is passed as-is and the
				// first part is prefixed with '_'; an entry without ';' throws.
				String[] s = vars[j].split(";");
				Log.i("MAZE", vars[j]);
				Log.v("MAZE", ""+s.length);
				Log.i("MAZE", s[0]);
				Log.i("MAZE", s[1]);
				db.insertTime(maze_id, s[1], "_"+s[0], false);
			}
			i.putExtra("maze_id", maze_id);

			// Records the maze id in the shared Times instance, which nextActivity would reset to
			// -1.
			Times times = Times.getInstance();
			times.setMaze_id(maze_id);

			db.close();
		}
		
		Maze maze = Maze.getInstance();
		// Thin walls select a wall width of 10, otherwise 40. Thick passages select a passage width
		// of 80, otherwise 50. updateMazeWidth must run after both are set.
		if (Utils.FLAGS[Utils.THIN_WALL]) {
			maze.WALLWIDTH = 10;
		} else {
			maze.WALLWIDTH = 40;
		}
		
		if (Utils.FLAGS[Utils.THICK_PASSAGE]) {
			maze.PASSAGEWIDTH = 80;
		} else {
			maze.PASSAGEWIDTH = 50;
		}
		
		maze.updateMazeWidth();
		
		// The game screen receives the seed both in the intent and through the shared Maze.
		maze.setSeed(seed);

		i.putExtra("topLeft", l_topLeft);
		i.putExtra("bottomRight", l_bottomRight);
		i.putExtra("playerPos", new Coordinate(lat, longg));
		i.putExtra("seed", seed);
		
		startActivity(i);
	}
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) 
    {
		// Only a successful scan is parsed. Any exception from decodeQR becomes a toast rather
		// than a crash.
		if (requestCode == ZBAR_QR_SCANNER_REQUEST){
			if (resultCode == RESULT_OK) {
				try {
					String capturedQrValue = intent.getStringExtra("SCAN_RESULT");
					decodeQR(capturedQrValue);	                             
				} catch (Exception e) { 
					Log.e("MAZE", "could not create a maze from QR", e);
					Toast.makeText(getApplicationContext(), "Detected QR code is not a valid maze", Toast.LENGTH_SHORT).show();
				}
			}	
		} else if (requestCode == SELECT_PICTURE) {
		    if (resultCode == RESULT_OK) {
		        Uri selectedImageUri = intent.getData();
		        selectedImageUri.getPath();
		        // getPath reads the MediaStore DATA column and returns null when the query gives
		        // no cursor. A null path leaves result null, which ends in the toast below.
		        String selectedImagePath = getPath(selectedImageUri);
		        Bitmap result = null;
		        if (selectedImagePath != null) {
		        	result = BitmapFactory.decodeFile(selectedImagePath);
		        }
		        else {
		        	result = BitmapFactory.decodeFile(selectedImagePath);
		        }
		        if (result == null) {
		            Toast.makeText(getApplicationContext(), "Error reading QR code", Toast.LENGTH_LONG).show();
		            return;
		        }
		        // Copies the bitmap's ARGB pixels into an int array. ZXing then binarizes them,
		        // locates the QR symbol, decodes its text and passes it to decodeQR.
		        int w = result.getWidth(), h = result.getHeight(), pix[] = new int[w*h];
		        result.getPixels(pix, 0, w, 0, 0, w, h);
		        RGBLuminanceSource lumin = new RGBLuminanceSource(w, h, pix);
		        HybridBinarizer binarizer = new HybridBinarizer(lumin);

		        // A failure in detection or decoding, or a bad payload inside decodeQR, is caught
		        // here and reported with one toast.
		        try {
		            BitMatrix bits = binarizer.getBlackMatrix();
		            Detector detector = new Detector(bits) ;

		            DetectorResult detectResult =  detector.detect();
		            if(detectResult != null) {
		                BitMatrix QRImageData             = detectResult.getBits();
		                Decoder qrDecoder = new Decoder();
		                DecoderResult decodeResult        = qrDecoder.decode(QRImageData);

		                decodeQR(decodeResult.getText());
		            }
		        } catch(Exception ex) {
		            Toast.makeText(getApplicationContext(), "Error reading QR code", Toast.LENGTH_LONG).show();
		        }
		    }
		}
		
	}
	
	/**
	 * Returns the file path for a content Uri from the first row of the query, or null if there is
	 * no cursor.
	 */
	public String getPath(Uri uri) {
	    String[] projection = { MediaStore.Images.Media.DATA };
	    Cursor cursor = managedQuery(uri, projection, null, null, null);
	    if(cursor != null) {
	        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	        cursor.moveToFirst();
	        return cursor.getString(column_index);
	    }

	    return null;
	}
	

    /**
     * prog and progressSoFar are static, so the dialog and the count outlive an activity rotation
     * while the task keeps running. onPostExecute still calls the activity set when the task
     * started.
     */
    public static class createMazeTask extends AsyncTask<Coordinate, Integer, Long> {
    	Activity callingActivity;
    	Coordinate topLeft, bottomRight, currPos;
    	Message msg;
    	static ProgressDialog prog;
    	static int progressSoFar = 0;
		    	
    	/**
    	 * Lazily creates a non-cancelable horizontal dialog for ctx. It records and shows progress
    	 * only when the value is positive, so 0 leaves the dialog hidden.
    	 */
    	private static void showProgress(Context ctx, int progress) {
    		if (prog == null) {
    			prog = new ProgressDialog(ctx);
				prog.setCancelable(false);
				prog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    		} 
    		
    		if (progress > 0) {
    			prog.setProgress(progress);
    			progressSoFar = progress;
    			prog.show();
    		}
    	}
	
		/**
		 * Starts below any finite score, so the first round that qualifies replaces it. If no
		 * round qualifies, bestSeed stays 0.
		 */
		double bestValue = Integer.MIN_VALUE;
		long bestSeed = 0;
		@Override
		protected Long doInBackground(Coordinate... params) {
			topLeft = params[0];
			bottomRight = params[1];
			currPos = params[2];
			
			Maze maze = Maze.getInstance();
		    // Each round draws a new seed, generates a maze and publishes 2. It then scores the
		    // maze with a 200 ms timer and publishes 3. A score equal to Integer.MAX_VALUE is
		    // skipped, and on a tie the earlier seed is kept.
		    for (int i=0; i<20; i++) {
		    	Log.e("MAZE", "-------------------------------------------------------");
		    	maze.newSeed();
			    maze.generateMaze(topLeft, bottomRight, currPos);
			    publishProgress(2);
			    // A fresh flag each round, shared between the timer thread and
			    // MazeEvaluator.evaluate.
			    bool_Obj cancel = new bool_Obj(false);
			    timerThread timer = new timerThread(200, cancel);
			    timer.start();
			    double val = MazeEvaluator.evaluate(maze, maze.getStart(), maze.getEnd(), cancel);
			    // Interrupting ends the timer's sleep early, so it does not set the flag after
			    // this round's scoring has returned.
			    timer.interrupt();
			    publishProgress(3);
			    Log.e("MAZE", "Value was: " + val);
			    if (val != Integer.MAX_VALUE && val > bestValue) {
			    	bestValue = val;
			    	bestSeed = maze.getSeed();
			    }
		    }
		    
			
		    // The Maze singleton still holds the last round's seed. Only this return value carries
		    // the best one to nextActivity.
		    return bestSeed;
		}
		
		@Override
		protected void onProgressUpdate(Integer... progress) {
			
			// Published values are increments, summed into the static progressSoFar that is also
			// saved in the bundle. While the activity is paused there is no dialog to show them.
			progressSoFar += progress[0];
			// Values are summed into progressSoFar even while no dialog exists.
			if (prog != null)
				prog.setProgress(progressSoFar);
		}
		
		/**
		 * callingActivity must be a CreateMazeActivity, or this cast fails.
		 */
		@Override
		protected void onPostExecute(Long result) {
			((CreateMazeActivity)callingActivity).nextActivity(topLeft, bottomRight, currPos, result);
		}
    }
	
	/**
	 * A non-static inner class, so it can write the outer corners, read viewing and reach the
	 * create button. draw does nothing; the markers are separate rectangles drawn through
	 * Utils.draw_Rect.
	 */
	public class mapSelectBoundsOverlay extends Overlay implements Serializable{
		private static final long serialVersionUID = -6860976471399091121L;
		private OverlayManagerManager myOverlayManager; // Controls the overlays in the system
		
		public mapSelectBoundsOverlay(Context ctx, OverlayManagerManager myOverlayManager){
			super(ctx);
			this.myOverlayManager = myOverlayManager;
		}

		public boolean point1 = true; //True if point1 is ready to accept a point
		
		@Override
		protected void draw(Canvas c, MapView osmv, boolean shadow) {}
		
		@Override
	    public boolean onLongPress(MotionEvent e, MapView mapView) {
			// Returning false leaves the press to other overlays.
			if (viewing) {
				return false;
			}
			
	    	float x = e.getX();
            float y = e.getY();
	    	int centerLat = mapView.getMapCenter().getLatitudeE6();
	    	int centerLong = mapView.getMapCenter().getLongitudeE6();
            int viewWidth = mapView.getWidth();
            int viewHeight = mapView.getHeight();
            int spanLat = mapView.getLatitudeSpan();
            int spanLong = mapView.getLongitudeSpan();

            // The touch's latitude and longitude, in E6 units. Screen y grows downward, so latitude
            // falls from the top edge; screen x grows rightward with longitude. Example: center
            // latitude 0, span 1000, height 500, touch y 125 gives 0 + 500 - 250 = 250.
            int touchLat = (int) (centerLat + (spanLat / 2) - (((y) / viewHeight) * spanLat));
            // Example: center longitude 0, span 1000, width 400 and touch x 300 give 0 - 500 + 750
            // = 250.
            int touchLong = (int) (centerLong - (spanLong / 2) + (((x) / viewWidth) * spanLong) );

            Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

            // The first press sets one corner and hands off to the second. The second press sets
            // the other and enables create. Each marker is removed by name before it is redrawn,
            // so only one of each exists.
            if (point1){
                topLeft = new Coordinate(touchLat, touchLong);
                myOverlayManager.remove("point1");
                Utils.draw_Rect(topLeft.getLatitude() - BLOCKSIZE, topLeft.getLongitude() - BLOCKSIZE,
                    BLOCKSIZE * 2, BLOCKSIZE * 2, Color.GREEN, mapView,
                    myOverlayManager, "point1");

                point1 = false;
                v.vibrate(50);          	
            }

            else{
                bottomRight = new Coordinate(touchLat, touchLong);
                myOverlayManager.remove("point2");
                Utils.draw_Rect(bottomRight.getLatitude() - BLOCKSIZE, bottomRight.getLongitude() - BLOCKSIZE,
                    BLOCKSIZE * 2, BLOCKSIZE * 2, Color.RED, mapView,
                    myOverlayManager, "point2");

                point1 = true;
                Button b = (Button) findViewById(R.id.btnCreateMaze);
                b.setEnabled(true);
                v.vibrate(50);
            }
            mapView.invalidate();
            
            // Returning true consumes the press.
            return true;
        }
	}
	
	/**
	 * A mutable holder, so the timer thread can change a value that the evaluator holds by
	 * reference.
	 */
	public static class bool_Obj {
		Boolean val;
		public bool_Obj(Boolean val) {
			this.val = val;
		}
	}
	
	/**
	 * Sleeps ms milliseconds, then sets the holder's val to true. An interrupt during the sleep
	 * leaves val unchanged.
	 */
	private static class timerThread extends Thread {
		long ms;
		bool_Obj toSetTrue;
		public timerThread(long ms, bool_Obj toSetTrue) {
			this.ms = ms;
			this.toSetTrue = toSetTrue;
		}
		
		@Override
		public void run() {
			try {
				sleep(ms);
				toSetTrue.val = true;
			} catch (InterruptedException e) {}
		}
	}
}
