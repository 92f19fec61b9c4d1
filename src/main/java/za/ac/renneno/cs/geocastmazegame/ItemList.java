package za.ac.renneno.cs.geocastmazegame;

import java.util.ArrayList;

/**
 * Process-wide list of the items the player holds, and the item the player stands on and may
 * pick up.
 */
public class ItemList {
	private static ItemList instance = null;
	private final ArrayList<MasterType> items = new ArrayList<MasterType>();
	private boolean playerCanPickup = false;
	private MasterType playerCanPickupItem = null;

	private ItemList() {
	}

	public static ItemList getInstance() {
		if (instance == null)
			instance = new ItemList();
		return instance;
	}

	/**
	 * Empties the held items in place, so adapters showing the list see it empty, and clears the
	 * pick-up state.
	 */
	public void removeAll() {
		items.clear();
		playerCanPickup = false;
		playerCanPickupItem = null;
	}

	/**
	 * Returns the live list.
	 */
	public ArrayList<MasterType> getItemArrayList() {
		return items;
	}

	public void addItem(MasterType item) {
		items.add(item);
	}

	/**
	 * True when a held item carries this key: a door's colour, or "Treasure".
	 */
	public boolean checkForItem(String key) {
		for (MasterType item : items) {
			if (item.getKey().equals(key))
				return true;
		}
		return false;
	}

	public void setPlayerCanPickup(boolean canPickup) {
		playerCanPickup = canPickup;
	}

	public boolean getPlayerCanPickup() {
		return playerCanPickup;
	}

	public void setPlayerCanPickupItem(MasterType item) {
		playerCanPickupItem = item;
	}

	public MasterType getPlayerCanPickupItem() {
		return playerCanPickupItem;
	}
}
