/*
 * Draws a centred text button whose colour shows whether the menu has it selected, and passes its
 * stored command and argument to HG when activated.
 */
package unnamed;

import game.HG;

import javax.microedition.lcdui.Graphics;

/** A button: its text, and the command it runs through HG.handleCommand. */
public final class ImageItem extends MenuItem {
    private final int textId;
    private final int command;
    private final int commandArg;

    public ImageItem(int textId, int command, int commandArg) {
        this.textId = textId;
        this.command = command;
        this.commandArg = commandArg;
    }

    public void update() {
        // The row is one line of font 3 plus 6 pixels.
        height = Display2.getFontHeight(3) + 6;
    }

    public void draw(Graphics g) {
        // Colour 21 marks the selected button, colour 20 the others.
        int color = Display2.getColor(menu.getSelectedItem() == this ? 21 : 20);
        menu.drawText(g, KeyNames.getString(textId), 3, Graphics.HCENTER | Graphics.VCENTER, 1, color, Display2.getColor(12), false);
    }

    public boolean allowsActivate() {
        return true;
    }

    /**
     * Always reports the key as handled, whatever the command does.
     */
    public boolean activate() {
        HG.handleCommand(command, commandArg);
        return true;
    }
}
