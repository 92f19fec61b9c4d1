/*
 * Builds and holds one shared grid maze laid over a rectangle of map coordinates, and draws the
 * maze and its fog of war onto a map view. generateMaze sizes an odd-by-odd grid of corner, wall
 * and passage Blocks and opens an entrance on the edge nearest the player. genMaze then carves a
 * tree of passages by a randomized depth-first search from the start, and addItems places coloured
 * keys and doors, opens extra walls and puts the treasure on the deepest passage. Every random
 * draw in this class comes from randomGen, whose seed can be read or set. get and getClosest map a
 * coordinate to a cell by binary search, and the draw and cover methods read and change each
 * cell's type and cover level; until generateMaze fills the grid, get and getClosest return null
 * and drawMaze draws nothing.
 */
package za.ac.renneno.cs.geocastmazegame;

import android.graphics.Color;
import android.view.View;

import java.util.ArrayList;
import java.util.Random;
import java.util.Stack;

import za.ac.renneno.cs.geocastmazegame.Block.BlockTypes;
import za.ac.renneno.cs.geocastmazegame.MasterType.TYPES;

public class Maze {

	/**
	 * The one shared Maze: getInstance creates it on first use and clear drops it, so the next
	 * getInstance builds a fresh one that reads the width flags again.
	 */
	private static Maze instance = null;
	private static final long serialVersionUID = 1595080228565488640L;
	// A new maze takes its widths from the thick passages and thin walls settings.
	int PASSAGEWIDTH = Utils.FLAGS[Utils.THICK_PASSAGE] ? 80 : 50;
	int WALLWIDTH = Utils.FLAGS[Utils.THIN_WALL] ? 10 : 40;
	/**
	 * Distance from one wall line to the next. With neither flag set it is 50 + 40 = 90; it is not
	 * recomputed when the two widths change unless updateMazeWidth is called.
	 */
	int MAZEWIDTH = PASSAGEWIDTH + WALLWIDTH;
	/**
	 * Seed last given to randomGen; reusing it with the same rectangle, player position and flags
	 * repeats the same sequence of random choices in genMaze and addItems.
	 */
	private long seed = 0;
	private Random randomGen;
	/**
	 * Indexed [row][column]. Rows advance in latitude and columns in longitude from the top-left
	 * coordinate. Even indices are wall lines and odd indices passages, so odd/odd cells are
	 * passages and even/even cells are corner posts.
	 */
	private Block [][] maze = null;
	/**
	 * items and objects are filled in step: entry i of each is the key and the door of colour i %
	 * 5.
	 */
	private ArrayList<MasterType> items;
	private ArrayList<MasterType> objects;
	private Block start;
	private Block end;

	private Coordinate topLeftCoord;
	private Coordinate bottomRightCoord;
	private Coordinate playerPosCoord;

	/**
	 * The seed field is still 0 when this body runs, so a new instance always draws a fresh random
	 * seed.
	 */
	private Maze() {
		randomGen = new Random();
		if (seed == 0)
			seed = randomGen.nextLong();
		randomGen.setSeed(seed);
	}

	public static Maze getInstance() {
		if (instance == null)
			instance = new Maze();
		return instance;
	}
		
	public void clear()
	{
		instance = null;
	}
	
	public void updateMazeWidth()
	{
		// Call this after changing PASSAGEWIDTH or WALLWIDTH, before generateMaze, or the grid
		// spacing will use the old sum.
		MAZEWIDTH = PASSAGEWIDTH + WALLWIDTH;
	}
	
	public void newSeed()
	{
		// A new generator is needed because a generator that has already been used would otherwise
		// carry on its old sequence; reseeding here gives a new, repeatable layout.
		randomGen = new Random();
		seed = randomGen.nextLong();
		randomGen.setSeed(seed);
	}
	
	public void setSeed(long newseed)
	{
		randomGen = new Random();
		seed = newseed;
		randomGen.setSeed(seed);
	}

	public long getSeed()
	{
		return seed;
	}
	
	public Block[][] getMaze()
	{
		return maze;
	}
	
	public ArrayList<MasterType> getObjects()
	{
		return objects;
	}
	
	public ArrayList<MasterType> getItems()
	{
		return items;
	}
	
	public Block getStart()
	{
		return start;
	}
	
	public Block getEnd()
	{
		return end;
	}

	//Get Block at coordinate: Using binary search
	public Block get(Coordinate at)
	{
		// A row's cell covers latitudes from its position to position + width and a column's cell
		// covers longitudes from its position to position + height, both ends included. The search
		// therefore relies on rows and columns being laid out in rising order, as generateMaze
		// does. The searches probe only column 0 for rows and row 0 for columns, whose cells are
		// never replaced.
		if (maze != null)
		{
			//Search row
			int lat = at.getLatitude();
			int lng = at.getLongitude();
			int len = maze.length;
			int hght = maze[0].length;

			int min = 0;
			int max = len-1;

			int r=-1,c=-1;

			boolean found = false;
			while (max >= min) 
			{
				r = (max + min)/2;
				// With spacing 90 and WALLWIDTH 40, row 0 spans 0–40, row 1 spans 40–90 and row 2
				// spans 90–130 from the top-left latitude, so a latitude of 100 ends the search on
				// row 2.
				if (maze[r][0].getPosition().getLatitude() > lat)
				{
					max = r-1;
				}
				else if (maze[r][0].getPosition().getLatitude() + maze[r][0].getWidth() < lat)
					min = r+1;
				else
				{
					found = true;
					break;
				}

			}

			// A coordinate above the first row or below the last leaves the search without a
			// match.
			if (!found) //If not in map area, set to null
				return null;

			min = 0;
			max = hght-1;
			found = false;

			while (max >= min) 
			{
				c = (max + min)/2;

				if (maze[0][c].getPosition().getLongitude() > lng)
				{
					max = c-1;
				}
				else if (maze[0][c].getPosition().getLongitude() + maze[0][c].getHeight() < lng)
					min = c+1;
				else
				{
					found = true;
					break;
				}

			}

			if (!found) //If not in map area, set to null
				return null;

			return maze[r][c];
		}
		return null;
	}
	
