/*
 * Turns location fixes into moves through a block maze and draws the player marker.
 * onLocationChanged filters each fix, maps it to a maze block and passes the previous and new
 * block to locationChanged, which walks a multi-block jump one step at a time through
 * updateLocation. updateLocation applies the game rules and returns a pair: whether the move was
 * refused, and the block the player now holds. The FLAGS array holds the state these steps share:
 * whether the real fix is being followed, whether play has started, and whether the next refused
 * move may vibrate. draw uses the stored fixes to place a green arrow while following, or a red
 * arrow plus a grey marker pinned to the held block when not.
 */
package za.ac.renneno.cs.geocastmazegame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.os.Vibrator;
import android.util.Log;
import android.widget.Toast;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.MyLocationOverlay;

/**
 * Draws a marker on the map to show the current user position, with bearing indicator,
 * and moves the player through the maze as the location changes.
 * See also {@link #draw} to understand the position marker appearance and behaviour.
 */


public class MyMazeLocationOverlay extends MyLocationOverlay {
    /**
     * One overlay is shared; the static factories below return or replace it.
     */
    private static MyMazeLocationOverlay instance = null;
    /**
     * Indexes into FLAGS, not bit masks.
     */
    public final int FOLLOWING = 0, PLAYING = 1, VIBRATE = 2;
    /**
     * Where the grey marker is drawn: the real fix while following, the centre of the held block
     * otherwise, or null when no block is held.
     */
    private Location playerCurrentPosition;
    /**
     * Latest accepted fix; lastLocation is the one before it, and draw uses the pair for the
     * bearing.
     */
    private Location actualCurrentPosition;
    private Location lastLocation;
    /**
     * The block the player is held on, against which each new fix is measured.
     */
    private Block prevBlock;
    private MapView mapView;
    private OverlayManagerManager myOverlayManager;
    private Context ctx;
    private Vibrator vibrator;
    /**
     * Starts following with vibration armed but not playing; play begins only when a fix lands on
     * the maze start block.
     */
    private boolean FLAGS[] = { true, false, true }; //following, playing, vibrate
    private int numLargeMoves = 0;
    /**
     * Set when a fix is more than 75 m from the last accepted one; the next such fix is accepted
     * and clears it.
     */
    private boolean largeJump = false;

    private MyMazeLocationOverlay(Context mCtx, MapView mapView) {
        super(mCtx, mapView);
        vibrator = (Vibrator) mCtx.getSystemService(Context.VIBRATOR_SERVICE);
    }

    public static MyMazeLocationOverlay getInstance() throws MazeViewAttributesNotSet {
        if (instance == null) {
            throw new MazeViewAttributesNotSet("Instance not created yet");
        }
        return instance;
    }

    /**
     * The arguments are used only on the first call; later calls return the existing overlay, even
     * for a different view.
     */
    public static MyMazeLocationOverlay getInstance(Context mCtx, MapView mapView, OverlayManagerManager myOverlayManager) {
        if (instance == null) {
            instance = createInstance(mCtx, mapView, myOverlayManager);
        }
        return instance;
    }

    /**
     * The new overlay gets this one's context and map view but no overlay manager, flags or
     * positions; draw fetches the manager lazily.
     */
    public MyMazeLocationOverlay createInstance() {
        instance = new MyMazeLocationOverlay(this.ctx, this.mapView);
        return instance;
    }

    /**
     * Always replaces the shared overlay, dropping the old one's flags and positions.
     */
    public static MyMazeLocationOverlay createInstance(Context mCtx, MapView mapView, OverlayManagerManager myOverlayManager) {
        instance = new MyMazeLocationOverlay(mCtx, mapView);
        instance.setViewAttributes(mCtx, mapView, myOverlayManager);
        return instance;
    }

    public void setViewAttributes(Context mCtx, MapView mapView, OverlayManagerManager myOverlayManager) {
        this.myOverlayManager = myOverlayManager;
        this.ctx = mCtx;
        this.mapView = mapView;
    }

    public void setViewAttributes(MapView mapView, OverlayManagerManager myOverlayManager) {
        this.myOverlayManager = myOverlayManager;
        this.mapView = mapView;
    }

    /**
     * Releases the view when the game is left; the overlay stops taking fixes, which it could no
     * longer show.
     */
    public void clearViewAttributes() {
        disableMyLocation();
        this.myOverlayManager = null;
        this.ctx = null;
        this.mapView = null;
    }

