/*
 * Mirrors overlays added to an osmdroid OverlayManager in two keyed tables, temporary and
 * permanent, so they can be removed by name or in bulk. One instance is shared. The manager given
 * to getInstance is used only on first creation, and setNewManager rebinds it to another map.
 */
package za.ac.renneno.cs.geocastmazegame;

import java.io.Serializable;
import java.util.Hashtable;

import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.OverlayManager;

public class OverlayManagerManager implements Serializable {
	private static final long serialVersionUID = 8123311589248488420L;
	private Hashtable<String, Overlay> permanent;
	private Hashtable<String, Overlay> temporary;
	private static OverlayManagerManager instance = null;
	private OverlayManager main = null;

	private OverlayManagerManager() {

	}

	private OverlayManagerManager(OverlayManager main) {
		this.permanent = new Hashtable<String, Overlay>();
		this.temporary = new Hashtable<String, Overlay>();
		this.main = main;

	}

	public static OverlayManagerManager getInstance(OverlayManager main) {
		if (instance == null) {
			instance = new OverlayManagerManager(main);
		}

		return instance;
	}

	public void setNewManager(OverlayManager manager) {
		this.main = manager;
	}

	/**
	 * Re-adding a key replaces only the table entry; the overlay already in main stays there, so
	 * callers remove the key first.
	 */
	public void addNewTemporary(String key, Overlay obj) {
		temporary.put(key, obj);
		this.main.add(obj);
	}

	public void addNewPermanent(String key, Overlay obj) {
		permanent.put(key, obj);
		this.main.add(obj);
	}

	/**
	 * The permanent table is searched first; a key in both loses only its permanent overlay.
	 * Returns false when the key is in neither.
	 */
	public boolean remove(String key) {
		if (permanent.containsKey(key)) {
			main.remove(permanent.remove(key));
			return true;
		} else if (temporary.containsKey(key)) {
			main.remove(temporary.remove(key));
			return true;
		} else {
			return false;
		}
	}

	public void removeAll() {
		for (Overlay x : temporary.values()) {
			main.remove(x);
		}
		temporary.clear();
		for (Overlay x : permanent.values()) {
			main.remove(x);
		}
		permanent.clear();
	}

	public void removeAllTemporary() {
		for (Overlay x : temporary.values()) {
			main.remove(x);
		}
		temporary.clear();
	}

	public void removeAllPermanent() {
		for (Overlay x : permanent.values()) {
			main.remove(x);
		}
		permanent.clear();
	}

	/**
	 * Searches in the reverse order of remove: temporary first.
	 */
	public Overlay get(String key) {
		return temporary.containsKey(key) ? temporary.get(key) : permanent.get(key);
	}

}