	//Get Block closest to Coordinate: Using binary search
	public Block getClosestBlock(Coordinate at)
	{
		Block block;
		// getClosest can return maze.length or maze[0].length to mean just past the last row or
		// column. Those values are pulled back to the last index here so the lookup stays inside
		// the array.
		Coordinate cc = getClosest(at);
		if (cc == null)
		{
			block = maze[0][0];
		}
		else{
			int r = cc.getLatitude();
			int c = cc.getLongitude();
			if (r >= maze.length)
				r = maze.length-1;
			if (c >= maze[0].length)
				c = maze[0].length-1;
			
			block = maze[r][c];
		}

		return block;
	}

	//Get coordinate closest to coordinate: Using binary search
	public Coordinate getClosest(Coordinate at)
	{
		// Always returns a cell index on the boundary: either the row is 0 or maze.length, or the
		// column is 0 or maze[0].length. generateMaze relies on this to choose where to open the
		// entrance.
		if (maze != null)
		{
			//Search row
			int lat = at.getLatitude();
			int lng = at.getLongitude();
			int len = maze.length;
			int hght = maze[0].length;

			int min = 0;
			int max = len-1;

			int r=0,c=0;

			boolean found = false;
			while (max >= min) 
			{
				r = (max + min)/2;
				if (maze[r][0].getPosition().getLatitude() > lat)
				{
					max = r-1;
				}
				else if (maze[r][0].getPosition().getLatitude() + maze[r][0].getWidth() < lat)
					min = r+1;
				else
				{
					found = true;
					break;
				}

			}

			// When nothing matched, min has stopped at the insertion point: 0 if the coordinate is
			// before the first row, len if it is after the last.
			if (!found) //Get closest
				r = min;

			r=Math.max(r, 0);

			min = 0;
			max = hght-1;
			found = false;

			while (max >= min) 
			{
				c = (max + min)/2;

				if (maze[0][c].getPosition().getLongitude() > lng)
				{
					max = c-1;
				}
				else if (maze[0][c].getPosition().getLongitude() + maze[0][c].getHeight() < lng)
					min = c+1;
				else
				{
					found = true;
					break;
				}

			}

			if (!found) //Get closest
				c = min;

			c=Math.max(c, 0);

			// mnr and mnc are the distances in cells to the nearer edge on each axis. If both are
			// positive, the point is inside, and the axis with the nearer edge is snapped to that
			// edge; on a tie, the row is snapped. For example, with 7 rows and 9 columns, r=2 and
			// c=4 give mnr=2 and mnc=4, so r becomes 0 and the result is (0,4).
			int mnr = Math.min(r,maze.length - r);
			int mnc = Math.min(c,maze[0].length - c);
			if (mnr >0 && mnc>0)
			{
				if (mnr <= mnc)
				{
					if (r <= maze.length - r)
						r = 0;
					else
						r = maze.length;
				}
				else
				{
					if (c <= maze[0].length - c)
						c = 0;
					else
						c = maze[0].length;
				}
			}
			
			return new Coordinate(r,c);
		}
		return null;
	}

