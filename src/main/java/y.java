import game.HG;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import unnamed.KeyInput;

/**
 * The game canvas, which HG builds by its class name. It hands the host's calls on: painting to
 * HG, keys to KeyInput, size changes to HG, and being hidden or shown to the pause.
 */
public final class y extends Canvas {
    public y() {
        setFullScreenMode(true);
    }

    protected void paint(Graphics g) {
        HG.paint(g);
    }

    protected void keyPressed(int keyCode) {
        KeyInput.setKeyState(keyCode, true);
    }

    protected void keyReleased(int keyCode) {
        KeyInput.setKeyState(keyCode, false);
    }

    protected void sizeChanged(int w, int h) {
        HG.handleSizeChanged(w, h);
    }

    protected void hideNotify() {
        HG.setPause(true);
    }

    protected void showNotify() {
        HG.instance.resumeApp();
    }
}
