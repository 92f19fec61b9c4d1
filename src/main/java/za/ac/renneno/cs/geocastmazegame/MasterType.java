package za.ac.renneno.cs.geocastmazegame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.View;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;

/**
 * MasterType.java
 * This class handles the 'master type'. The Master Type Block is used for the Key / Items in the game.
 * The masterType acts as an abstracted object template which can be reused.
 */
public class MasterType extends Block {
	
	//Serialize Object Boot Class File
	private static final long serialVersionUID = 4191375064554474602L;
	
	//UnChange Variables Shared with Child. Derived Versions of this Class File
	private String name = "", key = "", description;
	/**
	 * keyCode starts at -1. MazeEvaluator uses it as an index into five-slot arrays, so keys and
	 * doors it evaluates need codes 0 to 4.
	 */
	private int image = 0, colour = 0, keyCode = -1;
	private TYPES type = TYPES.NONE;
	private Block mazeBlock = new Block();
	
	//Overlay for map View
	private boolean drawing = true;
	
	/**
 	* Block TYPES
 	*/
	public static enum TYPES {
		ITEM, OBJECT, NONE
	};
	
	//Getters and Setters
	public MasterType setName(String value) {
		this.name = value;
		return this;
	}
	
	public MasterType setKey(String value) {
		this.key = value;
		return this;
	}
	
	public MasterType setDescription(String value) {
		this.description = value;
		return this;
	}
	
	public MasterType setImage(int value) {
		this.image = value;
		return this;
	}
	
	public MasterType setColour(int value) {
		this.colour = value;
		return this;
	}
	
	public MasterType setType(TYPES value) {
		this.type = value;
		return this;
	}
	
	public MasterType setMazeBlock(Block b) {
		this.mazeBlock = b;
		return this;
	}
	
	public MasterType setDrawing(Boolean drawing) {
		this.drawing = drawing;
		return this;
	}
	
	public String getName() {
		// Drops the last character of the stored name. An empty name throws
		// StringIndexOutOfBoundsException. getFullName returns the name unchanged.
		return name.substring(0, name.length() - 1);
	}
	
	public String getFullName() {
		return name;
	}
	
	public String getDescription() {
		return description;
	}
	
	public String getKey() {
		return key;
	}
	
	public int getImage() {
		return image;
	}
	
	public int getColour() {
		return colour;
	}
	
	public TYPES getMasterType() {
		return type;
	}

	public Block getMazeBlock() {
		return mazeBlock;
	}
	
	public void stopDrawing() {
		drawing = false;
	}
	
	/**
 	* Draws image icon to map location
 	* @param View view
 	* @param OverlayManagerManager delegate
 	* @param Coordinate c
 	*/
	public void draw(View v, OverlayManagerManager delegate, Coordinate c) {
		// The full name is the overlay key. Removing it first replaces any earlier icon, and with
		// drawing off the icon is only removed.
		delegate.remove(name);
		if ( drawing ) {
			delegate.addNewTemporary(name, new myOverlay(v.getContext(), c));
		}
	}
	
	/**
 	* Private Overlay Used By OverlayManagerManager
 	*/
	private class myOverlay extends Overlay {

		Coordinate pos;
		
		public myOverlay(Context ctx, Coordinate Pos) {
			super(ctx);
			pos = Pos;
		}

		@Override
		protected void draw(Canvas canv, MapView map, boolean shadow) {
			// Drawing only in the non-shadow pass paints the icon once per frame.
			if ( !shadow ) {
				Bitmap obj = BitmapFactory.decodeResource(map.getResources(), image);
				if ( pos != null && obj != null ) {
					
					MapView.Projection pj = map.getProjection();
					Point screenCords = pj.toMapPixels(new GeoPoint(pos.getLatitude(), pos.getLongitude()), null);
					
					Maze m = Maze.getInstance();
					Point realScale = pj.toMapPixels(new GeoPoint(m.PASSAGEWIDTH, m.PASSAGEWIDTH), null);
					
					Matrix m1 = new Matrix();
					// The order matters: scale the bitmap to the passage size, rotate it 180
					// degrees about the centre of that scaled size, then move it to the screen
					// point. Rotating after the move would turn it about the wrong point.
					m1.postScale( realScale.x * 1.0f / obj.getWidth(),  realScale.y * 1.0f / obj.getHeight());
					m1.postRotate( 180,  realScale.x / 2, realScale.y / 2);
					m1.postTranslate( screenCords.x, screenCords.y);
					
					// Each pixel's RGB is multiplied by colour. The add term has zero RGB, so the
					// effect is a tint.
					ColorFilter filter = new LightingColorFilter(colour, 0xff000000);
					Paint myPaint = new Paint();
					myPaint.setColorFilter(filter);
						
					canv.drawBitmap(obj, m1, myPaint);
				}
			}
		}

	}
	
	@Override
	public String toString() {
		return "MasterType: " + name + " (" + key + ") " +  description + " at " + getMazeRow() + ", " + getMazeCol();
	}
	
	public String toShortString() {
		return "MasterType: " + name + " at " + getMazeRow() + ", " + getMazeCol();
	}
	
	//Keys Code
	public int getKeyCode() {
		return keyCode;
	}
	
	public MasterType setKeyCode(int keyCode) {
		this.keyCode = keyCode;
		return this;
	}
	
}
