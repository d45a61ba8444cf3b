package unnamed;

import game.HG;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The first screen, shown while the MIDlet starts; HG's loop starts the main load once it has
 * been painted.
 */
public final class LoadingCanvas extends Canvas {
    public static boolean finished;

    public LoadingCanvas(HG midlet) {
        finished = false;
    }

    protected void paint(Graphics g) {
        g.setColor(0xffffff);
        g.fillRect(0, 0, getWidth(), getHeight());
        finished = true;
    }
}
