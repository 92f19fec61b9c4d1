/*
 * Stand-in for the camera barcode scanner, which can't be had here. There is no camera to scan
 * with, so it ends at once with RESULT_CANCELED, as a scan without a camera does. A real scanner
 * answers RESULT_OK with the text in the "SCAN_RESULT" extra.
 */
package za.ac.renneno.cs.geocastmazegame.com.dm.zbar.android.scanner;

import android.app.Activity;
import android.os.Bundle;

public class ZBarScannerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		finish();
	}
}
