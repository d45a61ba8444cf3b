/*
 * A label row that draws one text from KeyNames with the given font and anchor.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/** One line of text centred in the menu. */
public final class LabelItem extends MenuItem {
    private final int textId;
    private final int font;
    private final int align;

    public LabelItem(int textId, int font, int anchor, int mc) {
        this.textId = textId;
        this.font = font;
        this.align = anchor;
    }

    public void update() {
        // The row is one line of font 2 tall, whichever font the label draws with.
        height = Display2.getFontHeight(2);
    }

    public void draw(Graphics g) {
        menu.drawLabel(g, KeyNames.getString(textId), font, align, 1, Display2.getColor(10), Display2.getColor(11), Menu.clipTop);
    }
}