    /**
     * Order is player, actual, last; setLoc reads the same order.
     */
    public Location[] getLoc() {
        Location[] arr = {playerCurrentPosition, actualCurrentPosition, lastLocation};
        return arr;
    }

    /**
     * When playing, the restored actual fix is replayed. It is 0 m from itself, so it passes the
     * jump filter, and the replay overwrites the restored lastLocation with it, so draw shows the
     * round marker.
     */
    public void setLoc(Location[] locs) {
        this.playerCurrentPosition = locs[0];
        this.actualCurrentPosition = locs[1];
        this.lastLocation = locs[2];
        if (FLAGS[PLAYING])
            onLocationChanged(actualCurrentPosition);
    }


    public void setFlags(boolean[] newStates) {
        FLAGS[FOLLOWING] = newStates[FOLLOWING];
        FLAGS[PLAYING] = newStates[PLAYING];
        FLAGS[VIBRATE] = newStates[VIBRATE];
    }

    /**
     * Returns the live array, so the caller's writes change the overlay's state.
     */
    public boolean[] getFlags() {
        return FLAGS;
    }

    /**
     * Applies one block move. The first value is true when the move is refused; the second is the
     * block to hold next, where null means none. For example, a wall gives (true, prevBlock).
     */
    private Utils.pair<Boolean, Block> updateLocation(Block prevBlock, Block currLoc) {
        if (currLoc == null)
            return new Utils.pair<>(false, null);
        Maze maze = Maze.getInstance();
        // Before play, only a fix on the start block counts: it starts the game, reveals around
        // the start and returns the start as the held block. Any other block gives (false, null).
        if (!FLAGS[PLAYING]) {
            if (currLoc.equals(maze.getStart())) {
                FLAGS[PLAYING] = true;
                if (ctx != null)
                    ((SinglePlayerGameActivity) ctx).mazeStarted();
                if (myOverlayManager == null) {
                    myOverlayManager = OverlayManagerManager.getInstance(mapView.getOverlayManager());
                }
                maze.uncoverAround(myOverlayManager, mapView, maze.getStart().getMazeRow(), maze.getStart().getMazeCol());
                return new Utils.pair<>(false, maze.getStart());

            }
            return new Utils.pair<>(false, null);
        }
        int rw = currLoc.getMazeRow(), col = currLoc.getMazeCol();
        Toast toast;
        Utils.pair<Boolean, Block> result;
        // While stopped, stepping back onto the held block resumes following and rearms vibration,
        // with no further checks.
        if (!FLAGS[FOLLOWING] && prevBlock != null) {
            if (currLoc.equalsMazeBlock(prevBlock)) {
                FLAGS[FOLLOWING] = true;
                FLAGS[VIBRATE]= true;
                return new Utils.pair<>(false,currLoc);
            }
        }
        // While stopped, any other block is refused and the held block kept.
        if (!FLAGS[FOLLOWING]) //not following
            return new Utils.pair<>(true, prevBlock);

        // Being on the start block while holding the item named "Treasure" ends the game, once:
        // later fixes there keep the end time. This is checked before the block type.
        ItemList itemList = ItemList.getInstance();

        //check victory first
        if (currLoc.equals(maze.getStart()) && itemList.checkForItem("Treasure") && !Times.getInstance().getFinished()) {
            ((SinglePlayerGameActivity) ctx).mazeFinished();
            toast = Toast.makeText(ctx, "YOU WON!", Toast.LENGTH_LONG);
            toast.show();
            return new Utils.pair<>(false, currLoc); //accept as finished

        } else {
            // Vibrates only if armed, then disarms; arming happens again only on resuming above or
            // through setFlags.
            if (currLoc.getType() == Block.BlockTypes.WALL) {
                if (FLAGS[VIBRATE]) {
                    vibrator.vibrate(100);   //block is wall...
                    FLAGS[VIBRATE] = false;
                }

                FLAGS[FOLLOWING] = false;
                result = new Utils.pair<>(true, prevBlock);
            } else if (currLoc.getType() == Block.BlockTypes.OBJECT) {
                // An object opens when the player holds the item named by its key. Its cover and
                // object overlay are removed, and the player moves onto it.
                if (itemList.checkForItem(((MasterType) currLoc).getKey())) {
                    currLoc.setCovered(0);
                    // Covering overlays are keyed "MAZE" + row + "_" + col; the separator keeps
                    // row 1 col 11 apart from row 11 col 1. Lookups must build the same string.
                    myOverlayManager.remove("MAZE" + currLoc.getMazeRow() + "_" + currLoc.getMazeCol());
                    maze.uncoverAround(myOverlayManager, mapView, rw, col);
                    ((MasterType) currLoc).stopDrawing();
                    myOverlayManager.remove(((MasterType) currLoc).getFullName());
                    mapView.invalidate();
                    return new Utils.pair<>(false, currLoc);
                }
                // Without the key the object is still uncovered so it shows, but the move is
                // refused and following stops.
                if (FLAGS[VIBRATE]) {
                    vibrator.vibrate(100);   //blocked by an object without its key
                    FLAGS[VIBRATE] = false;
                }
                currLoc.setCovered(0);
                myOverlayManager.remove("MAZE" + currLoc.getMazeRow() + "_" + currLoc.getMazeCol());
                FLAGS[FOLLOWING] = false;
                result = new Utils.pair<>(true, prevBlock);
            } else {
                // Any other block type is walkable: it is uncovered with its neighbours and
                // accepted.
                currLoc.setCovered(0);
                myOverlayManager.remove("MAZE" + currLoc.getMazeRow() + "_" + currLoc.getMazeCol());
                maze.uncoverAround(myOverlayManager, mapView, rw, col);
                result = new Utils.pair<>(false, currLoc);
            }
        }
        return result;

    }


