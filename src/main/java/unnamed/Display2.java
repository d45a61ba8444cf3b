package unnamed;

import game.HG;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The screen, image, font, colour and text-drawing layer. Image n is the resource "/in.png", cut
 * into equal frames; a frame id packs the column in bits 0-3 and the row in bits 4-7, higher bits
 * are drawing flags. The numbers of each image come from "/gt" (see getProperty), the colours
 * from "/c" and the fonts from "/f".
 */
public final class Display2 {
    /** Per-image numbers: frame width, frame height, columns, rows, anchor, then free ones. */
    public static final int PROP_WIDTH = 0;
    public static final int PROP_HEIGHT = 1;
    public static final int PROP_COLUMNS = 2;
    public static final int PROP_ROWS = 3;
    public static final int PROP_ANCHOR = 4;

    public static int width;
    public static int height;

    private static short[][] properties = new short[0][];
    private static Image[] images = new Image[0];
    private static boolean[] flags = new boolean[0];
    private static int[] colors = new int[0];
    private static Font[] fonts = new Font[0];

    /**
     * "/gt": a short count, then per image a byte n and n shorts; "/c": a short count and that
     * many RGB ints; "/f": a short count and per font its face, style and size bytes.
     */
    public static void loadResource(String name) throws IOException {
        DataInputStream in = new DataInputStream(Prefs.openResource(name));
        int count = in.readShort();
        if (name.equals("/gt")) {
            properties = new short[count][];
            images = new Image[count];
            flags = new boolean[count];
            for (int i = 0; i < count; i++) {
                properties[i] = new short[in.readByte()];
                for (int k = 0; k < properties[i].length; k++) {
                    properties[i][k] = in.readShort();
                }
            }
        } else if (name.equals("/c")) {
            colors = new int[count];
            for (int i = 0; i < count; i++) {
                colors[i] = in.readInt();
            }
        } else {
            fonts = new Font[count];
            for (int i = 0; i < count; i++) {
                fonts[i] = Font.getFont(in.readByte(), in.readByte(), in.readByte());
            }
        }
        in.close();
    }

    public static int getProperty(int image, int k) {
        short[] p = properties[image];
        return k < p.length ? p[k] : 0;
    }

    public static void setImageFlag(int image, boolean flag) {
        flags[image] = flag;
    }

    /** Loads every image whose flag equals the argument. */
    public static void setLoaded(boolean flagged) {
        for (int i = 0; i < images.length; i++) {
            if (flags[i] == flagged && properties[i].length > 0) {
                loadImage(i, flagged);
            }
        }
    }

    public static void loadImage(int image, boolean flag) {
        flags[image] = flag;
        if (images[image] == null) {
            try {
                images[image] = Image.createImage("/i" + image + ".png");
            } catch (IOException e) {
                HG.handleError(e, "Display2.loadImage(" + image + ")");
            }
        }
    }

    public static int resourceCount() {
        return images.length;
    }

    public static boolean isResourceLoaded(int image) {
        return images[image] != null;
    }

    /** The scene has started: the host's pause no longer holds it. */
    public static void setPaused(boolean paused) {
        HG.setPause(paused);
    }

    public static short frameAt(int column, int row) {
        return (short) (column | row << 4);
    }

    public static int frameColumn(int frame) {
        return frame & 0xF;
    }

    public static int frameRow(int frame) {
        return frame >> 4 & 0xF;
    }

    /** The width of one frame of the image; the frame argument is kept for the callers. */
    public static int getFrameWidth(int image, int frame) {
        return getProperty(image, PROP_WIDTH);
    }

    /** The height of one frame of the image. */
    public static int getFrameHeight(int image, int frame) {
        return getProperty(image, PROP_HEIGHT);
    }

    /** Draws a frame at the image's own anchor (TOP|LEFT when it has none). */
    public static void drawIcon(Graphics g, int x, int y, int image, int frame) {
        drawSprite(g, x, y, image, frame, getProperty(image, PROP_ANCHOR));
    }

    public static void drawSprite(Graphics g, int x, int y, int image, int frame, int anchor) {
        loadImage(image, flags[image]);
        Image img = images[image];
        if (img == null) {
            return;
        }
        int w = getFrameWidth(image, 0);
        int h = getFrameHeight(image, 0);
        int column = frameColumn(frame) % Math.max(1, getProperty(image, PROP_COLUMNS));
        int row = frameRow(frame) % Math.max(1, getProperty(image, PROP_ROWS));
        if ((anchor & (Graphics.TOP | Graphics.BOTTOM | Graphics.VCENTER)) == 0) {
            anchor |= Graphics.TOP;
        }
        if ((anchor & (Graphics.LEFT | Graphics.RIGHT | Graphics.HCENTER)) == 0) {
            anchor |= Graphics.LEFT;
        }
        g.drawRegion(img, column * w, row * h, w, h, Sprite.TRANS_NONE, x, y, anchor);
    }