	/**
	 * Replaces the grid and the key and door lists; the three coordinates are kept and can be read
	 * back later.
	 */
	public void generateMaze(Coordinate topLeft, Coordinate bottomRight, Coordinate currPlayerPosition) {

		items = new ArrayList<MasterType>();
		objects = new ArrayList<MasterType>();

		topLeftCoord = topLeft;
		bottomRightCoord = bottomRight;
		playerPosCoord = currPlayerPosition;

		int width = Math.abs(topLeft.distanceLong(bottomRight)); //longitudinal distance
		int height = Math.abs(topLeft.distanceLat(bottomRight)); //latitudinal distance

		// Twice the span divided by the spacing gives one line per wall and one per passage. For
		// example, 450 / 90 * 2 = 10 is bumped to 11, so the grid starts and ends on a wall line.
		// Any count below 3 becomes 5.
		int numWidth = (int) Math.round((double)width*2/MAZEWIDTH);
		int numHeight = (int) Math.round((double)height*2/MAZEWIDTH);

		if (numWidth%2==0)
			numWidth++;
		if (numHeight%2==0)
			numHeight++;

		if (numWidth < 3)
			numWidth = 5;

		if (numHeight < 3)
			numHeight = 5;

		//0 = topleft corner
		maze = new Block[numHeight][numWidth]; //Creates a new array of blocks for the maze.

		// genMaze reads only odd/odd entries, so only the passage flags matter; every other entry
		// is set just so that none is left null.
		Boolean [][] visited = new Boolean[numHeight][numWidth];

		// In each loop, w counts the rows done and h the columns done. A cell starts at topLeft
		// plus MAZEWIDTH per completed pair of lines, plus WALLWIDTH on any axis where the cell
		// lies past a wall line. With spacing 90, maze[1][1] starts at (40,40) and is 50 by 50,
		// and maze[0][1] starts at (0,40) and is 40 by 50. Width runs along latitude and height
		// along longitude.
		int w=0,h=0;

		//Set all vertical walls
		for (int i=0;i<numHeight;i+=2)
		{
			h=0;
			for (int j=1;j<numWidth;j+=2)
			{
				//Adds a block
				maze[i][j]  = new Block(topLeft.add(new Coordinate(MAZEWIDTH*w,MAZEWIDTH*h+WALLWIDTH)),WALLWIDTH,PASSAGEWIDTH,i,j);
				visited[i][j] = false;
				h++;
			}
			w++;
		}

		//Set all horizontal walls

		w=0;
		for (int i=1;i<numHeight;i+=2)
		{
			h=0;
			for (int j=0;j<numWidth;j+=2)
			{
				maze[i][j] = new Block(topLeft.add(new Coordinate(MAZEWIDTH*w+WALLWIDTH,MAZEWIDTH*h)),PASSAGEWIDTH,WALLWIDTH,i,j);			
				visited[i][j] = false;
				h++;
			}
			w++;
		}

		//Set all the passages

		w=0;

		for (int i=1;i<numHeight;i+=2)
		{
			h=0;
			for (int j=1;j<numWidth;j+=2)
			{
				maze[i][j] = new Block(topLeft.add(new Coordinate(WALLWIDTH+MAZEWIDTH*w,WALLWIDTH+MAZEWIDTH*h)),PASSAGEWIDTH,PASSAGEWIDTH,i,j);
				maze[i][j].setType(BlockTypes.PASSAGE);
				visited[i][j] = false;
				h++;
			}
			w++;
		}
		//Set all the corner pieces between walls
		w=0;
		h=0;

		for (int i=0;i<numHeight;i+=2)
		{
			h=0;
			for (int j=0;j<numWidth;j+=2)
			{
				maze[i][j] = new Block(topLeft.add(new Coordinate(MAZEWIDTH*w,MAZEWIDTH*h)),WALLWIDTH,WALLWIDTH,i,j);
				maze[i][j].setCovered(0);
				visited[i][j] = true;
				h++;
			}
			w++;
		}

		//Find closest block to start
		Coordinate approxBloc = getClosest(currPlayerPosition);
		int r = approxBloc.getLatitude();
		int c = approxBloc.getLongitude();

		//Determine start coordinate for maze gen
		if (r==0) //If on top wall
		{
			if (c==0) //If on top left wall, start right next to him
			{
				maze[0][0].setType(BlockTypes.EMPTY);
				maze[1][0].setType(BlockTypes.EMPTY);
				maze[0][1].setType(BlockTypes.EMPTY);
				maze[0][0].setCovered(0);
				maze[1][0].setCovered(0);
				maze[0][1].setCovered(0);
				start = maze[1][1];
			}
			else if (c==numWidth) //If on top right wall, start right next to him
			{
				// numWidth is one past the last column, so stepping back lands on the last corner
				// column.
				c--;
				maze[0][c].setType(BlockTypes.EMPTY);
				maze[1][c].setType(BlockTypes.EMPTY);
				maze[0][c-1].setType(BlockTypes.EMPTY);
				maze[0][c].setCovered(0);
				maze[1][c].setCovered(0);
				maze[0][c-1].setCovered(0);
				start = maze[1][c-1];
			}
			else{ //If on a top wall, start right next to him
				// An even column on the top wall is a corner post, so the cell one column back is
				// used, which is the wall in front of a passage.
				if (c%2==0)
					c--;
				maze[0][c].setType(BlockTypes.EMPTY);
				maze[0][c].setCovered(0);
				start = maze[1][c];
			}

		}
		else if (r==numHeight) //If on bottom wall
		{
			// numHeight stands for one past the last row, so this moves onto the last wall row.
			r--;
			if (c==0) //If on bottom left wall, start right next to him
			{
				maze[r][0].setType(BlockTypes.EMPTY);
				maze[r-1][0].setType(BlockTypes.EMPTY);
				maze[r][1].setType(BlockTypes.EMPTY);
				maze[r][0].setCovered(0);
				maze[r-1][0].setCovered(0);
				maze[r][1].setCovered(0);
				start = maze[r-1][1];
			}
			else if (c==numWidth) //If on bottom right wall, start right next to him
			{
				c--;
				maze[r][c].setType(BlockTypes.EMPTY);
				maze[r-1][c].setType(BlockTypes.EMPTY);
				maze[r][c-1].setType(BlockTypes.EMPTY);
				maze[r][c].setCovered(0);
				maze[r-1][c].setCovered(0);
				maze[r][c-1].setCovered(0);
				start = maze[r-1][c-1];
			}
			else{ //If on a bottom wall, start right next to him
				if (c%2==0)
					c--;
				maze[r][c].setType(BlockTypes.EMPTY);
				maze[r][c].setCovered(0);
				start = maze[r-1][c];
			}
		}
		else if (c==0)//If on a left wall, then start right next to him
		{
			// An even row on the left edge is a corner post; the wall cell one row up sits beside
			// a passage.
			if (r%2==0) 
				r--;
			maze[r][c].setType(BlockTypes.EMPTY);
			maze[r][c].setCovered(0);
			start = maze[r][c+1];
		}
		else if (c==numWidth) //If on a right wall, then start right next to him
		{
			c--;
			if (r%2==0)
				r--;
			maze[r][c].setType(BlockTypes.EMPTY);
			maze[r][c].setCovered(0);
			start = maze[r][c-1];
		}
		else{ //Else, too deep in maze => start at the top left corner
			maze[0][0].setType(BlockTypes.EMPTY);
			maze[1][0].setType(BlockTypes.EMPTY);
			maze[0][1].setType(BlockTypes.EMPTY);
			maze[0][0].setCovered(0);
			maze[1][0].setCovered(0);
			maze[0][1].setCovered(0);
			start = maze[1][1];
		}
		
		// The start passage has to be visible from the first draw even under fog of war.
		start.setCovered(0);

		int [] colorList = new int[5];
		String [] colornameList = new String[5];

		colorList[0] = Color.RED;
		colorList[1] = Color.BLUE;
		colorList[2] = Color.MAGENTA;
		colorList[3] = Color.CYAN;
		colorList[4] = Color.YELLOW;

		colornameList[0] = "Red";
		colornameList[1] = "Blue";
		colornameList[2] = "Magenta";
		colornameList[3] = "Cyan";
		colornameList[4] = "Yellow";

		int Ksize = colorList.length;

		// The product is multiplied as an int before the division, then truncated. An 11 by 11
		// grid gives 121 / 2 / 40 = 1.51, so one key and door; the smallest 5 by 5 grid gives
		// none.
		int numItems = (int) ((numWidth)*(numHeight)/2.0/40);

		for (int i=0;i<numItems;i++)
		{
			MasterType key = new MasterType();
			// Colours cycle every five entries, so key i and door i share colour and key code i %
			// 5, and the index in the name keeps names distinct.
			key.setName(colornameList[i%colorList.length] + " Key" + i)
			.setDescription("This key will only open " + colornameList[i%Ksize].toLowerCase() + " doors." )
			.setKey(colornameList[i%Ksize])
			.setImage(R.drawable.key_blank)
			.setColour(colorList[i%Ksize])
			.setKeyCode(i%Ksize)
			.setType(TYPES.ITEM)
			.setCovered(2);

			items.add(key);
			MasterType door = new MasterType();

			door.setName(colornameList[i%colorList.length] + " Door" + i)
			.setKey(colornameList[i%Ksize])
			.setImage(R.drawable.door_blank)
			.setColour(colorList[i%Ksize])
			.setKeyCode(i%Ksize)
			.setType(TYPES.OBJECT)
			.setCovered(2);

			objects.add(door);
		}
		
		genMaze(start.getMazeRow(),start.getMazeCol(),visited);		//Generate the maze
	}

