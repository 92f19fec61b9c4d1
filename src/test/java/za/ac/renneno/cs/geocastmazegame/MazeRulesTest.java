package za.ac.renneno.cs.geocastmazegame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import za.ac.renneno.cs.geocastmazegame.Block.BlockTypes;

/** Generation, scoring and look-up of mazes, the rules that creating and playing rest on. */
@RunWith(RobolectricTestRunner.class)
public class MazeRulesTest {

	private static final Coordinate TOP_LEFT = new Coordinate(0, 0);
	private static final Coordinate BOTTOM_RIGHT = new Coordinate(1000, 1000);
	private Maze maze;

	@Before
	public void setUp() {
		Play.reset();
		maze = Maze.getInstance();
	}

	private Block[][] generate(long seed, Coordinate player) {
		maze.setSeed(seed);
		maze.generateMaze(TOP_LEFT, BOTTOM_RIGHT, player);
		return maze.getMaze();
	}

	private double score() {
		return MazeEvaluator.evaluate(maze, maze.getStart(), maze.getEnd(), new CreateMazeActivity.bool_Obj(false));
	}

	@Test
	public void theGridIsOddAndWalledWithOneOpeningBesideThePlayer() {
		// The player stands west of the area, halfway down.
		Block[][] grid = generate(3, new Coordinate(500, -100));
		int rows = grid.length, cols = grid[0].length;
		assertEquals(23, rows);
		assertEquals(23, cols);

		Block start = maze.getStart();
		assertEquals(1, start.getMazeCol());
		assertEquals(1, start.getMazeRow() % 2);
		assertTrue(Math.abs(start.getPosition().getLatitude() - 500) < Maze.getInstance().MAZEWIDTH);
		assertEquals(BlockTypes.START, start.getType());
		assertEquals(BlockTypes.EMPTY, grid[start.getMazeRow()][0].getType());
		int openings = 0;
		for (int r = 0; r < rows; r++)
			for (int c = 0; c < cols; c++)
				if ((r == 0 || c == 0 || r == rows - 1 || c == cols - 1) && grid[r][c].getType() != BlockTypes.WALL)
					openings++;
		assertEquals(1, openings);
	}

	@Test
	public void aCornerPlayerStartsInTheCornerCell() {
		generate(3, new Coordinate(-50, -50));
		assertEquals(1, maze.getStart().getMazeRow());
		assertEquals(1, maze.getStart().getMazeCol());
		assertEquals(BlockTypes.EMPTY, maze.getMaze()[0][0].getType());
	}

	@Test
	public void theSameSeedGivesTheSameMazeWithTheTreasureAtItsEnd() {
		Block[][] first = generate(11, new Coordinate(0, 0));
		Block[][] second = generate(11, new Coordinate(0, 0));
		for (int r = 0; r < first.length; r++)
			for (int c = 0; c < first[0].length; c++)
				assertEquals(first[r][c].getType(), second[r][c].getType());

		Block end = maze.getEnd();
		assertSame(end, second[end.getMazeRow()][end.getMazeCol()]);
		assertEquals("Treasure", ((MasterType) end).getKey());
		assertEquals(BlockTypes.ITEM, end.getType());
	}

	private int keysAndDoors(Block[][] grid) {
		int n = 0;
		for (Block[] row : grid)
			for (Block b : row)
				if (b instanceof MasterType && !"Treasure".equals(((MasterType) b).getKey()))
					n++;
		return n;
	}

	@Test
	public void keysAndDoorsAreLaidOnlyWithTheItemsSettingEachInItsOwnCell() {
		Block[][] grid = generate(1, new Coordinate(0, 0));
		assertTrue(keysAndDoors(grid) > 0);
		// A key swapped with its door moves in the grid too: the cell the player walks onto is the
		// one whose icon is drawn there.
		for (int r = 0; r < grid.length; r++)
			for (int c = 0; c < grid[0].length; c++) {
				assertEquals(r, grid[r][c].getMazeRow());
				assertEquals(c, grid[r][c].getMazeCol());
				assertEquals(grid[r][0].getPosition().getLatitude(), grid[r][c].getPosition().getLatitude());
			}
		// Seed 3 lays a door shallower than its colour's keys, and not the key at that colour's
		// index: the door is cleared, and that key is not laid in its cell as a wall.
		for (Block[] row : generate(3, new Coordinate(0, 0)))
			for (Block b : row)
				if (b instanceof MasterType)
					assertNotEquals(BlockTypes.WALL, b.getType());
		Utils.FLAGS[Utils.ITEMS_OBJECTS] = false;
		assertEquals(0, keysAndDoors(generate(5, new Coordinate(0, 0))));
	}

	@Test
	public void aReachableEndScoresBelowTheUnreachableMark() {
		Utils.FLAGS[Utils.ITEMS_OBJECTS] = false;
		generate(9, new Coordinate(0, 0));
		assertTrue(score() < Integer.MAX_VALUE);
	}

	@Test
	public void aDoorWhoseKeyWasNeverPickedUpBlocksItsPath() {
		Utils.FLAGS[Utils.ITEMS_OBJECTS] = false;
		Block[][] grid = generate(9, new Coordinate(-50, -50));
		Block start = maze.getStart(), end = maze.getEnd();
		assertTrue(start.manhattenDistTo(end) >= 4);
		// One corridor from the start along its row, then down the end's column.
		for (Block[] row : grid)
			for (Block b : row)
				b.setType(BlockTypes.WALL);
		for (int c = 1; c <= end.getMazeCol(); c++)
			grid[1][c].setType(BlockTypes.EMPTY);
		for (int r = 1; r <= end.getMazeRow(); r++)
			grid[r][end.getMazeCol()].setType(BlockTypes.EMPTY);
		start.setType(BlockTypes.START);
		end.setType(BlockTypes.ITEM);
		assertTrue(score() < Integer.MAX_VALUE);

		int doorRow = end.getMazeCol() > 1 ? 1 : 3, doorCol = end.getMazeCol() > 1 ? 3 : 1;
		MasterType door = new MasterType().setKey("Red").setKeyCode(0).setType(MasterType.TYPES.OBJECT);
		door.setType(BlockTypes.OBJECT);
		door.setMazeRow(doorRow);
		door.setMazeCol(doorCol);
		grid[doorRow][doorCol] = door;
		assertEquals(Integer.MAX_VALUE, score(), 0);
	}

	@Test
	public void lookUpFindsTheCellOfAPointAndTheEdgeNearestToIt() {
		Block[][] grid = generate(1, new Coordinate(0, 0));
		int last = grid.length;
		Block cell = grid[4][11];
		Coordinate inside = cell.getPosition().add(1, 1);
		assertSame(cell, maze.get(inside));
		assertNull(maze.get(new Coordinate(-10, 500)));

		// Inside, a point snaps to its nearest edge: row 4 is nearer the top than column 11 is
		// to either side.
		assertEquals("( 0, 11 )", maze.getClosest(inside).toString());
		assertEquals("( " + last + ", 11 )", maze.getClosest(new Coordinate(5000, cell.getPosition().getLongitude() + 1)).toString());
		assertEquals("( 0, 11 )", maze.getClosest(new Coordinate(-10, cell.getPosition().getLongitude() + 1)).toString());
		assertSame(grid[last - 1][11], maze.getClosestBlock(new Coordinate(5000, cell.getPosition().getLongitude() + 1)));
	}
}