    public void setCtx(Context ctx) {
        this.ctx = ctx;
    }

    /**
     * Splits a move into single-block steps. When not playing, dist stays 0 and the pair goes
     * straight to updateLocation. While playing, prevBlock must be non-null; onLocationChanged
     * seeds it.
     */
    private Utils.pair<Boolean, Block> locationChanged(Block prevBlock, Block currBlock) {
        Utils.pair<Boolean, Block> result = null;

        if (currBlock==null)
            return new Utils.pair<>(false, currBlock);

        int dist = 0;
        if (currBlock != null && FLAGS[PLAYING])
        dist = prevBlock.manhattenDistTo(currBlock);
        // Returns before the pickup flag is reset, so standing still keeps an item pickable.
        if (dist == 0) {
            return updateLocation(prevBlock,currBlock);
        }
        ItemList itemList = ItemList.getInstance();
        // Cleared on every real move and set again below only if the move ends on an item.
        itemList.setPlayerCanPickup(false);

        // For a longer jump, each block on the way goes through the rules. The walk stops at the
        // first refused step, leaving the player on the last accepted block.
        if (dist != 1) { //reroute, check sequentially finish and update results
            Block currentLocation = prevBlock, nextLocation = currBlock;
            int rowIncrement = Integer.signum(nextLocation.getMazeRow() - currentLocation.getMazeRow());
            int colIncrement = Integer.signum(nextLocation.getMazeCol() - currentLocation.getMazeCol());

            int rowdist = Math.abs(nextLocation.getMazeRow() - currentLocation.getMazeRow()),
                    coldist = Math.abs(nextLocation.getMazeCol() - currentLocation.getMazeCol());
            Maze maze = Maze.getInstance();


            while (!currentLocation.equals(nextLocation)) {
                if (rowdist > 0) {
                    if (coldist > 0) {
                        // This reduces to rowIncrement + colIncrement < 0, so while both distances
                        // remain, a row step comes first only when row and column both decrease.
                        // Otherwise columns go first: from (2,2) to (4,5) the steps are (2,3),
                        // (2,4), (2,5), (3,5), (4,5).
                        if (rowdist + rowIncrement - coldist < rowdist - (coldist + colIncrement)) {
                            currentLocation = maze.getMaze()[prevBlock.getMazeRow() + rowIncrement][prevBlock.getMazeCol()];
                            rowdist--;
                        } else {
                            currentLocation = maze.getMaze()[prevBlock.getMazeRow()][prevBlock.getMazeCol() + colIncrement];
                            coldist--;
                        }
                    } else {
                        currentLocation = maze.getMaze()[prevBlock.getMazeRow() + rowIncrement][prevBlock.getMazeCol()];
                        rowdist--;
                    }
                } else {
                    currentLocation = maze.getMaze()[prevBlock.getMazeRow()][prevBlock.getMazeCol() + colIncrement];
                    coldist--;
                }
                result = updateLocation(prevBlock, currentLocation);
                // The next step starts from the block just tried; currentLocation becomes the
                // accepted block, and the loop ends when it equals the target.
                prevBlock = currentLocation;
                currentLocation = result.getSecond();
                if (result.getFirst()) {
                    //blocked on the way: stop following
                    FLAGS[FOLLOWING] = false;
                    return result;
                }
            }
        } else { //else we disregard the problem and send current and last as the same = the block moved to.
            result = updateLocation(prevBlock, currBlock);
        }
        // A final block of type ITEM whose master type is ITEM becomes the item the pickup button
        // offers.
        if (result == null) {
            Log.e("MAZE", "null result on multiple moves");
        }
        else if(result.getSecond() != null && result.getSecond().getType() == Block.BlockTypes.ITEM && ((MasterType)result.getSecond()).getMasterType() == MasterType.TYPES.ITEM){
            //if there is an item nearby set it as pickup-able
            itemList.setPlayerCanPickup(true);
            itemList.setPlayerCanPickupItem((MasterType)result.getSecond());
        }
        return result;

    }