	/**
	 * Iterative randomized depth-first search over the odd/odd passage cells. It removes the wall
	 * between each newly reached cell and the cell it was reached from, so the passages form a
	 * tree rooted at the start.
	 */
	private void genMaze(int origx, int origy, Boolean [][] visited)
	{
		int x=origx,y=origy;

		maze[origx][origy].setType(BlockTypes.START);

		char d;

		// The three stacks move in step: every push to moves has exactly one matching push to dir
		// and depth, and each pop takes one from each. 'x' marks the start, which has no wall to
		// remove.
		Stack<Coordinate> moves = new Stack<Coordinate>();
		Stack<Character> dir = new Stack<Character> ();
		Stack<Integer> depth = new Stack<Integer> ();
		moves.push(new Coordinate(origx,origy));
		dir.push('x');
		depth.push(0);

		Stack<Integer> neighBourx, neighBoury;

		Coordinate deepest = new Coordinate(origx,origy);
		deepest.setDepth(0);

		while (moves.size() > 0) 
		{
			//Take the most recent move
			x = moves.peek().getLatitude();
			// A cell can be pushed by several neighbours; only the first pop of it does any work,
			// and the rest are skipped by the visited check. This keeps the carved paths a tree.
			y = moves.pop().getLongitude();
			d = dir.pop();
			int deep = depth.pop();
			//If the current pos has not been visited
			if (visited[x][y] == false)
			{
				// Because each stale entry is skipped, deep is the number of passage steps from
				// the start along the carved tree.
				maze[x][y].setDepth(deep);

				//Get deepest path
				if (deep > deepest.getDepth())
				{
					deepest = new Coordinate(x,y);
					deepest.setDepth(deep);
				}

				//Now create the walkways
				switch (d) {
				// The letter says where the parent lies: 'l' means the parent is two rows down, so
				// the wall between them is at x+1, and likewise for the other three letters.
				case 'l': maze[x+1][y].setType(BlockTypes.EMPTY);
				break;
				case 'r': maze[x-1][y].setType(BlockTypes.EMPTY);
				break;
				case 'u': maze[x][y-1].setType(BlockTypes.EMPTY);
				break;
				case 'd': maze[x][y+1].setType(BlockTypes.EMPTY);
				break;
				}

				visited[x][y] = true;

				neighBourx = new Stack<Integer>();
				neighBoury = new Stack<Integer>();

				//Get possible neighbours which haven't been visited
				if (x-2>0 && visited[x-2][y] == false) {neighBourx.add(x-2);neighBoury.add(y);}
				// Neighbours sit two cells away, and the bounds keep them between 1 and length-2,
				// which are the passage rows and columns inside the outer wall.
				if (y-2>0 && visited[x][y-2] == false) {neighBourx.add(x);neighBoury.add(y-2);}
				if (x + 2<maze.length-1 && visited[x+2][y] == false) {neighBourx.add(x+2);neighBoury.add(y);}
				if (y+2<maze[0].length-1 && visited[x][y+2] == false) {neighBourx.add(x);neighBoury.add(y+2);}

				// Neighbours are pushed in a random order, and the last one pushed is the next
				// explored.
				while(neighBourx.size() > 0)
				{
					//Generate random int between 0 and the number of neighbours
					int i = (int)(randomGen.nextDouble() * neighBourx.size());
					while (neighBourx.size()>0 && visited[neighBourx.get(i)][neighBoury.get(i)] == true)
					{
						neighBourx.remove(i);
						neighBoury.remove(i);
						i = (int)(randomGen.nextDouble() * neighBourx.size());
					}

					if (neighBourx.size() ==0)
						continue;

					//Find the corresponding x and y coordinates for the element in the stack
					int xx = neighBourx.remove(i);
					int yy = neighBoury.remove(i);

					//Set the direction of the new coordinate
					if (xx < x)
					{
						// The neighbour differs from the current cell on exactly one axis, so
						// exactly one letter is pushed for each move.
						dir.push('l');
					}
					if (xx > x)
					{
						dir.push('r');
					}
					if (yy < y)
					{
						dir.push('d');
					}
					if (yy > y)
					{
						dir.push('u');
					}
					moves.push(new Coordinate(xx,yy));
					depth.push(deep+1);
				}
			}
		}


		// deepest holds the first cell found at the greatest depth, because the update needs a
		// strictly greater depth.
		addItems(deepest);

	}

