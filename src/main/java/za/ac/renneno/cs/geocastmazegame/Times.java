/*
 * Holds process-wide timing state through a lazily created singleton. It keeps the id of the
 * stored maze (-1 until saved), the start and end of the current run on whatever clock the caller
 * uses, and a list of name and time records for display. newInstance replaces the shared instance,
 * discarding all of this.
 */
package za.ac.renneno.cs.geocastmazegame;

import java.util.ArrayList;

public class Times {
	
	public static class Time implements Comparable<Time>{
		private String time;
		private String name;
		
		public Time(String time, String name){
			this.time = time;
			this.name = name;
		}
		
		public String getName(){ return name; }
		public String getTime(){ return time; }

		@Override
		public int compareTo(Time another) {
			// Sorts faster (smaller) times first. Both strings must parse as long or a
			// NumberFormatException is thrown.
			return (int) (Long.parseLong(this.time) - Long.parseLong(another.time));
		}
		
		public String toString(){
			// Joins name and time with a semicolon; for example, name A and time 42 give A;42.
			return name + ";" + time;
		}
	}
	
	private static Times instance;
	
	private ArrayList<Time> times;
	private long maze_id;
	
	private long startTime;
	private long endTime;
	private long elapsedTime;
	
	private Times() {
		// -1 marks a maze that has no database id yet.
		maze_id = -1;
		times = new ArrayList<Time>();
		startTime = 0;
		endTime = 0;
	}
	
	private Times(int maze_id){
		this.maze_id = maze_id;
	}
	
	public static Times getInstance(){
        if(instance == null) {
            instance = new Times();
        }
        return instance;
    }
	
	public static Times newInstance(){
		instance = new Times();
		return instance;
	}
	
	public void setMaze_id(long id){
		maze_id = id;
	} 
	
	public long getMaze_id(){
		return maze_id;
	}
	
	public void addTime(Time time){
		times.add(time);
	}
	
	public void addTime(String time, String name){
		Time newTime = new Time(time, name);
		addTime(newTime);
	}
	
	/**
	 * Copies the list into a new array, so later additions are not seen by holders of the array;
	 * the Time objects themselves are shared.
	 */
	public Time[] getTimesArray(){
		Time[] ret = new Time[times.size()];
		for (int i = 0; i < times.size(); i++){
			ret[i] = times.get(i);
		}		
		return ret;
	}
	
	/**
	 * Returns the live list, so a caller's changes alter the singleton's records.
	 */
	public ArrayList<Time> getTimesList(){ return this.times; }
	
	public void setStartTime(long time){ startTime = time; }
	public long setEndTime(long time){ 
		endTime = time;
		
		// Elapsed time is derived at the moment the end is recorded, using the start already set.
		elapsedTime = endTime - startTime;
		return elapsedTime;
	}
	/**
	 * Gives the running duration against a caller-supplied current time, which must be on the same
	 * clock as the start.
	 */
	public long getElapsedTime(long current){ return current - startTime; }
	
	public long getTimeTaken(){ 
		// Throws when the end precedes the start. For example, a start of 5000 with the end still
		// at its initial 0 throws; with both at 0 it returns 0.
		if (endTime < startTime) throw new ArithmeticException("End time is before start time!");
		return endTime - startTime; 
	}
	
	/**
	 * The comparison is strict, so with both times at their initial 0 the run counts as not
	 * finished.
	 */
	public boolean getFinished(){ return endTime > startTime; }
	
	public void setElapsedTime(long time){ this.elapsedTime = time; }
	
	public long getElapsedTime(){ return elapsedTime; }
	
	public long getStartTime(){ return startTime; }
	public long getEndTime(){ return endTime; }
}
