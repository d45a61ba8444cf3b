/*
 * Turns raw key events into per-frame logical key actions. setKeyState records press and release
 * events as code bits; update runs once per frame to fold them into the held codes, match held
 * codes against each logical key's code mask, and call the HG press or release handlers. Logical
 * keys are checked from the last triple to the first, and the first handled key ends the scan.
 * After a handled key, every held code is latched, so it must be pressed again before it can act.
 * isKeyActive reads the result of the latest update, and describeKeys builds display text from the
 * same KeyNames tables.
 */
package unnamed;

import game.HG;

/**
 * One bit per logical key, so at most 32 keys. KeyNames.keys holds triples of [flags, last press
 * time, code mask]. KeyNames.codes holds pairs.
 */
public final class KeyInput {
    /**
     * Code bits (indexed like KeyNames.codes pairs) that count as down. Bits are added from
     * pressedKeys and removed only through the latch step in update.
     */
    private static int heldKeys = 0;
    private static int pressedKeys = 0;

    /**
     * Code bits that are either released or consumed by a handled key. They are cleared from
     * heldKeys at the next update unless a new press arrived in the meantime.
     */
    private static int latchedKeys = 0;
    /**
     * Logical-key bits found down in the latest update; previousKeys keeps the prior frame's value
     * so update can tell a fresh press from a held one.
     */
    private static int activeKeys = 0;
    private static int previousKeys = 0;

    public static void update() {
        previousKeys = activeKeys;
        activeKeys = 0;

        heldKeys |= pressedKeys;

        // erase keys with state NONE-PRESSED or with state RELEASED-....
        if (latchedKeys != 0) {
            // Example of a quick tap: press and release both arrive before one update, so bit b is
            // set in both pressedKeys and latchedKeys. Here released is 0 and the key stays held
            // for this frame. On the next update pressedKeys is 0, so b is released and dropped.
            latchedKeys &= heldKeys;
            int released = latchedKeys & ~pressedKeys;
            heldKeys &= ~released;
            latchedKeys &= ~released;
        }// if

        pressedKeys = 0;

        int keys = heldKeys;
        for (int i = KeyNames.keys.length - 3; i >= 0; i -= 3) {
            int key = i / 3;
            int keystate = KeyNames.keys[i];
            // A key counts as continuing only if it was active last frame and has not been latched
            // since, so a consumed key looks fresh again on its next press.
            boolean wasActive = ((previousKeys & (1 << key)) != 0) && ((latchedKeys & (1 << key)) == 0);
            boolean keyPressed = (KeyNames.keys[i + 2] & keys) != 0;

            boolean handled = false;

            if (keyPressed) {
                activeKeys |= (1 << key);

                if (wasActive) {
                    // Flag 2 asks for repeated handling while the key stays down; the final true
                    // marks the call as a held repeat.
                    if ((keystate & 2) != 0) {
                        handled = HG.handleKeyPress(key, false, true);
                    }// if
                }// if
                else {
                    boolean timeBasedPress = false;
                    int now = HG.NOW;

                    // Flag 4 turns a second press within 500 ms of the previous one into a
                    // time-based press. Example: last press at 1000 and now 1400 gives a
                    // difference of 400, which qualifies.
                    if ((keystate & 4) != 0) {

                        int lastPressTime = KeyNames.keys[i + 1];

                        timeBasedPress = (now - lastPressTime) <= 500;

                        // cancelled when another, unrelated key was pressed after this one
                        for (int j = KeyNames.keys.length - 3; timeBasedPress && (j >= 0); j -= 3) {
                            // The key's own triple always passes because its mask overlaps itself.
                            // Any other key pressed later than lastPressTime with a disjoint mask
                            // cancels the double press.
                            timeBasedPress &= (KeyNames.keys[j + 1] <= lastPressTime)
                                    || ((KeyNames.keys[j + 2] & KeyNames.keys[i + 2]) != 0);
                        }// for
                    }// if

                    // The press time is recorded whether or not the press is handled, so it
                    // becomes the reference point for the next double-press check.
                    KeyNames.keys[i + 1] = now;

                    if (((keystate & 1) != 0) || timeBasedPress) {
                        handled = HG.handleKeyPress(key,
                                timeBasedPress, false);
                    }// if
                }// else
            }// if
            else if (wasActive) {
                handled = HG.handleKeyRelease(key);
            }

            // Latching every held code and stopping here makes one handled key per frame, and
            // forces the keys involved to be pressed again before they act.
            if (handled) {
                latchKeys();
                break;
            }
        }// for i
    }// update()

    public static void setKeyState(int keyCode, boolean firstPressed)
    {
        try {
            int keyNo = -1;

            // Codes are stored as pairs whose first element is the key code, so pair index i maps
            // to bit i >> 1. Scanning from the end means the last matching pair wins.
            for (int i = KeyNames.codes.length - 2; i >= 0; i -= 2) {
                if (KeyNames.codes[i] == keyCode) {
                    keyNo = i >> 1;
                    break;
                }// if
            }// for i

            if (keyNo != -1) {
                if (firstPressed) {
                    pressedKeys |= 1 << keyNo;
                }//if
                else {
                    // A non-first event is recorded as a latch, and update turns it into a release
                    // unless the same code is pressed again.
                    latchedKeys |= 1 << keyNo;
                }// if
            }// if
        } catch (Exception e) {
        }// try
    }// setKeyState()

    public static void latchKeys() {
        latchedKeys |= heldKeys | pressedKeys;
    }// latchKeys()

    public static boolean isKeyActive(int key) {
        return (activeKeys & (1 << key)) != 0;
    }// isKeyActive()

    /**
     * Lists the display names of the codes in the key's mask, joined by ", " and skipping codes
     * whose second pair element is -1. With a sequence holding names A and B, the text continues
     * as ":\nA / B \n\n".
     */
    public static String describeKeys(int keys, int sequence) {
        StringBuffer text = null;
        int mask = KeyNames.keys[(keys * 3) + 2];

        for (int i = 0; i < 32; i++) {
            if ((mask & (1 << i)) != 0) {
                int code = KeyNames.codes[(i << 1) + 1];
                if (code != -1) {
                    if (text == null) {
                        text = new StringBuffer();
                    }// if
                    else {
                        text = text.append(',').append(' ');
                    }// else

                    text = text.append(KeyNames.keyName(code));
                }// if
            }// if
        }// for i

        if (sequence != -1) {
            int[] keySeq = KeyNames.sequences[sequence];
            text = text.append(':').append('\n');

            for (int i = 0, keySeqLen = keySeq.length; i < keySeqLen; i++) {
                int code = keySeq[i];
                text = text.append(KeyNames.keyName(code)).append(' ');
                if ((i + 1) < keySeqLen) {
                    text = text.append('/').append(' ');
                }// if
            }// for i
            text = text.append('\n').append('\n');
        }// if

        return text.toString();
    }// describeKeys()
}