    @Override
    public void onLocationChanged(Location location) {
        if (location == null) {
            return;
        } else {
            // super runs first, so the base overlay takes even fixes that are dropped below.
            super.onLocationChanged(location);
            Maze maze = Maze.getInstance();
            // Fixes that arrive before the maze is built are ignored here.
            if (maze.getMaze() == null) //if we still haven't initialized our internal structures
                return;
            Utils.pair<Boolean, Block> result = null;
            // distanceTo is in metres. For example, after fix A, a fix B 100 m away is dropped. A
            // fix C 100 m from A is then accepted, since A is still the reference.
            if (actualCurrentPosition != null) {
                //skip the first large jump, accept it if it happens again
                if (actualCurrentPosition.distanceTo(location) > 75) {
                    if (!largeJump) {
                        largeJump = true;
                        return;
                    } else {
                        largeJump = false;
                    }
                }
            }
            lastLocation = actualCurrentPosition;
            actualCurrentPosition = location;

            // A fix off the maze grid is mapped to the nearest block from getClosestBlock.
            Block currBlock = maze.get(Utils.locToCoordinate(location));


            if (currBlock == null){
                //not within block group, grab closest block
                currBlock = maze.getClosestBlock(Utils.locToCoordinate(location));

            }
            // The first fix seeds the held block, so its move has distance 0.
            if(prevBlock == null)
                prevBlock = currBlock;
            result = locationChanged(prevBlock, currBlock);
            if (FLAGS[FOLLOWING]) {
                playerCurrentPosition = actualCurrentPosition;

            } else if (result != null && result.getSecond() != null) {

                // A copy of the fix, so that pinning it leaves the stored real fixes as they are.
                playerCurrentPosition = new Location(actualCurrentPosition);
                // Offsets the held block's position by half its width in latitude and half its
                // height in longitude, then divides by 1E6 to get the degrees Location takes.
                playerCurrentPosition.setLatitude((result.getSecond().getPosition().getLatitude()+result.getSecond().getWidth()/2.0)/1E6);
                playerCurrentPosition.setLongitude((result.getSecond().getPosition().getLongitude()+result.getSecond().getHeight()/2.0)/1E6);
            } else {
                // With no held block, draw shows only the arrow.
                playerCurrentPosition = null;
            }
            // The held block returned by the rules, null included, becomes the reference for the
            // next fix.
            if (result!=null)
            prevBlock= result.getSecond();

        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void draw(final Canvas canvas, final MapView mapView, final boolean shadow) {
        if (mapView == null) {
            return;
        }
        // Fetches the shared manager lazily, for overlays built without one.
        if(myOverlayManager == null) {
            myOverlayManager = OverlayManagerManager.getInstance(mapView.getOverlayManager());
        }

        Bitmap arrow = BitmapFactory.decodeResource(mapView.getResources(),R.drawable.arrow);
        Bitmap circle = BitmapFactory.decodeResource(mapView.getResources(),R.drawable.player);
        MapView.Projection pj = mapView.getProjection();
        if (actualCurrentPosition!=null) {
            //logic for computing bearing
            double bearing = 0;
            // Bearing in degrees from the longitude change (x) and the latitude change (y). For
            // example, +1, +1 gives atan(1) = 45, plus 360 = 405, the same turn as 45; -1, +1
            // gives -45 + 180 = 135. No movement gives NaN.
            if (lastLocation != null) {
                double deltaX = actualCurrentPosition.getLongitude() - lastLocation.getLongitude();
                double deltaY = actualCurrentPosition.getLatitude() - lastLocation.getLatitude();
                if (deltaX == 0 && deltaY == 0) {
                    bearing = Double.NaN;
                } else if (deltaX == 0) {
                    bearing = deltaY>0 ? 90:270;
                } else if (deltaY == 0) {
                    bearing = deltaX>0? 0:180;
                } else {
                    bearing = Math.toDegrees(Math.atan((actualCurrentPosition.getLatitude() - lastLocation.getLatitude()) / (actualCurrentPosition.getLongitude() - lastLocation.getLongitude())));
                    bearing += deltaX<0? 180 : 360;
                }
            }
            // With no direction, the round player bitmap is drawn unrotated in place of the arrow.
            if (Double.isNaN(bearing)) {
                bearing = 0;
                arrow = circle;
            }

            GeoPoint in = new GeoPoint(actualCurrentPosition);
            Point point = pj.toMapPixels(in, null);
            Maze maze = Maze.getInstance();
            Point blockDimensions = pj.toMapPixels(new GeoPoint(maze.PASSAGEWIDTH, maze.PASSAGEWIDTH), null);
            Point blockMidPoint = pj.toMapPixels(new GeoPoint(15, 10), null);

            Matrix rotate = new Matrix();
            rotate.postRotate((float) bearing, arrow.getWidth() / 2f, arrow.getHeight() / 2f);
            // Each post step acts on the already transformed image. The bitmap is rotated about
            // its centre, then scaled to half the pixel size of PASSAGEWIDTH, then shifted to the
            // fix less a fixed offset.
            rotate.postScale(blockDimensions.x * 0.5f / arrow.getWidth(), blockDimensions.y * 0.5f / arrow.getHeight());
            rotate.postTranslate(point.x - blockMidPoint.x, point.y - blockMidPoint.y);
            Paint paint = new Paint();
            if (FLAGS[FOLLOWING]) {
                // LightingColorFilter multiplies by the first colour and adds the second, so green
                // keeps only the bitmap's green channel.
                ColorFilter filter = new LightingColorFilter(Color.GREEN, Color.BLACK);
                paint.setColorFilter(filter);
                canvas.drawBitmap(arrow, rotate, paint);
            }
            else {

                ColorFilter filter = new LightingColorFilter(Color.RED, Color.BLACK);
                paint.setColorFilter(filter);
                canvas.drawBitmap(arrow, rotate, paint);
                // The grey marker shows where the game holds the player while the real fix is on a
                // refused block.
                if (playerCurrentPosition != null) {
                    point = pj.toMapPixels(new GeoPoint(playerCurrentPosition), null);
                    blockMidPoint = pj.toMapPixels(new GeoPoint(15, 15), null);
                    Matrix rotatePlayer = new Matrix();
                    rotatePlayer.postScale(blockDimensions.x * 0.5f / circle.getWidth(), blockDimensions.y * 0.5f / circle.getHeight());
                    rotatePlayer.postTranslate(point.x - blockMidPoint.x, point.y - blockMidPoint.y);
                    ColorFilter filtertwo = new LightingColorFilter(0xff888888, Color.BLACK);
                    paint.setColorFilter(filtertwo);
                    canvas.drawBitmap(circle, rotatePlayer, paint);

                }
            }
        }
        // Removing before adding keeps one registration under "myLocation". Invalidating from draw
        // requests another frame, so the overlay redraws continuously.
        myOverlayManager.remove("myLocation");
        myOverlayManager.addNewPermanent("myLocation", this);
        mapView.invalidate();
    }

    /**
     * Thrown by the no-argument getInstance before any overlay has been created.
     */
    @SuppressWarnings("unused")
    public static class MazeViewAttributesNotSet extends Exception {
        private static final long serialVersionUID = 3169286338886643555L;

        public MazeViewAttributesNotSet(String msg) {
            super(msg);
        }
    }
}
