/*
 * Lists the recorded times held by the Times singleton in a ListView, with each row using the
 * platform two-line item layout. The adapter receives an array copied from Times at creation, so
 * it shows only the times present when the activity started. Each row shows the time as hours,
 * minutes and seconds, plus the player name in red for names starting with an underscore.
 */
package za.ac.renneno.cs.geocastmazegame;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class TimingsList extends Activity {
	TimingsListAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_timings_list);
		adapter = new TimingsListAdapter(getApplicationContext(), 
        		android.R.layout.simple_list_item_2,
				Times.getInstance().getTimesArray(), getLayoutInflater());
		ListView v = (ListView) this.findViewById(R.id.timingsItemListView);
		v.setAdapter(adapter);
	}
	
	/**
	 * Caches a row's two TextViews in its tag, so recycled rows skip the findViewById lookups.
	 */
	static class TimeHolder {
		public TextView txtTime;
		public TextView txtPlayer;
	}

	private class TimingsListAdapter extends ArrayAdapter<Times.Time> {
	    private int layoutResourceId;    
	    private Times.Time[] data = null;	
	    public TimingsListAdapter(Context ctx, int layoutResourceId, Times.Time[] arrayList,
	            LayoutInflater lay) {
	        super(ctx, layoutResourceId, arrayList);
	        this.layoutResourceId = layoutResourceId;	        
	        this.data = arrayList;
	    }
	    
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        View row = convertView;
	        TimeHolder holder = null;
	        
	        // Only new rows are inflated; a recycled convertView reuses the holder stored in its
	        // tag.
	        if (row == null) {
	            LayoutInflater inflater = TimingsList.this.getLayoutInflater();
	            row = inflater.inflate(layoutResourceId, parent, false);
	            holder = new TimeHolder();	            
	            holder.txtTime = (TextView) row.findViewById(android.R.id.text1);
	            holder.txtPlayer = (TextView) row.findViewById(android.R.id.text2);
	            
	            row.setTag(holder);
	        } else {
	            holder = (TimeHolder) row.getTag();
	        }
	        
	        Times.Time item = data[position];
	        // The time string must parse as a long, or a NumberFormatException is thrown.
	        Long time = Long.parseLong(item.getTime());
	        
	        // The value is split as a number of seconds: 3725 gives 1 hour, 2 minutes and 5
	        // seconds, shown as 1:2:5. Parts are not zero-padded, so 125 shows as "  2:5", with
	        // leading spaces when under an hour.
	        int hours = (int)(time/3600);
	        time-= hours*3600;
	        int minutes = (int)(time/60);
	        time-= minutes*60;
	        int seconds = (int) (time%60);
	        
	        if (hours>0) holder.txtTime.setText(hours + ":" + minutes + ":" + seconds);
	        else    	 holder.txtTime.setText("  " + minutes + ":" + seconds);
	        
	        // A leading underscore marks a name to show in red without the underscore. Any other
	        // name leaves the player line empty, which is set explicitly because the row may be a
	        // recycled one.
	        if (item.getName().startsWith("_")) {
	        	holder.txtPlayer.setTextColor(Color.RED);
	        	holder.txtPlayer.setText(item.getName().substring(1));
	        } else {
	        	holder.txtPlayer.setTextColor(Color.BLACK);
	        	holder.txtPlayer.setText("");
	        }
	        
	        return row;
	    }
	}
}
