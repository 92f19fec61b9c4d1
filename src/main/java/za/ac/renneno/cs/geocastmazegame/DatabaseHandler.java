package za.ac.renneno.cs.geocastmazegame;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.format.Time;
import android.util.Log;

/**
 * DatabaseHandler Implementation
 * This file implements the base database operations through SQLite3. Here we have
 * data structures in place for Mazes Created, MazeTimes and some Util Variables.
 * It serves several functions which will be explained inline.
 */
public class DatabaseHandler extends SQLiteOpenHelper {
	
	//Database Version Schema Number 
	private static final int DATABASE_VERSION = 1;
	
	//Database Name
	private static final String DATABASE_NAME = "GAMEdatabase";
	
	//Table Names 
	private static final String TABLE_MAZES = "mazes";
	private static final String TABLE_TIMES = "times";
	private static final String TABLE_UTILS = "utils";
	
	//Common Column Names
	public static final String KEY_ID = "id";
	public static final String KEY_NAME = "name";
	public static final String KEY_DESCRIPTION = "description";
	
	//Table Maze Specific Column Names
	public static final String KEY_ACCESS_TIME = "last_accessed";
	public static final String KEY_COORDINATES_TL = "top_left";
	public static final String KEY_COORDINATES_BR = "bottomRight";
	public static final String KEY_COORDINATES_PLAYER = "PlayerPos";
	public static final String KEY_SEED = "seed";
	public static final String KEY_FLAGS = "flags";
	/**
	 * The stored column name is spelled as shown. Existing databases keep this name and onUpgrade
	 * does nothing, so renaming it would not match tables already on devices.
	 */
	public static final String KEY_UNIQUE_ID = "unqiue_maze_id";
	
	//Table Times Specific Column Names
	private static final String MAZE_ID = "maze_id";
	private static final String KEY_TIME = "time";
	private static final String KEY_PLAYER_NAME = "player_name";
	
