/*
 * Shows an HG option as a percentage above a bar, filled by where the value lies between min and
 * max. Keys 3 and 4 move it by step within that range, store it with HG.setOption, then pass it to
 * SoundManager.applyVolume.
 */
package unnamed;

import game.HG;

import javax.microedition.lcdui.Graphics;

/** A slider over an option of HG, moved by left and right in steps. */
public final class ChoiceItem extends MenuItem {
    private final int option;
    private final int min;
    private final int max;
    private final int step;

    public ChoiceItem(int option, int min, int max, int step, int x) {
        this.option = option;
        this.min = min;
        this.max = max;
        this.step = step;
    }

    public void update() {
        height = Display2.getFontHeight(2) + 12;
    }

    public void draw(Graphics g) {
        int value = HG.getOption(option);
        int x = Menu.clipLeft + 4;
        int w = Menu.clipWidth - 8;
        int y = Menu.clipTop + Display2.getFontHeight(2) + 2;
        g.setColor(Display2.getColor(menu.getSelectedItem() == this ? 21 : 20));
        g.drawRect(x, y, w, 6);
        // The fill grows linearly: with min 0, max 100 and value 40, a 100-pixel bar fills 40
        // pixels.
        g.fillRect(x, y, w * (value - min) / (max - min), 6);
        Display2.drawText(g, Menu.clipLeft + Menu.clipWidth / 2, Menu.clipTop, value + "%", 2, Graphics.TOP | Graphics.HCENTER, 1, Display2.getColor(23), Display2.getColor(12));
    }

    public boolean allowsActivate() {
        return true;
    }

    public boolean handleKey(int key) {
        int value = HG.getOption(option);
        if (key == 3) {
            value = Math.max(min, value - step);
        } else if (key == 4) {
            // The value is clamped to the range: 95 plus step 10 with max 100 gives 100, not 105.
            value = Math.min(max, value + step);
        } else {
            // Other keys return false, so the caller can still handle them.
            return false;
        }
        HG.setOption(option, value);
        SoundManager.applyVolume(option, 0);
        return true;
    }
}
