package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Sprite extends MenuItem {
    private int posX;
    private int posY;
    private byte flags;
    
    public Sprite() {
    }
    
    public Sprite(int posX, int posY, int flags) {
        this.posX = posX;
        this.posY = posY;
        this.flags = (byte)flags;
    }
    
    public void update() {
        frame = Display2.getOffset(posX, posY);
    }
    
    public void draw(Graphics graphics) {
        int x;
        // Flag 0x8 anchors to the right edge and takes priority over 0x1, which centres. With
        // neither flag set the sprite anchors to the left edge.
        if((flags & 0x8) != 0) {
            x = anchor.viewRight;
        } else if((flags & 0x1) != 0) {
            x = anchor.viewLeft + anchor.viewWidth / 2;
        } else {
            x = anchor.viewLeft;
        }
        Display2.drawSprite(graphics, x, Menu.clipTop, posX, posY, flags);
    }
}