	private void addItems(Coordinate deepest)
	{
		int len1 = maze.length;
		int len2 = maze[0].length;
		int x,y;

		// Evaluated left to right in integer arithmetic. Because column count minus one is even,
		// this equals the number of passage cells; 11 by 11 gives 5 * 10 / 2 = 25.
		int totalBlocks = (maze.length-1)/2 * (maze[0].length-1)/2;

		if (Utils.FLAGS[Utils.ITEMS_OBJECTS])
		{
			//Randomly add items
			//(uses depth)

			int [] keyDepths = new int[5];

			// keyDepths[k] ends up as the smallest depth among the placed keys with key code k;
			// MAX_VALUE means no key of that colour was placed.
			keyDepths[0] = Integer.MAX_VALUE; //Red
			keyDepths[1] = Integer.MAX_VALUE; //Blue
			keyDepths[2] = Integer.MAX_VALUE; //Magenta
			keyDepths[3] = Integer.MAX_VALUE; //Cyan
			keyDepths[4] = Integer.MAX_VALUE; //Yellow

			//Put maze items on stack
			Stack<MasterType> tempItems = new Stack<MasterType>();
			// Both stacks pop the highest index first. Keys and doors are drawn independently, so
			// fewer than all of them may be placed.
			Stack<MasterType> tempObjects = new Stack<MasterType>();

			int itemsSize = items.size();

			for (int i=0;i<itemsSize;i++)
			{
				tempItems.push(items.get(i));
				tempObjects.push(objects.get(i));
			}

			//Create and save pos of keys and doors
			for (x=1;x<len1;x+=2)
			{
				for (y=1;y<len2;y+=2)
				{

					//Chance of placing something in this passage
					double totalChance = 1.0*itemsSize*2/totalBlocks;

					// itemsSize * 2 / totalBlocks makes the expected number of placements about
					// twice the item count, split evenly between keys and doors. With 1 item and
					// 25 passages, each passage has a 0.08 chance.
					if (randomGen.nextDouble() < totalChance)
					{
						//Choose between key or door

						if (randomGen.nextDouble() < 0.5)
						{
							//Place key
							if (tempItems.size()>0)
							{
								// The MasterType keeps the replaced Block as its maze block, and
								// takes over the cell's size, depth and grid indices. This lets
								// get, uncoverAround and removeitem treat it as that cell.
								tempItems.peek().setPosition(maze[x][y].getPosition());
								tempItems.peek().setMazeBlock(maze[x][y]);

								//Get depth of item
								int d = maze[x][y].getDepth();

								// Indexed by key code, which is always between 0 and 4.
								keyDepths[tempItems.peek().getKeyCode()] = Math.min(d, keyDepths[tempItems.peek().getKeyCode()]);

								double w = maze[x][y].getWidth();
								double h = maze[x][y].getHeight();
								Block b = maze[x][y].getBlock();

								//Place item
								maze[x][y] = tempItems.pop();
								// MasterType must be a subtype of Block for this assignment; from
								// here on, the cell is that key object itself.
								maze[x][y].setType(BlockTypes.ITEM);
								maze[x][y].setCovered(2);
								maze[x][y].setHeight(h);
								maze[x][y].setWidth(w);
								maze[x][y].setDepth(d);
								maze[x][y].setMazeCol(b.getMazeCol());
								maze[x][y].setMazeRow(b.getMazeRow());
							}

						}
						else
						{
							//Place door
							if (tempObjects.size()>0)
							{

								// Same takeover as for a key, except that doors do not update
								// keyDepths.
								tempObjects.peek().setPosition(maze[x][y].getPosition());						
								tempObjects.peek().setMazeBlock(maze[x][y]);

								double w = maze[x][y].getWidth();
								double h = maze[x][y].getHeight();
								Block b = maze[x][y].getBlock();
								int d = maze[x][y].getDepth();

								//Place object
								maze[x][y] = tempObjects.pop();
								maze[x][y].setType(BlockTypes.OBJECT);
								maze[x][y].setCovered(2);
								maze[x][y].setHeight(h);
								maze[x][y].setWidth(w);
								maze[x][y].setDepth(d);							
								maze[x][y].setMazeCol(b.getMazeCol());
								maze[x][y].setMazeRow(b.getMazeRow());
							}
						}
					}
				}
			}

			//Swap locations
			for (int i=0;i<itemsSize;i++)
			{
				MasterType obj = objects.get(i);

				// Placed passages are always at odd columns, so a column of 0 means this door was
				// never put on the grid. A door that is not swapped stays in the grid and in
				// objects, but its type becomes EMPTY, which drawMaze skips.
				if (obj.getMazeCol() != 0) //Not a default value
				{
					int row1 = obj.getMazeRow();
					int col1 = obj.getMazeCol();
					// A door at a lower depth than every key of its colour trades places with the
					// key at that colour's index, if that key was placed (column 0 means it was
					// not), so the key takes the shallower spot. Otherwise the door cell is cleared.
					if (obj.getDepth() < keyDepths[obj.getKeyCode()] && items.get(obj.getKeyCode()).getMazeCol() != 0) //If not deeper than key
					{
						//Find its respective key
						MasterType item = items.get(obj.getKeyCode());

						// The key and the door swap their grid slots, replaced Blocks, indices,
						// positions and sizes, but not their depths.
						int row2 = item.getMazeRow();
						int col2 = item.getMazeCol();

						//Swap positions of the key and door
						double w = item.getWidth();
						double h = item.getHeight();
						Coordinate p = maze[row1][col1].getPosition();

						Block old;
						Block old2 = obj.getMazeBlock();

						old = item.getMazeBlock();

						//Swap blocks
						maze[row1][col1] = item;
						maze[row2][col2] = obj;
						obj.setMazeBlock(old);
						item.setMazeBlock(old2);

						obj.setMazeCol(col2);
						obj.setMazeRow(row2);

						item.setMazeCol(col1);
						item.setMazeRow(row1);

						//Swap positions
						obj.setPosition(item.getPosition());
						item.setPosition(p);

						item.setWidth(obj.getWidth());
						item.setHeight(obj.getHeight());
						obj.setWidth(w);
						obj.setHeight(h);

						// Depths were not swapped, so the door still holds the depth of the cell
						// the key now sits in; later doors of this colour are compared against
						// that depth.
						keyDepths[obj.getKeyCode()] = obj.getDepth();

					}
					else
					{
						//Otherwise, remove the door
						maze[row1][col1].setType(BlockTypes.EMPTY);
					}
				}
			}
		}

		//Randomly open up extra walls
		double totalChance = Math.pow(1.5,Math.sqrt(totalBlocks))/Math.pow(1.5, 20);
		// Chance per wall is 1.5^(sqrt(totalBlocks) - 20). With 25 passages it is about 0.0023,
		// and from 400 passages up it reaches 1, which opens every eligible wall. Opened walls
		// create loops. Both loops skip the outer rows and columns, so the boundary stays closed.
		for (x=1;x<len1-1;x+=2)
		{
			for (y=2;y<len2-1;y+=2)
			{
				if (randomGen.nextDouble() < totalChance)
				{
					maze[x][y].setType(BlockTypes.EMPTY);
				}
			}
		}
		// This loop covers the wall cells between vertically adjacent passages; the loop before it
		// covered those between horizontally adjacent ones.
		for (x=2;x<len1-1;x+=2)
		{
			for (y=1;y<len2-1;y+=2)
			{
				if (randomGen.nextDouble() < totalChance)
				{
					maze[x][y].setType(BlockTypes.EMPTY);
				}
			}
		}


		//Add Treasure
		MasterType treasure = new MasterType();
		// The maze block is taken before the cell is replaced, so removeitem can rebuild that cell
		// from it.
		treasure.setName("Treasure1")
		.setDescription("Take this to the start in order to complete the maze!")
		.setKey("Treasure")
		.setImage(R.drawable.treasure)
		.setColour(Color.WHITE)
		.setMazeBlock(maze[deepest.getLatitude()][deepest.getLongitude()])
		.setType(TYPES.ITEM)
		.setCovered(2);
		
		// Size, position and indices are read from whatever occupies the deepest cell, which could
		// already be a key or a door, before the treasure overwrites it.
		Coordinate p = maze[deepest.getLatitude()][deepest.getLongitude()].getPosition();
		double w = maze[deepest.getLatitude()][deepest.getLongitude()].getWidth();
		double h = maze[deepest.getLatitude()][deepest.getLongitude()].getHeight();
		Block b = maze[deepest.getLatitude()][deepest.getLongitude()].getBlock();
		
		treasure.setPosition(maze[deepest.getLatitude()][deepest.getLongitude()].getPosition());
		maze[deepest.getLatitude()][deepest.getLongitude()] = treasure;
		maze[deepest.getLatitude()][deepest.getLongitude()].setType(BlockTypes.ITEM);
		maze[deepest.getLatitude()][deepest.getLongitude()].setCovered(2);
		maze[deepest.getLatitude()][deepest.getLongitude()].setWidth(w);
		maze[deepest.getLatitude()][deepest.getLongitude()].setHeight(h);
		maze[deepest.getLatitude()][deepest.getLongitude()].setPosition(p);
		maze[deepest.getLatitude()][deepest.getLongitude()].setMazeRow(b.getMazeRow());
		maze[deepest.getLatitude()][deepest.getLongitude()].setMazeCol(b.getMazeCol());

		// end is the treasure itself, which lies at the greatest tree distance from start.
		end = maze[deepest.getLatitude()][deepest.getLongitude()];
	}
	
