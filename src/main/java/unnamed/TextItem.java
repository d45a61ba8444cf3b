package unnamed;

import javax.microedition.lcdui.Graphics;

/** Text wrapped to the width of the menu. */
public class TextItem extends MenuItem {
    private final String text;
    private final int font;
    private final int align;
    private String[] lines;

    public TextItem(int id) {
        this(KeyNames.getString(id));
    }

    public TextItem(String text) {
        this(text, 0, Graphics.HCENTER);
    }

    public TextItem(int id, int font, int anchor) {
        this(KeyNames.getString(id), font, anchor);
    }

    /** Only the horizontal part of the anchor is kept: the lines run down from the row's top. */
    protected TextItem(String text, int font, int anchor) {
        this.text = text;
        this.font = font;
        this.align = anchor & (Graphics.LEFT | Graphics.HCENTER | Graphics.RIGHT);
    }

    public void update() {
        lines = KeyNames.wrapText(text, Display2.getFont(font), menu.viewWidth);
        height = lines.length * Display2.getFontHeight(font);
    }

    public void draw(Graphics g) {
        menu.drawLines(g, lines, font, align | Graphics.TOP, 1, Display2.getColor(23), Display2.getColor(12));
    }
}
