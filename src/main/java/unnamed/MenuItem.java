package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * One row of a Menu. The menu measures each item with update(), which leaves its height in frame,
 * and paints it with draw() while Menu's clip statics describe the row.
 */
public abstract class MenuItem {
    /** The height of the row. */
    public int frame;

    /** The menu that holds the item. */
    public Menu anchor;

    public void setMenu(Menu menu) {
        anchor = menu;
    }

    /** A blank row of the given height. */
    public void init(int height) {
        frame = height;
    }

    public void update() {
    }

    public void draw(Graphics g) {
    }

    public int getHeight() {
        return frame;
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
