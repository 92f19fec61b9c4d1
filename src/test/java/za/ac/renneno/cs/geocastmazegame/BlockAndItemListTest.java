/*
 * Checks two rules the game relies on: blocks compare equal by grid row and column alone, whatever
 * their position or size, and held items are found by key and cleared from the list the screens
 * show.
 */
package za.ac.renneno.cs.geocastmazegame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BlockAndItemListTest {

	@Test
	public void blocksAreTheSameCellByGridPlaceSoAKeyOnTheStartIsTheStart() {
		// The key gets only the start's row and column, with no position or size.
		Block start = new Block(new Coordinate(40, 40), 50, 50, 1, 1);
		MasterType key = new MasterType().setKey("Red");
		key.setMazeRow(1);
		key.setMazeCol(1);
		Block farther = new Block(new Coordinate(130, 220), 50, 50, 3, 5);

		assertTrue(key.equals(start));
		assertTrue(start.equalsMazeBlock(key));
		assertFalse(farther.equals(start));
		// |1 - 3| + |1 - 5| = 2 + 4 = 6 grid steps.
		assertEquals(6, start.manhattenDistTo(farther));
		// A new cell is a covered wall until the maze opens it.
		assertEquals(Block.BlockTypes.WALL, farther.getType());
		assertTrue(farther.getCovered() > 0);
	}

	@Test
	public void heldItemsAreFoundByTheirKeyAndClearedInTheListShown() {
		ItemList items = ItemList.getInstance();
		// ItemList is process-wide, so items left by earlier tests are dropped first.
		items.removeAll();
		// The reference is taken before removeAll, to show that the same list object is emptied
		// rather than replaced.
		ArrayList<MasterType> shown = items.getItemArrayList();
		items.addItem(new MasterType().setKey("Blue"));
		items.setPlayerCanPickup(true);

		assertTrue(items.checkForItem("Blue"));
		assertFalse(items.checkForItem("Treasure"));
		items.removeAll();
		assertTrue(shown.isEmpty());
		assertFalse(items.getPlayerCanPickup());
		assertNull(items.getPlayerCanPickupItem());
	}
}
