package za.ac.renneno.cs.geocastmazegame;

import java.io.Serializable;

/**
 * One cell of the maze grid: its corner position in microdegrees, its size along latitude (width)
 * and longitude (height), its row and column in the grid, its depth from the start and how far
 * it is covered (0 visible, 1 half shade, 2 dark). A new block is a covered wall.
 */
public class Block implements Serializable {
	private static final long serialVersionUID = 2873468823471623093L;

	public static enum BlockTypes {
		WALL, PASSAGE, EMPTY, START, ITEM, OBJECT
	};

	private Coordinate position;
	private double width, height;
	private int mazeRow, mazeCol;
	private int depth = 0;
	private int covered = 2;
	private BlockTypes type = BlockTypes.WALL;

	public Block() {
		this(new Coordinate(), 0, 0, 0, 0);
	}

	public Block(Coordinate position, int width, int height, int row, int col) {
		this.position = position;
		this.width = width;
		this.height = height;
		this.mazeRow = row;
		this.mazeCol = col;
	}

	/**
	 * A plain copy of this cell's place and size, kept when the cell is replaced in the grid.
	 */
	public Block getBlock() {
		Block b = new Block(position, 0, 0, mazeRow, mazeCol);
		b.width = width;
		b.height = height;
		return b;
	}

	/**
	 * Number of grid steps between the two cells along rows and columns.
	 */
	public int manhattenDistTo(Block other) {
		return Math.abs(mazeRow - other.mazeRow) + Math.abs(mazeCol - other.mazeCol);
	}

	/**
	 * True when both blocks stand on the same cell of the grid.
	 */
	public boolean equalsMazeBlock(Block other) {
		return other != null && mazeRow == other.mazeRow && mazeCol == other.mazeCol;
	}

	/**
	 * Blocks are the same cell when they share a grid row and column, so a key or door placed on
	 * the start cell still counts as the start.
	 */
	@Override
	public boolean equals(Object other) {
		return other instanceof Block && equalsMazeBlock((Block) other);
	}

	@Override
	public int hashCode() {
		return 31 * mazeRow + mazeCol;
	}

	public Coordinate getPosition() { return position; }
	public void setPosition(Coordinate position) { this.position = position; }
	public double getWidth() { return width; }
	public void setWidth(double width) { this.width = width; }
	public double getHeight() { return height; }
	public void setHeight(double height) { this.height = height; }
	public int getMazeRow() { return mazeRow; }
	public void setMazeRow(int mazeRow) { this.mazeRow = mazeRow; }
	public int getMazeCol() { return mazeCol; }
	public void setMazeCol(int mazeCol) { this.mazeCol = mazeCol; }
	public int getDepth() { return depth; }
	public void setDepth(int depth) { this.depth = depth; }
	public int getCovered() { return covered; }
	public void setCovered(int covered) { this.covered = covered; }
	public BlockTypes getType() { return type; }
	public void setType(BlockTypes type) { this.type = type; }
}
