/*
 * Menu item showing one frame of an image: update takes its height from that frame, and draw picks
 * x from the MIDP anchor bits, RIGHT first, then HCENTER, else left.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Sprite extends MenuItem {
    private int image;
    private int frame;
    private byte anchor;
    
    public Sprite() {
    }
    
    public Sprite(int image, int frame, int anchor) {
        this.image = image;
        this.frame = frame;
        this.anchor = (byte)anchor;
    }
    
    public void update() {
        height = Display2.getFrameHeight(image, frame);
    }
    
    public void draw(Graphics graphics) {
        int x;
        if((anchor & 0x8) != 0) {
            x = menu.viewRight;
        } else if((anchor & 0x1) != 0) {
            x = menu.viewLeft + menu.viewWidth / 2;
        } else {
            x = menu.viewLeft;
        }
        // The same anchor goes to drawSprite, so the frame lines up with the chosen x.
        Display2.drawSprite(graphics, x, Menu.clipTop, image, frame, anchor);
    }
}
