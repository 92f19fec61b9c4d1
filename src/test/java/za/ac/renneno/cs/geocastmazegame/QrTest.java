/*
 * Drives the QR sharing screen and the start screen's two import routes, and checks the shared
 * text by decoding the shown bitmap with ZXing. share() puts six times into Times and opens
 * QRSharingActivity. shownCode() and read() turn its ImageView back into the encoded text. The
 * scan and pick tests then hand that text to CreateMazeActivity, either as a scanner result or as
 * an image file answered by the Images provider. Each test starts from Play.reset(), because the
 * app's singletons keep their state between tests in the same sandbox.
 */
package za.ac.renneno.cs.geocastmazegame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Sharing a maze as a QR code, and loading one from the scanner or from a picked image. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrTest {

	/**
	 * The six times are out of order on purpose. The payload carries only the five best, sorted,
	 * so "300" is dropped and "7" comes first.
	 */
	private static final String[] TIMES = { "90", "12", "45", "300", "7", "61" };

	@Before
	public void start() {
		Play.reset();
	}

	/** QRSharingActivity as a saved maze's Share or CreateMazeActivity opens it. */
	private QRSharingActivity share(boolean play) {
		// The times go into the shared Times singleton before the activity is built, and the
		// payload's name;time lines come from them.
		for (String t : TIMES)
			Times.getInstance().addTime(t, "Ann");
		Intent i = new Intent(RuntimeEnvironment.getApplication(), QRSharingActivity.class);
		i.putExtra("topLeft", Play.TOP_LEFT);
		i.putExtra("bottomRight", Play.BOTTOM_RIGHT);
		// The corners travel as Coordinate objects, but the player's position travels as two
		// separate ints. The game started from this screen gets them back as a single playerPos.
		i.putExtra("lat", Play.BY_THE_CORNER.getLatitude());
		i.putExtra("long", Play.BY_THE_CORNER.getLongitude());
		i.putExtra("seed", 77L);
		// With play true the Start button path of the first test applies. With false, as a saved
		// maze's Share sends it, the screen opens the share chooser during setup with no click.
		i.putExtra("play", play);
		i.putExtra("share", true);
		i.putExtra("name", "Park");
		i.putExtra("desc", "By the pond");
		return Robolectric.buildActivity(QRSharingActivity.class, i).setup().get();
	}

	/**
	 * The code is read back from the ImageView's drawable, so this cast needs the view to hold a
	 * BitmapDrawable once setup has run.
	 */
	static Bitmap shownCode(Activity qr) {
		return ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.qrCode)).getDrawable()).getBitmap();
	}

	/**
	 * The ARGB pixels go through RGBLuminanceSource and HybridBinarizer to QRCodeReader. The
	 * reader throws when it finds no code, so a caller fails with an exception rather than getting
	 * null.
	 */
	static String read(Bitmap code) throws Exception {
		int w = code.getWidth(), h = code.getHeight();
		int[] pixels = new int[w * h];
		code.getPixels(pixels, 0, w, 0, 0, w, h);
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
	}

	@Test
	public void theShareScreenShowsTheMazeWithItsFiveBestTimesAndStartPlaysIt() throws Exception {
		QRSharingActivity qr = share(true);
		// The positive limit keeps trailing empty strings, which split would otherwise drop. That
		// way the blank after the last time stays as the final element.
		String[] lines = read(shownCode(qr)).split("\n", 100);

		// Fields are read by position. Element 0 and element 3 hold corner values, 4 the seed, 5
		// the player's latitude and 7 the first of the flags. Element 12 is blank, and from 13 on
		// there is one name;time per element, ending with an empty one.
		assertEquals("1000000", lines[0]);
		assertEquals("1000500", lines[3]);
		assertEquals("77", lines[4]);
		assertEquals("999950", lines[5]);
		assertEquals("true", lines[7]);
		assertEquals("", lines[12]);
		assertEquals(Arrays.asList("Ann;7", "Ann;12", "Ann;45", "Ann;61", "Ann;90", ""),
				Arrays.asList(lines).subList(13, lines.length));

		// Start must launch the game with the payload's seed, player position and corner, so the
		// maze that is shared and the maze that is played are the same.
		qr.findViewById(R.id.btnStartGameAfterQRCode).performClick();
		Intent game = shadowOf(qr).getNextStartedActivity();
		assertEquals(SinglePlayerGameActivity.class.getName(), game.getComponent().getClassName());
		assertEquals(77L, game.getLongExtra("seed", 0));
		assertEquals(Play.BY_THE_CORNER.toString(), game.getSerializableExtra("playerPos").toString());
		assertEquals(Play.BOTTOM_RIGHT.toString(), game.getSerializableExtra("bottomRight").toString());
	}

	@Test
	public void aSavedMazeIsSentAsAJpegThroughTheShareChooser() throws Exception {
		QRSharingActivity qr = share(false);
		// No click is made here: with play false, the chooser is already the next started activity
		// once setup ends.
		Intent chooser = shadowOf(qr).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// The sent stream is opened through the content resolver and decoded as an image. It must
		// read as the same text as the code on screen, so the JPEG encoding must leave the QR
		// readable.
		assertEquals(read(shownCode(qr)), read(BitmapFactory.decodeStream(qr.getContentResolver().openInputStream(stream))));
		// The check uses contains because the message text may hold more around the title and
		// description lines.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Title: Park\nDescription: By the pond"));
	}

	/**
	 * Option 0 of the start screen's Options dialog opens the scanner. The test answers it with
	 * RESULT_OK and the given text in SCAN_RESULT, as a scan does. It then returns the activity
	 * that CreateMazeActivity starts next, or null if it starts none.
	 */
	private Intent scan(String result) {
		CreateMazeActivity create = Play.options(0);
		Intent scanner = shadowOf(create).getNextStartedActivity();
		assertEquals("za.ac.renneno.cs.geocastmazegame.com.dm.zbar.android.scanner.ZBarScannerActivity",
				scanner.getComponent().getClassName());
		assertEquals(64, scanner.getIntArrayExtra("SCAN_MODES")[0]);
		shadowOf(create).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", result));
		return shadowOf(create).getNextStartedActivity();
	}

	@Test
	public void aScannedCodeIsStoredWithItsTimesAndPlayedAndARescanReusesIt() throws Exception {
		// The payload comes from a real share screen. State is then reset, so only the scanned
		// text can supply the maze and its times.
		String payload = read(shownCode(share(true)));
		Play.reset();
		// The current seed is 5, unlike the payload's 77. A game with seed 77 therefore proves the
		// seed was taken from the code.
		Maze.getInstance().setSeed(5);

		Intent game = scan(payload);
		assertEquals(SinglePlayerGameActivity.class.getName(), game.getComponent().getClassName());
		assertEquals(77L, game.getLongExtra("seed", 0));
		long id = game.getLongExtra("maze_id", -1);
		DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());
		// A scanned maze is stored under the name "Scanned Maze" with the payload's seed, and
		// Times is bound to its new id.
		assertEquals("Scanned Maze", db.getMazeValue(id, DatabaseHandler.KEY_NAME));
		assertEquals("77", db.getMazeValue(id, DatabaseHandler.KEY_SEED));
		assertEquals(id, Times.getInstance().getMaze_id());
		// Times is emptied and reloaded from the database, so the checks below are on what was
		// stored, not on what the scan left in memory.
		Times.newInstance();
		db.loadTime(id);
		Times.Time[] times = Times.getInstance().getTimesArray();
		// Five rows are stored, the payload's five best. Each stored name gains a leading
		// underscore, and the times list and settings tests treat that as a scanned player.
		assertEquals(5, times.length);
		assertEquals("_Ann;7", times[0].toString());

		// The seed is changed again, to 6. The rescan must still answer the same id and leave one
		// saved maze, so the same code is matched to the stored maze instead of being inserted
		// twice.
		Maze.getInstance().setSeed(6);
		assertEquals(id, scan(payload).getLongExtra("maze_id", -1));
		db.loadMazes();
		assertEquals(1, MazesList.getInstance().getMazesList().size());
	}

	@Test
	public void aCodeThatIsNoMazeIsRefused() {
		// Text that is no maze payload starts no activity and shows this toast.
		assertEquals(null, scan("http://example.invalid/not-a-maze"));
		assertEquals("Detected QR code is not a valid maze", ShadowToast.getTextOfLatestToast());
	}

	/** The device's image store, answering the path of the picked image. */
	public static class Images extends ContentProvider {
		/**
		 * This field is static so pick() can set it before Robolectric builds the provider. query
		 * ignores all its arguments and answers one row holding this path in the DATA column.
		 */
		static String path;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { path });
			return c;
		}

		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return "image/png"; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	/**
	 * Writes the bitmap as a PNG temp file and registers Images under the media store authority.
	 * The app's lookup of the picked URI then yields that file's path. It chooses option 1 and
	 * returns the activity started after the chooser result, or null if none is started.
	 */
	private Intent pick(Bitmap image) throws Exception {
		File file = File.createTempFile("picked", ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			image.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Images.path = file.getPath();
		Robolectric.setupContentProvider(Images.class, MediaStore.AUTHORITY);

		CreateMazeActivity create = Play.options(1);
		Intent chooser = shadowOf(create).getNextStartedActivity();
		Intent get = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
		assertEquals("image/*", get.getType());
		// Images ignores the URI it is asked about, so the id appended here does not change the
		// answer.
		Uri picked = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath("1").build();
		shadowOf(create).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
		return shadowOf(create).getNextStartedActivity();
	}

	@Test
	public void aPickedQrImageIsReadAndPlayedAndAnUnreadableOneRefused() throws Exception {
		Bitmap code = shownCode(share(true));
		Play.reset();
		Intent game = pick(code);
		assertEquals(SinglePlayerGameActivity.class.getName(), game.getComponent().getClassName());
		assertEquals(77L, game.getLongExtra("seed", 0));

		// A plain white 200 by 200 image holds no code. Reading it fails, so nothing may start and
		// the error toast must show.
		Bitmap blank = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		blank.eraseColor(0xFFFFFFFF);
		assertEquals(null, pick(blank));
		assertEquals("Error reading QR code", ShadowToast.getTextOfLatestToast());
	}
}