    public static int getColor(int n) {
        return colors[n];
    }

    public static Font getFont(int n) {
        return n < 0 ? Font.getDefaultFont() : fonts[n];
    }

    public static int getFontHeight(int n) {
        return getFont(n).getHeight();
    }

    public static int stringWidth(String text, Font font) {
        return font.stringWidth(text);
    }

    public static void clearScreen(Graphics g, int color) {
        restoreClip(g);
        g.setColor(color);
        g.fillRect(0, 0, width, height);
    }

    public static void fillArea(Graphics g, int x, int y, int w, int h) {
        g.fillRect(x, y, w, h);
    }

    public static void restoreClip(Graphics g) {
        g.setClip(0, 0, width, height);
    }

    /**
     * Draws one line of text. A VCENTER anchor centres the line on y; a non-zero style first draws
     * the text one pixel down and right in the shadow colour.
     */
    public static void drawText(Graphics g, int x, int y, String text, int font, int anchor, int style, int color, int shadow) {
        Font f = getFont(font);
        g.setFont(f);
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= f.getHeight() / 2;
            anchor &= ~Graphics.VCENTER;
        }
        if ((anchor & (Graphics.TOP | Graphics.BOTTOM | Graphics.BASELINE)) == 0) {
            anchor |= Graphics.TOP;
        }
        if ((anchor & (Graphics.LEFT | Graphics.RIGHT | Graphics.HCENTER)) == 0) {
            anchor |= Graphics.LEFT;
        }
        if (style != 0) {
            g.setColor(shadow);
            g.drawString(text, x + 1, y + 1, anchor);
        }
        g.setColor(color);
        g.drawString(text, x, y, anchor);
    }

    /**
     * The start and end offsets of each line of text wrapped to width: lines break at '\n' and,
     * where a line is too wide, at its last space (or mid-word when it has none).
     */
    static int[] breakLines(String text, Font font, int width) {
        int[] lines = new int[16];
        int count = 0;
        int start = 0;
        int length = text.length();
        while (start < length || count == 0) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = length;
            }
            while (end > start && font.substringWidth(text, start, end - start) > width) {
                int space = text.lastIndexOf(' ', end - 1);
                end = space > start ? space : end - 1;
            }
            if (end == start && start < length && text.charAt(start) != '\n') {
                end++;
            }
            if (count + 2 > lines.length) {
                int[] grown = new int[lines.length * 2];
                System.arraycopy(lines, 0, grown, 0, count);
                lines = grown;
            }
            lines[count++] = start;
            lines[count++] = end;
            start = end < length && (text.charAt(end) == ' ' || text.charAt(end) == '\n') ? end + 1 : end;
            if (start >= length) {
                break;
            }
        }
        int[] result = new int[count];
        System.arraycopy(lines, 0, result, 0, count);
        return result;
    }

    /**
     * Lays text out in the box (x, y, w, h): the result holds the box, anchor, style and colours,
     * then the line offsets of breakLines. The cache argument is replaced, never reused.
     */
    public static int[] layoutText(int[] cache, String text, int font, int x, int y, int w, int h, int anchor, int style, int color, int shadow) {
        int[] lines = breakLines(text, getFont(font), w);
        int[] layout = new int[8 + lines.length];
        layout[0] = x;
        layout[1] = y;
        layout[2] = w;
        layout[3] = h;
        layout[4] = anchor;
        layout[5] = style;
        layout[6] = color;
        layout[7] = shadow;
        System.arraycopy(lines, 0, layout, 8, lines.length);
        return layout;
    }

    /** Draws a layout of layoutText, clipped to its box and centred in it by its anchor. */
    public static void drawLayoutText(Graphics g, int[] layout, String text, int font) {
        int lineHeight = getFontHeight(font);
        int count = (layout.length - 8) / 2;
        int x = layout[0];
        int y = layout[1];
        int anchor = layout[4] & (Graphics.LEFT | Graphics.RIGHT | Graphics.HCENTER);
        if (anchor == Graphics.HCENTER) {
            x += layout[2] / 2;
        } else if (anchor == Graphics.RIGHT) {
            x += layout[2];
        }
        if ((layout[4] & Graphics.VCENTER) != 0) {
            y += (layout[3] - count * lineHeight) / 2;
        }
        g.clipRect(layout[0], layout[1], layout[2], layout[3]);
        for (int i = 0; i < count; i++) {
            String line = text.substring(layout[8 + i * 2], layout[9 + i * 2]);
            drawText(g, x, y + i * lineHeight, line, font, anchor | Graphics.TOP, layout[5], layout[6], layout[7]);
        }
    }
}