	/**
	 * Puts back a plain EMPTY, uncovered Block at the cell recorded as the item's maze block. The
	 * object itself is no longer in the grid, and it is no longer in items.
	 */
	public void removeitem(MasterType itemtoremove)
	{
		items.remove(itemtoremove);
		Block b = itemtoremove.getMazeBlock();
		// The Block constructor takes int sizes, so the stored double width and height are
		// truncated.
		maze[b.getMazeRow()][b.getMazeCol()] = new Block(b.getPosition(),(int) b.getWidth(),(int) b.getHeight(),b.getMazeRow(),b.getMazeCol());
		maze[b.getMazeRow()][b.getMazeCol()].setType(BlockTypes.EMPTY);
		maze[b.getMazeRow()][b.getMazeCol()].setCovered(0);
	}

	/**
	 * Draws one overlay per visible cell, then invalidates the view once at the end so it redraws
	 * a single time.
	 */
	public void drawMaze(View view, OverlayManagerManager myOverlayManager, boolean drawItems)
	{
		if (maze !=null)
		{
			Block b;
			int lat,lng;

			for (int i=0;i<maze.length;i++)
			{
				for (int j=0;j<maze[0].length;j++)
				{
					// WALL cells and any other type not listed get a black rectangle. PASSAGE and
					// EMPTY cells draw nothing, so the map shows through.
					switch (maze[i][j].getType())
					{
					case WALL:
						b = maze[i][j];
						lat = b.getPosition().getLatitude();
						lng = b.getPosition().getLongitude();
						Utils.draw_Rect(lat, lng, (int) b.getWidth(), (int) b.getHeight(), Color.BLACK, view, myOverlayManager);
						break;
					case ITEM:
						if (drawItems)
						{
							b = maze[i][j];
							// In this class, only objects placed by addItems are given the ITEM or
							// OBJECT type, so the cast holds for them.
							MasterType masterType = (MasterType)b;
							masterType.draw(view,myOverlayManager,masterType.getPosition());
						}
						break;
					case OBJECT:
						if (drawItems)
						{
							b = maze[i][j];
							MasterType masterType = (MasterType)b;
							masterType.draw(view,myOverlayManager,masterType.getPosition());
						}
						break;
					case PASSAGE:
						break;
					case EMPTY:		//Do not draw
						break;
					case START:
						b = maze[i][j];
						lat = b.getPosition().getLatitude();
						lng = b.getPosition().getLongitude();

						// The start cell is drawn green so the player can find the exit with the
						// treasure.
						Utils.draw_Rect(lat, lng, (int) b.getWidth(), (int) b.getHeight(), Color.rgb(50,205, 50), view, myOverlayManager);
						break;

					default:
						b = maze[i][j];
						lat = b.getPosition().getLatitude();
						lng = b.getPosition().getLongitude();

						Utils.draw_Rect(lat, lng, (int) b.getWidth(), (int) b.getHeight(), Color.BLACK, view, myOverlayManager);
					}
				}
			}
			view.invalidate();
		}
	}

