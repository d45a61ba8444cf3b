package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;

/**
 * The text table and the key table that KeyInput reads. Every device key has a slot in codes (its
 * key code and the text id of its name); every logical key has a triple in keys: its event flags
 * (1 a press event), the time of its last press and the mask of the device slots that press it.
 */
public final class KeyNames {
    /** How the screen is turned: 0 and 1 upright, 2 and 3 on its side. */
    public static int orientation;

    private static String[] strings = new String[0];

    private static final int UP = 1, DOWN = 1 << 1, LEFT = 1 << 2, RIGHT = 1 << 3, FIRE = 1 << 4;
    private static final int SOFT_LEFT = 1 << 5, SOFT_RIGHT = 1 << 6, DIGIT = 1 << 7;

    public static final int[] codes = {
        -1, 100, -2, 101, -3, 102, -4, 103, -5, 104, -6, 105, -7, 106,
        '0', 107, '1', 108, '2', 109, '3', 110, '4', 111, '5', 112, '6', 113, '7', 114, '8', 115, '9', 116,
        '*', 117, '#', 118,
    };

    public static final int[] keys = {
        1, 0, FIRE | SOFT_LEFT | DIGIT << 5,   // 0 skip, confirm
        1, 0, FIRE | SOFT_LEFT | DIGIT << 5,   // 1 resume from pause
        1, 0, UP | DIGIT << 2,                 // 2 up
        1, 0, LEFT | DIGIT << 4,               // 3 left
        1, 0, RIGHT | DIGIT << 6,              // 4 right
        1, 0, DOWN | DIGIT << 8,               // 5 down
        1, 0, FIRE | DIGIT << 5,               // 6 fire, select
        1, 0, DIGIT << 1,                      // 7 turret to the left
        1, 0, DIGIT << 3,                      // 8 turret to the right
        0, 0, 0, 0, 0, 0, 0, 0, 0,             // 9-11 unused
        1, 0, SOFT_LEFT,                       // 12 left soft key
        1, 0, SOFT_RIGHT,                      // 13 right soft key
        1, 0, DIGIT, 1, 0, DIGIT << 1, 1, 0, DIGIT << 2, 1, 0, DIGIT << 3, 1, 0, DIGIT << 4,
        1, 0, DIGIT << 5, 1, 0, DIGIT << 6, 1, 0, DIGIT << 7, 1, 0, DIGIT << 8, 1, 0, DIGIT << 9,
        1, 0, DIGIT << 10,                     // 24 '*'
        1, 0, DIGIT << 11,                     // 25 '#'
    };

    /** What each row of the controls menu tells of its key, as text ids. */
    public static final int[][] sequences = {
        { 120 }, { 121 }, { 122 }, { 123 }, { 124 }, { 125 }, { 126 }, { 127 },
    };

    /** "/t": a short count, then that many UTF strings. */
    public static void loadKeyNames() throws IOException {
        DataInputStream in = new DataInputStream(Prefs.openResource("/t"));
        strings = new String[in.readShort()];
        for (int i = 0; i < strings.length; i++) {
            strings[i] = in.readUTF();
        }
        in.close();
    }

    public static String getString(int id) {
        return strings[id];
    }

    public static String keyName(int code) {
        return getString(code);
    }

    public static String[] wrapText(String text, Font font, int width) {
        int[] offsets = Display2.breakLines(text, font, width);
        String[] lines = new String[offsets.length / 2];
        for (int i = 0; i < lines.length; i++) {
            lines[i] = text.substring(offsets[i * 2], offsets[i * 2 + 1]);
        }
        return lines;
    }
}
