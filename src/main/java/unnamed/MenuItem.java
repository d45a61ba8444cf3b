package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * One row of a Menu. The menu measures each item with update(), which sets its height,
 * and paints it with draw() while Menu's clip statics describe the row.
 */
public abstract class MenuItem {
    /** The height of the row. */
    public int height;

    /** The menu that holds the item. */
    public Menu menu;

    public void setMenu(Menu menu) {
        this.menu = menu;
    }

    /** A blank row of the given height. */
    public void init(int height) {
        this.height = height;
    }

    public void update() {
    }

    public void draw(Graphics g) {
    }

    public int getHeight() {
        return height;
    }

    public boolean allowsActivate() {
        return false;
    }

    public boolean activate() {
        return false;
    }

    public boolean handleKey(int key) {
        return false;
    }
}
