package unnamed;

import javax.microedition.lcdui.Graphics;

/** A row of the controls menu: the names of the keys that press a logical key, and what it does. */
public final class GaugeItem extends TextItem {
    public GaugeItem(int key, int sequence, int font) {
        super(KeyInput.describeKeys(key, sequence), font, Graphics.LEFT);
    }
}
