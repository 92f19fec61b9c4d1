package za.ac.renneno.cs.geocastmazegame;

import android.content.Context;

import org.osmdroid.views.overlay.PathOverlay;

/**
 * The path overlay that draws one maze rectangle; its Paint's style makes it filled or outlined.
 */
public class PathOverlayMaze extends PathOverlay {

	public PathOverlayMaze(int colour, Context ctx) {
		super(colour, ctx);
	}
}
