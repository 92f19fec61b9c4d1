/*
 * Turns a maze's corners, seed, start position, game flags and, when sharing, up to five sorted
 * times into newline-separated text. That text is shown as a QR code sized to the screen's shorter
 * side. When the play extra is false, the image is also written as a JPEG to external storage and
 * a chooser opens to send it with the maze's name and description. Whichever path ran, the start
 * button launches SinglePlayerGameActivity with the same corners, position and seed.
 */
package za.ac.renneno.cs.geocastmazegame;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Display;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;

public class QRSharingActivity extends Activity {

	private static final int WHITE = 0xFFFFFFFF;
	private static final int BLACK = 0xFF000000;

	/**
	 * Set in encodeAsBitmap to the screen's shorter side and used as both requested width and
	 * height.
	 */
	private int dimension;
	private BarcodeFormat format = BarcodeFormat.QR_CODE;
	
	Coordinate topLeft;
	Coordinate bottomRight;
	int lat;
	int longg;
	/**
	 * Kept as decimal text for the code and parsed back to a long when the game starts.
	 */
	String seed;
	boolean play = true;
	
	
	/**
	 * Returns UTF-8 when any character is above 0xFF, and null otherwise; null means no
	 * character-set hint is passed. For example é (0xE9) still gives null.
	 */
	private static String guessAppropriateEncoding(CharSequence contents) {
		// Very crude at the moment
		for (int i = 0; i < contents.length(); i++) {
			if (contents.charAt(i) > 0xFF) {
				return "UTF-8";
			}
		}
		return null;
	}

	/**
	 * Returns null for null contents or a format the writer rejects. Pixels are stored row by row,
	 * so in a matrix 720 wide module (5, 2) lands at index 2 * 720 + 5 = 1445.
	 */
	Bitmap encodeAsBitmap(String contentsToEncode) throws WriterException {
		if (contentsToEncode == null) {
			return null;
		}
		Map<EncodeHintType, Object> hints = null;
		String encoding = guessAppropriateEncoding(contentsToEncode);
		if (encoding != null) {
			hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
			hints.put(EncodeHintType.CHARACTER_SET, encoding);
		}

		Display display = getWindowManager().getDefaultDisplay();
		int smallerDimension = Math.min(display.getWidth(), display.getHeight());
		dimension = smallerDimension;

		BitMatrix result = null;
		try {
			result = new MultiFormatWriter().encode(contentsToEncode, format, dimension, dimension, hints);
		} catch (IllegalArgumentException iae) {
			// Unsupported format
			return null;
		}
		// Width and height come from the matrix, not from dimension, so the bitmap matches
		// whatever size the writer produced.
		int width = result.getWidth();
		int height = result.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			int offset = y * width;
			for (int x = 0; x < width; x++) {
				pixels[offset + x] = result.get(x, y) ? BLACK : WHITE;
			}
		}

		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qrsharing);

		// Get the information we require to initialize the game.
		topLeft = (Coordinate) getIntent().getSerializableExtra("topLeft");
		bottomRight = (Coordinate) getIntent().getSerializableExtra("bottomRight");
		lat = getIntent().getIntExtra("lat",0);
		longg = getIntent().getIntExtra("long",0);
		seed = Long.toString(getIntent().getLongExtra("seed", 0));
		play = getIntent().getBooleanExtra("play", true);
		
		String flags = Utils.getFlags("\n");
		String timesString = "";
		
		// Share at most the first five sorted times.
		if (getIntent().hasExtra("share")){
			Times times = Times.getInstance();
			Times.Time[] timeArray = times.getTimesArray();
			// Sorts the returned array in place; with three times all three are added, with eight
			// only the first five.
			Arrays.sort(timeArray);
			for (int i=0;i<Math.min(5, timeArray.length);i++)
				timesString += (timeArray[i].toString() + '\n');
		}
		
		// Get the imageView and the Button.
		ImageView imageView = (ImageView) findViewById(R.id.qrCode);
		// The lines come in a fixed order: top-left, bottom-right, seed, latitude, longitude,
		// flags, then any times; anything reading the code must split them in this order.
		final String contents = 
				  topLeft.toBasicString()     + '\n' 
				+ bottomRight.toBasicString() + '\n' 
				+ seed + '\n' 
				+ lat + '\n'
				+ longg + '\n'
				+ flags + '\n'
				+ timesString;
		Bitmap bitmap = null;
		try {
			bitmap = encodeAsBitmap(contents);
			imageView.setImageBitmap(bitmap);
			
		} catch (WriterException e) {
			
		}
		
		// Now either start the game, or share the maze!
		final Button start = (Button) findViewById(R.id.btnStartGameAfterQRCode);
		
		if (!play){
			Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
			sendIntent.setType("image/jpeg");
			
			// Save the bitmap temporarily in order to share it.
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
			File f = new File(Environment.getExternalStorageDirectory()
			                      + File.separator + "sharedMaze.jpg");
			boolean saved = true;
			try {
				// createNewFile returns false for an existing file and FileOutputStream then
				// truncates it, so each share overwrites the same sharedMaze.jpg.
				f.createNewFile();
				FileOutputStream fo = new FileOutputStream(f);
				fo.write(bytes.toByteArray());
				fo.close();
			} catch (IOException e) {
				// Nothing is shared when the image could not be written.
				saved = false;
				Toast.makeText(this, "Could not save the maze's image", Toast.LENGTH_LONG).show();
			}
			
			// Now add the image and other data about the maze.
			sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
			sendIntent.putExtra(Intent.EXTRA_TEXT, "Take a look at this cool maze!\n" +
									"Title: " + getIntent().getStringExtra("name") + '\n' +
									"Description: " + getIntent().getStringExtra("desc") + "\n\n" +
									"This maze can be played using the GAME (GPS Augmented Maze Entertainment)\n" +
									"(Soon available on the Play Store)");
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Check out this cool maze!");
			// The chooser opens only when the file was written.
			if (saved)
				startActivity(Intent.createChooser(sendIntent, "Share Image"));
		}

		// Respond to a click on the button - start the game.
		start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The game gets a Coordinate rebuilt from the two int extras and the seed parsed
				// back from its text; finish drops this screen from the back stack.
				Intent i = new Intent(getApplicationContext(), SinglePlayerGameActivity.class);
				i.putExtra("topLeft", topLeft);
				i.putExtra("bottomRight", bottomRight);
				i.putExtra("playerPos", new Coordinate(lat, longg));
				i.putExtra("seed", Long.parseLong(seed));
				
				startActivity(i);
				finish();
			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.qrsharing, menu);
		return true;
	}

}