	public void coverMaze (View view, OverlayManagerManager myOverlayManager)
	{

		// Keys, doors and the treasure are set to level 2 when placed, so they start fully dark.
		// Corner posts, the start and the opened entrance start at 0 and are skipped.
		if (Utils.FLAGS[Utils.FOG_OF_WAR])
		{
			Block b;

			int lat,lng;
			for (int i=0;i<maze.length;i++)
			{
				for (int j=0;j<maze[0].length;j++)
				{
					// Cover level 0 leaves the cell visible, 1 draws a half-transparent shade, 2
					// and anything higher a fully dark one. Each shade is registered under "MAZE"
					// plus row, "_" and column, so that no two cells share a name and it can be
					// removed later.
					switch (maze[i][j].getCovered())
					{
					case 0:		

						continue;
					case 1:
						b = maze[i][j];
						lat = b.getPosition().getLatitude();
						lng = b.getPosition().getLongitude();

						Utils.draw_Rect(lat, lng, (int) b.getWidth(), (int) b.getHeight(), Color.argb(128, 0, 0, 0), view, myOverlayManager,("MAZE" + i + "_" + j));
						break;

					case 2:

						b = maze[i][j];
						lat = b.getPosition().getLatitude();
						lng = b.getPosition().getLongitude();

						Utils.draw_Rect(lat, lng, (int) b.getWidth(), (int) b.getHeight(), Color.argb(255, 0, 0, 0), view, myOverlayManager,("MAZE" + i + "_" + j));

						break;

					default:
						b = maze[i][j];
						lat = b.getPosition().getLatitude();
						lng = b.getPosition().getLongitude();

						Utils.draw_Rect(lat, lng, (int) b.getWidth(), (int) b.getHeight(), Color.argb(255, 0, 0, 0), view, myOverlayManager,("MAZE" + i + "_" + j));
					}
				}
			}
		}
	}

	/**
	 * Clears cover on every cell and removes its shade, regardless of the fog of war setting.
	 */
	public void unCoverMaze (View view, OverlayManagerManager myOverlayManager)
	{
		for (int i=0;i<maze.length;i++)
		{
			for (int j=0;j<maze[0].length;j++)
			{
				maze[i][j].setCovered(0);
				// Uses the same names as coverMaze and the uncover methods, so every shade they
				// drew is removed.
				myOverlayManager.remove("MAZE" + i + "_" + j);
			}
		}
	}

