package za.ac.renneno.cs.geocastmazegame;

import java.io.Serializable;

/**
 * This class offers functions that allow for the manipulation of coordinates.
 */
public class Coordinate implements Serializable{
	/**
	 * Changing this value stops previously serialized coordinates from deserializing.
	 */
	private static final long serialVersionUID = -1440628021421199868L;
	/**The latitude**/
	private int latitude;
	/**The Longitude**/
	private int longitude;
	private int depth;

	
	/**
	 * Creates a new Coordinate at [0, 0]
	 */
	public Coordinate() {

		this.latitude = 0;
		this.longitude = 0;
	}
	
	/**
	 * Creates a new coordinate at [latitude, longitude]
	 * @param latitude The latitude
	 * @param longitude The longitude
	 */
	public Coordinate(int latitude, int longitude) {

		this.latitude = latitude;
		this.longitude = longitude;
	}

	/**
	 * Create a new coordinate from a coordinate in save string format.
	 * Falls back to [0, 0] if the string cannot be parsed.
	 * @param saveString A string in the form "latitude;longitude"
	 */
	public Coordinate(String saveString) {
		try{
			// Any parse failure falls back to [0, 0], including a null string, no ';' or a
			// non-numeric part. Parts after the second ';' are ignored, so "1;2;3" gives [1, 2].
			// Depth is not read here and stays 0.
			latitude = Integer.parseInt(saveString.split(";")[0]);
			longitude = Integer.parseInt(saveString.split(";")[1]);
		}catch(Exception e){
			latitude = 0;
			longitude = 0;
		}
	}
	
	/**
	 * Returns the latitude of the coordinate
	 * @return The latitude
	 */
	public int getLatitude() {
		return latitude;
	}
	/**
	 * Sets the latitude of the coordinate
	 * @param latitude The new latitude
	 */
	public void setLatitude(int latitude) {
		this.latitude = latitude;
	}
	/**
	 * Returns the longitude of the coordinate
	 * @return The longitude
	 */
	public int getLongitude() {
		return longitude;
	}
	/**
	 * Sets the longitude of the coordinate
	 * @param longitude The new longitude
	 */
	public void setLongitude(int longitude) {
		this.longitude = longitude;
	}
	
	/**
	 * Adds two points together and returns a new coordinate.
	 * @param latitude The change in latitude
	 * @param longitude The change in longitude
	 * @return The new coordinate
	 */
	public Coordinate add(int latitude, int longitude){
		return add(new Coordinate(latitude, longitude));
	}
	/**
	 * Adds a vector (as represented by a coordinate) and returns a new coordinate.
	 * @param vector The vector to add
	 * @return The Coordinate at the end of the vector
	 */
	public Coordinate add(Coordinate vector){
		// A new Coordinate is returned and this one is left unchanged. Depth is not carried over.
		return new Coordinate(latitude + vector.latitude, longitude + vector.longitude);
	}
	
	/**
	 * Computes the distance from this coordinate to another coordinate, assuming the coordinate system is 2 dimensional.
	 * @param other The coordinate to compute the distance to
	 * @return The distance
	 */
	public double distanceTo(Coordinate other){
		// This is a flat Euclidean distance in raw integer units, not a geographic one: [0, 0] to
		// [3, 4] gives 5.
		return Math.sqrt(Math.pow(other.latitude - latitude, 2) + Math.pow(other.longitude - longitude, 2));
	}
	
	/**
	 * Returns the difference in latitude between two points
	 * @param other The other coordinate
	 * @return The difference in latitude
	 */
	public int distanceLat(Coordinate other){
		// The result is signed: it is positive when the other latitude is larger.
		return other.latitude - latitude;
	}
	
	/**
	 * Returns the difference in longitude between two Points
	 * @param c The other coordinate
	 * @return The difference in longitude
	 */
	public int distanceLong(Coordinate c){
		return c.longitude - longitude;
	}
	
	/**
	 * Returns the difference in latitude between two points according to the Haversine approximation
	 * @param c The other coordinate
	 * @return The difference in latitude
	 */
	public double distanceLatHaversine(Coordinate c){
		// Latitude and longitude are stored as integers scaled by 1e6, so 33925000 becomes 33.925
		// here. Both points keep lng1 so that only the latitude differs.
		double lat1 = this.getLatitude()/1e6;
		double lat2 = c.getLatitude()/1e6;
		double lng1 = this.getLongitude()/1e6;
		return Utils.Haversine(lat1, lng1, lat2, lng1);
	}
	
	/**
	 * Returns the difference in longitude between two Points according to the Haversine approximation
	 * @param c The other coordinate
	 * @return The difference in longitude
	 */
	public double distanceLongHaversine(Coordinate c){
		// Both points keep lat1 so that only the longitude differs.
		double lat1 = this.getLatitude()/1e6;
		double lng1 = this.getLongitude()/1e6;
		double lng2 = c.getLongitude()/1e6;
		return Utils.Haversine(lat1, lng1, lat1, lng2);
	}
	
	/**
	 * Returns the distance between two Points according to the Haversine approximation
	 * @param c The other coordinate
	 * @return The distance
	 */
	public double Haversine(Coordinate c){
		double lat1 = this.getLatitude()/1e6;
		double lat2 = c.getLatitude()/1e6;
		double lng1 = this.getLongitude()/1e6;
		double lng2 = c.getLongitude()/1e6;
		return Utils.Haversine(lat1, lng1, lat2, lng2);
	}
	
	/**
	 * Returns a string representation of a coordinate in the form: "( latitude, longitude )"
	 */
	@Override
	public String toString(){
		return "( " + Integer.toString(latitude) + ", " + Integer.toString(longitude) + " )";
	}
	
	/**
	 * Returns a string representation of the coordinate consisting only of the latitude and longitude.
	 * @return The latitude and longitude on separate lines
	 */
	public String toBasicString(){
		return Integer.toString(latitude) + "\n" + Integer.toString(longitude);
	}
	
	/**
	 * Returns a string representation of the coordinate in the form: "latitude;longitude"
	 * @return The save string
	 */
	public String toSaveString(){
		// Depth is not written, so a round trip through the save string resets depth to 0.
		return Integer.toString(latitude) + ";" + Integer.toString(longitude);
	}

	public int getDepth() {
		return depth;
	}

	public void setDepth(int depth) {
		this.depth = depth;
	}
}
