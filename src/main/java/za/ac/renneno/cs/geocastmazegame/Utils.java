package za.ac.renneno.cs.geocastmazegame;

import android.graphics.Paint;
import android.location.Location;
import android.view.View;

import org.osmdroid.util.GeoPoint;

/**
 * This class contains all the utility functions used by the application
 *
 */
public class Utils {
	
	//Flag indices:
	public static final int ITEMS_OBJECTS = 0;
	/**
	 * Indices into FLAGS.
	 */
	public static final int FOG_OF_WAR = 1;
	public static final int SHARE = 2;
	public static final int THIN_WALL = 3;
	public static final int THICK_PASSAGE = 4;
	/*
	 * Static settings
	 */
	public static boolean[] FLAGS = { true, false, false, false, false };
	
	/**
	 * Stored as the player of each recorded time.
	 */
	public static String playerName = "Unnamed Player";
	
	/**
	 * Pair class
	 * Class to return 2 elements
	 */
	public static class pair<f,s>{
		private f first;
		private s second;
		public pair(f first, s second){
			super();
			this.first=first;
			this.second=second;
		}
		public f getFirst() { return first; }
		public void setFirst(f first) { this.first = first; }
		public s getSecond() { return second; }
		public void setSecond(s second) { this.second = second; }
		public String toString() { return first.toString()+" "+second.toString(); }
	}
	
	/**
	 * Function to load flags from a string into the current FLAGS array
	 * @param flags the settings to load into the FLAGS array
	 * @param separator the separator between the flag settings
	 */
	public static void loadFlags(String flags, String separator){
		// split takes a regex, so separators such as "|" or "." must be escaped. Trailing empty
		// parts are dropped, so the trailing separator from getFlags is harmless. More than five
		// parts overflow FLAGS. Fewer parts leave the remaining flags unchanged. Any text other
		// than "true", in any case, parses as false.
		String[] arr = flags.split(separator);
		for (int i=0;i<arr.length;i++) FLAGS[i] = Boolean.parseBoolean(arr[i]);
	}
	/**
	 * Function to list the set flags as a string
	 * @param separator the separator between the flag settings
	 * @return the FLAGS array loaded into a string
	 */
	public static String getFlags(String separator){
		String ret = "";
		// Every flag is followed by the separator, the last one included. For example,
		// "true,false,false,false,false,".
		for (int i=0;i<FLAGS.length;i++) ret+=FLAGS[i]+separator;
		return ret;
	}
	
	/**
	 * Function to calculate the distance between 2 lat/long points
	 * @param lat1 latitude of point 1
	 * @param lng1 longitude of point 1
	 * @param lat2 latitude of point 2
	 * @param lng2 longitude of point 2
	 * @return the distance between the 2 points
	 */
	public static double Haversine(double lat1, double lng1, double lat2, double lng2) {
		// The result is in kilometres. Points one degree of latitude apart give about 111.19 km.
		double earthRadius = 6371; //km
		double dLat = Math.toRadians(lat2-lat1);
		double dLng = Math.toRadians(lng2-lng1);
	    double sindLat = Math.sin(dLat / 2);
	    double sindLng = Math.sin(dLng / 2);
	    double a = Math.pow(sindLat, 2) + Math.pow(sindLng, 2) * Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2));
	    double dist = 2 * earthRadius * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));
	    return dist;
	}
	/**
	 * Draw a rectangle onto a specified map view object
	 * @param x top left of rectangle x coordinate
	 * @param y top left of rectangle y coordinate
	 * @param w width of rectangle
	 * @param h height of rectangle
	 * @param c colour as it appears in android
	 * @param view the map view the rectangle is to be overlaid onto
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static void draw_Rect(int x, int y, int w, int h, int c, View view, OverlayManagerManager myOverlayManager) {
		// The default label joins the numbers with no separator. For example, x=1,y=23 and
		// x=12,y=3 with the same w and h give the same label.
		draw_Rect(x, y, w, h, c, view, myOverlayManager, "rect" + x + y + w + h);
	}
	/**
	 * Draw a rectangle onto a specified map view object
	 * @param x top left of rectangle x coordinate
	 * @param y top left of rectangle y coordinate
	 * @param w width of rectangle
	 * @param h height of rectangle
	 * @param c colour as it appears in android
	 * @param view the map view the rectangle is to be overlaid onto
	 * @param label string used when adding to the overlay manager
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static void draw_Rect(int x, int y, int w, int h, int c, View view, OverlayManagerManager myOverlayManager, String label) {
		// Filled by default.
		draw_Rect(x, y, w, h, c, view, myOverlayManager, label, true);
	}
	/**
	 * Draw a rectangle onto a specified map view object
	 * @param x top left of rectangle x coordinate
	 * @param y top left of rectangle y coordinate
	 * @param w width of rectangle
	 * @param h height of rectangle
	 * @param c colour as it appears in android
	 * @param view the map view the rectangle is to be overlaid onto
	 * @param label string used when adding to the overlay manager
	 * @param fill whether the rectangle is filled or only outlined
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static void draw_Rect(int x, int y, int w, int h, int c, View view, OverlayManagerManager myOverlayManager, String label, boolean fill){
		PathOverlayMaze myOverlay = new PathOverlayMaze(c, view.getContext());
		if (fill) myOverlay.getPaint().setStyle(Paint.Style.FILL);
		else myOverlay.getPaint().setStyle(Paint.Style.STROKE);
		
		// osmdroid's int GeoPoint takes microdegrees. x is the latitude, so w extends the
		// rectangle along latitude and h along longitude.
		GeoPoint start = new GeoPoint(x,y);
		GeoPoint p1 = new GeoPoint(x+w,y);
		GeoPoint p2 = new GeoPoint(x+w,y+h);
		GeoPoint p3 = new GeoPoint(x,y+h);

		myOverlay.addPoint(start);
		myOverlay.addPoint(p1);
		myOverlay.addPoint(p2);
		myOverlay.addPoint(p3);
		// Repeating the first point closes the outline.
		myOverlay.addPoint(start);
		// Added as temporary so that removeAllTemporary clears it on redraw.
		myOverlayManager.addNewTemporary(label, myOverlay);
	}
	
	//helper function to convert Location values to Coordinate value
	public static Coordinate locToCoordinate(Location loc){
		// Converts degrees to microdegrees truncated toward zero, so 33.1234567 gives 33123456. A
		// null location returns null.
		return (loc == null) ? null : new Coordinate((int) (loc.getLatitude() * 1E6), (int) (loc.getLongitude() * 1E6));
	}
}