	/**
	 * Changes only the four cells next to (r,c); the cell at (r,c) itself is left alone. Each
	 * neighbour's old shade is removed first. A key, door or treasure becomes fully visible; any
	 * other still-covered cell drops to level 1 and gets a half shade under the same name. A
	 * neighbour already at 0 just loses its shade.
	 */
	public void uncoverAround (OverlayManagerManager manager,View mapView, int r, int c)
	{
		if (Utils.FLAGS[Utils.FOG_OF_WAR])
		{

			int lat,lng;
			Block b;

			// The bounds skip row 0, column 0, the last row and the last column, so the outer wall
			// is never changed here. For example, a player at (3,5) affects (2,5), (3,4), (4,5)
			// and (3,6).
			if (r-1 > 0)
			{
				manager.remove("MAZE" + (r-1) + "_" + c);

				if (maze[r-1][c].getCovered() > 0)
				{
					// Keys, doors and the treasure are shown in full once next to the player, so
					// they can be seen and picked up.
					if (maze[r-1][c] instanceof MasterType)
					{
						maze[r-1][c].setCovered(0);
					}
					else
					{

						maze[r-1][c].setCovered(1);

						b = maze[r-1][c];
						lat = b.getPosition().getLatitude();
						lng = b.getPosition().getLongitude();

						Utils.draw_Rect(lat, lng, (int) b.getWidth(), (int) b.getHeight(), Color.argb(128, 0, 0, 0), mapView, manager,("MAZE" + (r-1) + "_" + c));
					}
				}
			}

			if (c-1>0)
			{
				manager.remove("MAZE" + r + "_" + (c-1));
				if (maze[r][c-1].getCovered() > 0)
				{
					if (maze[r][c-1] instanceof MasterType)
					{
						maze[r][c-1].setCovered(0);
					}
					else
					{
						maze[r][c-1].setCovered(1);

						b = maze[r][c-1];
						lat = b.getPosition().getLatitude();
						lng = b.getPosition().getLongitude();

						Utils.draw_Rect(lat, lng, (int) b.getWidth(), (int) b.getHeight(), Color.argb(128, 0, 0, 0), mapView, manager,("MAZE" + r + "_" + (c-1)));
					}
				}
			}
			if (r+1<maze.length-1)
			{
				manager.remove("MAZE" + (r+1) + "_" + c);

				if (maze[r+1][c].getCovered() > 0)
				{
					if (maze[r+1][c] instanceof MasterType)
					{
						maze[r+1][c].setCovered(0);
					}
					else
					{
						maze[r+1][c].setCovered(1);

						b = maze[r+1][c];
						lat = b.getPosition().getLatitude();
						lng = b.getPosition().getLongitude();

						Utils.draw_Rect(lat, lng, (int) b.getWidth(), (int) b.getHeight(), Color.argb(128, 0, 0, 0), mapView, manager,("MAZE" + (r+1) + "_" + c));
					}
				}
			}
			if (c+1<maze[0].length-1)
			{
				manager.remove("MAZE" + r + "_" + (c+1));

				if (maze[r][c+1].getCovered() > 0)
				{
					if (maze[r][c+1] instanceof MasterType)
					{
						maze[r][c+1].setCovered(0);
					}
					else
					{
						maze[r][c+1].setCovered(1);

						b = maze[r][c+1];
						lat = b.getPosition().getLatitude();
						lng = b.getPosition().getLongitude();

						Utils.draw_Rect(lat, lng, (int) b.getWidth(), (int) b.getHeight(), Color.argb(128, 0, 0, 0), mapView, manager,("MAZE" + r + "_" + (c+1)));
					}
				}				
			}
		}
	}

	/**
	 * Same for cells two steps away, but only with thin walls, and every such cell drops to
	 * half shade, items included.
	 */
	public void uncoverAroundTwoBlocks (OverlayManagerManager manager,View mapView, int r, int c)
	{
		if (Utils.FLAGS[Utils.FOG_OF_WAR])
		{

			int lat,lng;
			Block b;

			// Cells two steps away are the next passage, or the next wall line, across the cell
			// one step away; this reveal only happens when walls are thin.
			boolean isTwo = Utils.FLAGS[Utils.THIN_WALL];

			// Uses the same bounds rule as uncoverAround: for example, r must be at least 3, so
			// the target row is at least 1.
			if ( isTwo && r-2 > 0)
			{
				manager.remove("MAZE" + (r-2) + "_" + c);

				if (maze[r-2][c].getCovered() > 0)
				{
					b = maze[r-2][c];
					lat = b.getPosition().getLatitude();
					lng = b.getPosition().getLongitude();

					Utils.draw_Rect(lat, lng, (int) b.getWidth(), (int) b.getHeight(), Color.argb(128, 0, 0, 0), mapView, manager,("MAZE" + (r-2) + "_" + c));

					maze[r-2][c].setCovered(1);
				}
			}

			if (isTwo &&  c-2>0)
			{
				manager.remove("MAZE" + r + "_" + (c-2));
				if (maze[r][c-2].getCovered() > 0)
				{
					b = maze[r][c-2];
					lat = b.getPosition().getLatitude();
					lng = b.getPosition().getLongitude();

					Utils.draw_Rect(lat, lng, (int) b.getWidth(), (int) b.getHeight(), Color.argb(128, 0, 0, 0), mapView, manager,("MAZE" + r + "_" + (c-2)));

					maze[r][c-2].setCovered(1);
				}
			}
			if (isTwo && r+2<maze.length-1)
			{
				manager.remove("MAZE" + (r+2) + "_" + c);

				if (maze[r+2][c].getCovered() > 0)
				{
					b = maze[r+2][c];
					lat = b.getPosition().getLatitude();
					lng = b.getPosition().getLongitude();

					Utils.draw_Rect(lat, lng, (int) b.getWidth(), (int) b.getHeight(), Color.argb(128, 0, 0, 0), mapView, manager,("MAZE" + (r+2) + "_" + c));


					maze[r+2][c].setCovered(1);
				}
			}
			if (isTwo && c+2<maze[0].length-1)
			{
				manager.remove("MAZE" + r + "_" + (c+2));

				if (maze[r][c+2].getCovered() > 0)
				{
					b = maze[r][c+2];
					lat = b.getPosition().getLatitude();
					lng = b.getPosition().getLongitude();

					Utils.draw_Rect(lat, lng, (int) b.getWidth(), (int) b.getHeight(), Color.argb(128, 0, 0, 0), mapView, manager,("MAZE" + r + "_" + (c+2)));


					maze[r][c+2].setCovered(1);
				}				
			}

		}
	}
		
	/**
	 * These three are the values generateMaze was last given, unless a setter has replaced them
	 * since.
	 */
	public Coordinate getTopLeftCoord() {
		return topLeftCoord;
	}

	public Coordinate getBottomRightCoord() {
		return bottomRightCoord;
	}

	public Coordinate getPlayerPosCoord() {
		return playerPosCoord;
	}

	/**
	 * The setters only store a value; nothing in this class moves or rebuilds existing blocks
	 * except a new call to generateMaze.
	 */
	public void setTopLeftCoord(Coordinate topLeftCoord) {
		this.topLeftCoord = topLeftCoord;
	}

	public void setBottomRightCoord(Coordinate bottomRightCoord) {
		this.bottomRightCoord = bottomRightCoord;
	}

	public void setPlayerPosCoord(Coordinate playerPosCoord) {
		this.playerPosCoord = playerPosCoord;
	}

}
