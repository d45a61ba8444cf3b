/*
 * Menu item whose no-argument constructor leaves it uninitialized, while the typed constructor
 * runs init with the given type.
 */
package unnamed;

public final class Slot extends unnamed.MenuItem {

	public Slot(){
		
	}

	public Slot(int type) {
		init(type);
	}
	
}