	public DatabaseHandler(Context context) {
		// The version is 1 and onUpgrade is empty. Raising the version without upgrade logic
		// leaves old tables as they are.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	/**
 	* Creates the database tables
 	* @param SQLiteDatabase db
 	*/
	@Override
	public void onCreate(SQLiteDatabase db) {
		//Maze SQL Table Create Object
		String CREATE_MAZE_TABLE = "CREATE TABLE " + TABLE_MAZES + "("
				+ KEY_ID + " INTEGER PRIMARY KEY,"
				+ KEY_ACCESS_TIME + " TEXT,"
				+ KEY_UNIQUE_ID + " TEXT," 
				+ KEY_NAME + " TEXT,"
				+ KEY_DESCRIPTION + " TEXT,"
				+ KEY_COORDINATES_TL + " TEXT,"
				+ KEY_COORDINATES_BR + " TEXT,"
				+ KEY_COORDINATES_PLAYER + " TEXT,"
				+ KEY_SEED + " TEXT,"
				+ KEY_FLAGS + " TEXT" 
				+ ")";
		
		// onCreate runs only when the database file does not exist yet. Changes to these
		// statements do not reach installed databases.
		db.execSQL(CREATE_MAZE_TABLE);
		
		//Times SQL Table Create Object
		String CREATE_TIMES_TABLE = "CREATE TABLE " + TABLE_TIMES + "("
				+ KEY_ID + " INTEGER PRIMARY KEY,"
				+ MAZE_ID + " INTEGER,"
				+ KEY_TIME + " TEXT," 
				+ KEY_PLAYER_NAME + " TEXT" 
				+ ")";
		
		// maze_id matches mazes.id by value only. There is no foreign key, so deleteMaze removes
		// the times rows itself.
		db.execSQL(CREATE_TIMES_TABLE);
		
		//Utils SQL Table Create Object
		String CREATE_UTILS_TABLE = "CREATE TABLE " + TABLE_UTILS + "("
				+ KEY_ID + " INTEGER PRIMARY KEY,"
				+ KEY_PLAYER_NAME + " TEXT,"
				+ KEY_FLAGS + " TEXT"
				+ ")";
		
		// The utils table is used as a single settings row by saveUtils and loadUtils.
		db.execSQL(CREATE_UTILS_TABLE);
	}
	
	/**
 	* Database upgrade - nothing to do for the current schema version
 	* @param SQLiteDatabase db
 	* @param int oldVersion
	* @param int newVersion
 	*/
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	/**
 	* Insert Maze into Database
 	* @param String name
 	* @param String description
 	* @param Coordinate top_left_coordinate
 	* @param Coordinate bottom_right_coordinate
 	* @param Coordinate player_coordinates
 	* @return long Unique Database to Link MazeTimes Table
 	*/
	public long insertMaze(String name, String desc, Coordinate topLeft, Coordinate bottomRight, Coordinate player_center) {
		//Get DB Writable
		SQLiteDatabase db = this.getWritableDatabase();
		
		//Get Timestamp
		Time time = new Time();
		time.setToNow();
		
		//Create Container To Insert
		ContentValues values = new ContentValues();
		// format2445 gives a basic timestamp such as 20240101T120000, which sorts as text in time
		// order. loadMazes relies on this when it orders by last_accessed.
		values.put(KEY_ACCESS_TIME, time.format2445());
		// The unique id joins the three coordinate save strings with the seed of the current Maze
		// instance, not a parameter. The Maze singleton must already hold this maze's seed.
		// getMazeID looks mazes up by this exact string.
		values.put(KEY_UNIQUE_ID, topLeft.toSaveString() + bottomRight.toSaveString() + player_center.toSaveString() + Long.toString(Maze.getInstance().getSeed()));
		values.put(KEY_NAME, name);
		values.put(KEY_DESCRIPTION, desc);
		values.put(KEY_COORDINATES_TL, topLeft.toSaveString());
		values.put(KEY_COORDINATES_BR, bottomRight.toSaveString());
		values.put(KEY_COORDINATES_PLAYER, player_center.toSaveString());
		values.put(KEY_SEED, Long.toString(Maze.getInstance().getSeed()));
		String flagsString = Utils.getFlags(";");
		values.put(KEY_FLAGS, flagsString);
		
		//Insert Information
		long mazesRow = db.insert(TABLE_MAZES, null, values);
		
		//Return Piece of Information Pertaining to this Insertion (Unique Row)
		return mazesRow;
	}
	
	/**
 	* Insert Time into Database
 	* @param long maze_row_id
 	* @param String current
 	* @param String player_name
 	* @param boolean normalizeCurrent
 	* @return long Unique Database to Link Top 5 Scoring Table
 	*/
	public long insertTime(long mazeID, String current, String playerName, boolean normalizeCurrent) {
		//Get Database
		SQLiteDatabase db = this.getWritableDatabase();
		
		// The time is kept as a string because the column is TEXT. Queries cast it to integer so
		// that "90" sorts after "100" numerically rather than as text.
		
		//If Normalized (Normalise Game Time to Seconds from Milliseconds)
		if (normalizeCurrent) {
			// Integer division truncates. For example, "12999" ms becomes "12". A non-numeric
			// string throws NumberFormatException.
			current = Long.toString(Long.parseLong(current) / 1000);
		}
		
		//Begin Values To Insert
		ContentValues values = new ContentValues();
		// The same values are used for the insert and for overwriting the slowest row, so a
		// replaced row takes the new time, maze and player.
		values.put(MAZE_ID, mazeID);
		values.put(KEY_TIME, current);
		values.put(KEY_PLAYER_NAME, playerName);
		
		//Grab Results Of Times
		long rowId = -1;
		
		// The row count for this player and maze decides between adding a row and replacing one.
		// This method keeps at most five rows per player per maze.
		Cursor c = db.query(TABLE_TIMES, null, "player_name=? AND maze_id=?", 
				new String[]{playerName, Long.toString(mazeID)}, null, null, null);
		
		if ( c != null ) {
			c.moveToFirst();
		}
		
		//Keep Track of Top 5 Scores
		if (c.getCount() < 5) {
			rowId = db.insert(TABLE_TIMES, null, values);
		} else {
			c.close();
			//Find the slowest stored time (compared numerically)
			c = db.query(TABLE_TIMES, null, "player_name=? AND maze_id=? ORDER BY CAST(time as integer) DESC LIMIT 1", 
					new String[]{playerName, Long.toString(mazeID)}, null, null, null);
			
			if ( c != null ) {
				c.moveToFirst();
			}
			
			// This is the id of the slowest stored time. It is returned whether or not the row is
			// then replaced.
			rowId = c.getInt(c.getColumnIndex(KEY_ID));
			// Only a strictly faster time replaces the slowest one. An equal time leaves the row
			// unchanged.
			if (c.getLong(c.getColumnIndex(KEY_TIME)) > Long.parseLong(current)) {
				db.update(TABLE_TIMES, values, "player_name =? AND id =?", new String[]{playerName, Long.toString(rowId)});
			}
		}
		
		// Returns the new row id, the slowest row's id once five are stored, or -1 if the insert
		// failed.
		c.close();
		return rowId;
	}
	
	/**
 	* Load All Times ( Top 5 Scores ) Into Local Variable For Faster Data Access
 	* @param long id
 	*/
	public void loadTime(long maze_row) {
		//Get Database
		SQLiteDatabase db = this.getReadableDatabase();
		
		//Request All Times for Maze ID Ordered by Time
		String selectQuery = "SELECT DISTINCT * FROM " + TABLE_TIMES + " WHERE " + MAZE_ID + " = " + maze_row + " ORDER BY CAST(time as integer) ASC";
		
		//Select Query With Data
		Cursor c = db.rawQuery(selectQuery, null);
		
		if ( c != null ) {
			c.moveToFirst();
		}
		
		// A new Times instance is requested when the current one holds another maze, or none (-1),
		// so one maze's times are never added to another's. Otherwise it receives the rows.
		Times time = Times.getInstance();
		if ( time.getMaze_id() != maze_row ) {
			time  = Times.newInstance();
		}
		time.setMaze_id(maze_row);
		
		//Any Data to Load?
		if (c.getCount() != 0) {
			//Yes - Iterate through and add elements
			do {
				// Rows arrive fastest first because of the ascending numeric order.
				String current = c.getString(c.getColumnIndex(KEY_TIME));
				String pName = c.getString(c.getColumnIndex(KEY_PLAYER_NAME));
				time.addTime(current, pName);
			} while (c.moveToNext());
		}
		c.close();
	}
	
	/**
 	* Grab Specific Value From MazesTable
 	* @param long id
 	* @param String column_name
 	* @return String Column Value
 	*/
	public String getMazeValue(long id, String column) {
		//Get Database
		SQLiteDatabase db = this.getReadableDatabase();
				
		//Request Specific Column Value of Maze
		String selectQuery = "SELECT  * FROM " + TABLE_MAZES + " WHERE " + KEY_ID + " = " + id;      
		        
		// column must be one of the mazes column names, and id must exist, because the first row
		// is read without checking the count.
		Cursor c = db.rawQuery(selectQuery, null);
		
		if ( c != null ) {
			c.moveToFirst();
		}
		
		//Get Specific Column
		String value = c.getString(c.getColumnIndex(column));
		c.close();
		return value;
		        
	}
	
	/**
 	* Grab Specific Maze with Unique ID ( Coordinates and Seed )
 	* @param String unique id
 	* @return int id
 	*/
	public int getMazeID(String uniqueID) {
		
		//Get Database
		SQLiteDatabase db = this.getReadableDatabase();
						
		//Request Maze with Unique Key
		Cursor c = db.query(TABLE_MAZES, null, KEY_UNIQUE_ID + " =?", new String[]{uniqueID}, null, null, null);
				
		// With several rows sharing the same unique id, the first one returned is used. -1 means
		// no match.
		if ( c != null ) {
			c.moveToFirst();
		}
				
		//Does Maze Exist in DB?
		if ( c.getCount() == 0 ) {
			//No - Return -1
			c.close();
			return -1;
		} else {
			//Yes - Return Row ID
			int id = c.getInt(c.getColumnIndex(KEY_ID));
			c.close();
			return id;
		}	    
	}
	
	/**
 	* Load All Maze(s) Into Local Variable For Faster Data Access
 	*/
	public void loadMazes() {
		//Get Database
		SQLiteDatabase db = this.getReadableDatabase();
		
		//Request All Mazes Ordered by Time Access
		String selectQuery = "SELECT * FROM " + TABLE_MAZES + " ORDER BY " + KEY_ACCESS_TIME + " DESC";      
        
		//Select Query - With Data
        Cursor c = db.rawQuery(selectQuery, null);
		
		if ( c != null ) {
			c.moveToFirst();
		}
		
		// When the list already holds entries, a new instance is requested, so this load does not
		// add to a previous one.
		MazesList mList = MazesList.getInstance();
		if ( mList.getMazesList().size() > 0 ) {
			mList  = MazesList.newInstance();
		}
		
        if (c.getCount() != 0) {
        	//Yes - Iterate through and add elements
        	do {
        		// The id is read as int and widened to long.
        		long id = c.getInt(c.getColumnIndex(KEY_ID));
        		String name = c.getString(c.getColumnIndex(KEY_NAME));
        		String description = c.getString(c.getColumnIndex(KEY_DESCRIPTION));
        		Log.i("MAZE", name + " " + description);
        		mList.addMaze(id,  name,  description);
        	} while (c.moveToNext());
        }
        c.close();
		
	}
	
	/**
 	* Update Maze Access Time - SQLite
 	* @parm long maze_id
 	*/
	public void updateAccessTime(long maze_row) {
		//Get Database
		SQLiteDatabase db = this.getReadableDatabase();
	        
		//Time Insert
		Time time = new Time();
		time.setToNow();
		
		//Create Update Object
		ContentValues values = new ContentValues();
		values.put(KEY_ACCESS_TIME, time.format2445());
		
		//Update Specified Maze
		db.update(TABLE_MAZES, values, KEY_ID + " =?", new String[]{Long.toString(maze_row)});
	}
	
	/**
 	* Update Player Name
 	* @param String oldName
 	* @param String newName
 	*/
	public void updatePlayerName(String oldName, String newName) {
		// Get Database
		SQLiteDatabase db = this.getReadableDatabase();
		
		// Create Update Object
		ContentValues values = new ContentValues();
		// Renames the player in every times row across all mazes. The utils table is not changed
		// here.
		values.put(KEY_PLAYER_NAME, newName);
		
		// Update Player Times
		db.update(TABLE_TIMES, values, KEY_PLAYER_NAME + " =?", new String[]{oldName});
		
	}
	
	/**
 	* Update Maze Text Values
 	* @param String name
 	* @param String description
 	* @param long id
 	* @return boolean true when no row was updated
 	*/
	public boolean updateMazeText(long mazeID, String newName, String description) {
		//Get Database
	    SQLiteDatabase db = this.getReadableDatabase();
		    
		//Create Update Object
		ContentValues values = new ContentValues();
		values.put(KEY_NAME, newName);
		values.put(KEY_DESCRIPTION, description);
		
		//Update Maze
		int result = db.update(TABLE_MAZES, values, KEY_ID + " =?", new String[]{Long.toString(mazeID)});
		
		//Work or No?
		return result == 0 ? true  : false;
	}
	
	/**
 	* Does time list contain current player name?
 	* @param String player_name
 	* @return boolean contains
 	*/
	public boolean timesContainPlayer(String player_name) {
		//Get Database
		SQLiteDatabase db = this.getReadableDatabase();
		
		//Does Player Exist in Times?
		Cursor c = db.query(TABLE_TIMES, null, KEY_PLAYER_NAME + " =?", new String[]{player_name}, null, null, null);
		
		if ( c != null ) {
			c.moveToFirst();
		}
		
		// Any stored time for this name counts, whatever the maze.
		int count = c.getCount();
		c.close();
		if (count > 0) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
 	* Delete Maze
 	* @param long maze_id
 	*/
	public void deleteMaze(long mazeID) {
		//Get Database
		SQLiteDatabase db = this.getReadableDatabase();
		
		//Remove From Mazes Table
		db.delete(TABLE_MAZES, KEY_ID + " = " +  mazeID, null);
		
		//Remove From Times Table
		db.delete(TABLE_TIMES, MAZE_ID + " = " +  mazeID, null);
		
	}
	
	/**
 	* Insert Utils Into Database	
 	*/
	public void saveUtils() {
		//Get Database
		SQLiteDatabase db = this.getReadableDatabase();
				
		//Create Insert Object
		ContentValues values = new ContentValues();
	    String flagsString = Utils.getFlags(";");
	    // The ";" separator must match the one loadUtils passes to Utils.loadFlags.
	    values.put(KEY_FLAGS, flagsString);
	    values.put(KEY_PLAYER_NAME, Utils.playerName);
	            
	    //Update All Rows - Should only affect one row
	    int result = db.update(TABLE_UTILS, values, null, null);
	            
	    //Does Row Exist - No Needs to be Created
	    if ( result == 0 ) {
	    	//Insert Row
	        db.insert(TABLE_UTILS, null, values);
	    }	
	}
	
	/**
 	* Load Utils From Database
 	*/
	public void loadUtils() {
		//Get Database
		SQLiteDatabase db = this.getReadableDatabase();
			
		//Request All Utils Table Row Data
	    String selectQuery = "SELECT * FROM " + TABLE_UTILS;      
			        
		Cursor c = db.rawQuery(selectQuery, null);
		    
		if ( c != null ) {
			c.moveToFirst();
		}
		    
		//Will only be one row
		if ( c.getCount() != 0 ) {
			//Load Values
			String flags = c.getString(c.getColumnIndex(KEY_FLAGS));
			// Only the first row is read.
			String playerName = c.getString(c.getColumnIndex(KEY_PLAYER_NAME));
			
			//Enable Enabled Components and Set Player Name
		    Utils.loadFlags(flags, ";");
		    Utils.playerName = playerName;
		}
		c.close();
	}
	
	/**
 	* Close Database and Leave Lock Protection
 	*/
	public void closeDB() {
		// Get Database
		SQLiteDatabase db = this.getReadableDatabase();
		
		// getReadableDatabase opens the database if needed, so this call can open it only to close
		// it again.
		if ( db != null && db.isOpen() ) {
			db.close();
		}
	}

}
