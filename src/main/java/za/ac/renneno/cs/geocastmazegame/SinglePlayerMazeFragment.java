/*
 * Shows the single-player map. Once the host activity exists, it configures the osmdroid MapView
 * and binds the overlay manager and location overlay singletons to it. It then centres on the
 * coordinate given by setTopLeft and draws the maze followed by its cover. redraw repeats that
 * drawing after dropping temporary overlays, while the location overlay stays registered as a
 * permanent one.
 */
package za.ac.renneno.cs.geocastmazegame;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;

public class SinglePlayerMazeFragment extends Fragment {

	public MyMazeLocationOverlay mMyLocationOverlay;
	public OverlayManagerManager myOverlayManager;
	/**
	 * This is a default Coordinate until the activity calls setTopLeft; the map centre is read
	 * from it in onActivityCreated.
	 */
	private Coordinate topLeft = new Coordinate();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		//inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_singleplayermaze, container, false);	        
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		MapView mapView = (MapView) this.getActivity().findViewById(R.id.singleplayermap);		
		mapView.setTileSource(TileSourceFactory.MAPQUESTOSM);
		mapView.setFilterTouchesWhenObscured(false); //to allow touches under translucent objects
	    mapView.setHapticFeedbackEnabled(false);
		mapView.setBuiltInZoomControls(true);
		mapView.setMultiTouchControls(true);
		mapView.setMaxZoomLevel(20);
		mapView.getController().setZoom(18);
		
		/*
		 * Initialise objects for the map
		 */
		myOverlayManager = OverlayManagerManager.getInstance(mapView.getOverlayManager());
		// getInstance can return a manager bound to an earlier map view, so it is pointed at this
		// map's manager explicitly.
		myOverlayManager.setNewManager(mapView.getOverlayManager());
		// A fresh start creates a new location overlay. After recreation the existing instance is
		// fetched, so the state the activity restores into it is kept.
		if (savedInstanceState == null){
	        mMyLocationOverlay = MyMazeLocationOverlay.createInstance(this.getActivity(), mapView, myOverlayManager);
		} else {
	        mMyLocationOverlay = MyMazeLocationOverlay.getInstance(this.getActivity(), mapView, myOverlayManager);
		}
        // A minimum distance of 0 and a minimum time of 1 ask for location updates as often as the
        // provider gives them.
        mMyLocationOverlay.setLocationUpdateMinDistance(0);
        mMyLocationOverlay.setLocationUpdateMinTime(1);
        /*
		 * Initiate MyLocationOverlay
		 */
		mapView.getController().setCenter( new GeoPoint(topLeft.getLatitude(), topLeft.getLongitude()));
		mMyLocationOverlay.enableMyLocation();
		mMyLocationOverlay.enableFollowLocation();
		// Registered as permanent so that removeAllTemporary in redraw leaves it in place.
		myOverlayManager.addNewPermanent("myLocation", mMyLocationOverlay);
		
		Maze.getInstance().drawMaze(mapView, myOverlayManager,true);
		Maze.getInstance().coverMaze(mapView, myOverlayManager);
	}
	
	/*
	 * Redraw onto the map
	 */
	public void redraw(){
		// Does nothing until onActivityCreated has set the manager.
		if (myOverlayManager != null){
			MapView mapView = (MapView) this.getActivity().findViewById(R.id.singleplayermap);
			// Temporary overlays are cleared before drawing again, so repeated redraws do not
			// stack copies of the maze.
			myOverlayManager.removeAllTemporary();
			Maze.getInstance().drawMaze(mapView, myOverlayManager,true);
			Maze.getInstance().coverMaze(mapView, myOverlayManager);
		}
	}
	public void setTopLeft(Coordinate topLeft){
		this.topLeft=topLeft;
	}
}
