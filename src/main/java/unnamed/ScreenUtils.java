/*
 * Static helpers for the menu screens: a per-tick sound timer, per-screen menu building, margin
 * layout from screen size and icon 2 width, tiled background and frame drawing, scroll arrow and
 * command label drawing, cheat code entry and default option bytes. buildMenu, layoutMenu and
 * onMenuOpen set up a Menu, and the draw methods read the margins and layout mode that layoutMenu
 * wrote. Shared state lives in timer, HG.cheatCode and Game's flags.
 */
package unnamed;

import game.HG;

import javax.microedition.lcdui.Graphics;

public final class ScreenUtils {
    /**
     * Starts at Integer.MAX_VALUE, so the 250 tick reset cycle only begins once the value has been
     * counted down below 0.
     */
    public static int timer = Integer.MAX_VALUE;
    
    public static void tickTimer(Menu menu) {
        // The timer freezes while a menu is open or the application is paused.
        if(Game.menuOpen || HG.isPaused()) {
            return;
        }
        // Counts down 30 per tick. While sound 0 is not playing, the timer going negative resets
        // it to 250; from 250 it reaches 10 after 8 ticks and goes negative on the 9th.
        timer -= 30;
        if(!SoundManager.isSoundPlaying(0)) {
            if(timer < 0) {
                SoundManager.setCurrentSound(-1, false);
                timer = 250;
            } else if(timer <= 30) {
                SoundManager.setCurrentSound(0, true);
            }
        }
    }
    
    public static void buildMenu(Menu menu, int screenId) {
        switch(screenId) {
            case 5:
                // Appends four characters, indices 6 to 9, of a fixed string after "(c) " and
                // inserts the line at the top, with the version property at index 3.
                menu.insertItem(new TextItem(new StringBuffer().append("(c) ").append("28-04-2010 16:16:16".substring(6, 10)).toString()), 0);
                menu.insertItem(new TextItem(HG.instance.getAppProperty("MIDlet-Version")), 3);
            break;
            case 6:
                Game.menuOpen = false;
                return;
            case 9:
                Game.loadScores();
                // Any one nonzero best value is enough to show the score list; otherwise a single
                // text item 59 is shown with the left command cleared.
                boolean hasScore = Game.highScore != 0 || Game.bestKills != 0 || Game.bestTime != 0 || Game.bestLevel != 0;
                if(hasScore) {
                    // Half the frame height of icon 2 goes between pairs.
                    int spacing = Display2.getFrameHeight(2, 0) / 2;
                    menu.leftCommandType = 3;
                    menu.leftCommand = HG.CMD_TARGET_PUSH_MENU | 10;
                    // Pairs of label id and value
                    int[] obj = new int[] {10, Game.highScore, 57, Game.bestLevel, 58, Game.bestTime, 56, Game.bestKills};
                    for(int i = 0; i + 1 < obj.length; i += 2) {
                        menu.addItem(new TextItem(obj[i]));
                        menu.addItem(new TextItem(new StringBuffer().append("  ").append(obj[i + 1]).toString()));
                        // Slots go only between pairs: with 8 entries, i is 0, 2, 4 and 6, and
                        // slots follow the first three.
                        if(i + 2 < obj.length) {
                            menu.addItem(new Slot(spacing));
                        }
                    }
                } else {
                    menu.leftCommandType = 0;
                    menu.leftCommand = -1;
                    menu.addItem(new TextItem(59));
                }
            return;
            case 11:
                // Clears the code on entering screen 11 so that checkCheatCode starts from an
                // empty value.
                HG.cheatCode = 0L;
            break;
            case 13:
            return;
            case 14:
                HG.backupOptions();
            return;
        }
    }
    
    public static void layoutMenu(Menu menu) {
        int userSize = Display2.getFrameWidth(2, 0);
        // Space left after three icon widths decides the padding; for example, width 240 with icon
        // width 40 gives space 120, which is at least 120, so padding is (120 - 80) / 2 = 20.
        int space = Display2.width - userSize * 3;
        int padding;
        int gap = 8;
        if(space >= userSize * 3) {
            padding = (space - userSize * 2) / 2;
        } else {
            // For example, width 200 gives space 80, so gap is (80 - 40) / 2 = 20; width 176 gives
            // space 56, so gap is 28. Space below 16, including negative, keeps gap at 8.
            if(space >= userSize << 1) {
                gap = (space - userSize) / 2;
            } else {
                if(space >= 16) {
                    gap = space / 2;
                }
            }
            padding = gap;
        }
        switch(menu.layoutMode) {
            case 3:
                menu.left = menu.rightMargin = padding;
                // Layout 3 centres the menu with equal side margins and a quarter of the screen
                // height above and below, and disables it.
                menu.top = menu.bottomMargin = Display2.height / 4;
                menu.enabled = false;
            break;
            default:
                menu.left = padding;
                menu.rightMargin = padding;
                menu.bottomMargin = 10 + Display2.getFrameHeight(1, 0);
                // Screens 6 and 11 get no room above for a title.
                if(menu.stateIndex != 6 && menu.stateIndex != 11) {
                    menu.top = 5 + Display2.getFrameHeight(2, 0);
                } else {
                    menu.top = 0;
                }
                if(isPortrait()) {
                    menu.top += Display2.getFrameHeight(0, 0);
                } else {
                    menu.top += 10;
                }
            break;
        }
    }
    
    public static void onMenuOpen(Menu menu) {
        switch(menu.layoutMode) {
            case 3:
            {
                menu.fitToContent(2);
            }
            break;
            default:
            break;
        }
    }
    
    public static void resumeFromCommand(int screenId) {
        if(screenId == 11) {
            HG.instance.resumeApp();
        }
    }
    
    public static void toggleOption(int optionId) {
        switch(optionId) {
            case 10:
                Game.fullDamageToFirst = !Game.fullDamageToFirst;
            break;
            case 11:
                Game.fullDamageToSecond = !Game.fullDamageToSecond;
            break;
            case 12:
                Game.noDamage = !Game.noDamage;
            break;
            case 13:
                Game.scene.current.resetHealth();
            break;
            default:
            return;
        }
        // Only a handled option reaches this refresh; other ids return first.
        HG.handleCommand(HG.CMD_MENU_REFRESH, -1);
    }
    
    public static boolean checkCheatCode(Menu menu, int key) {
        switch(menu.stateIndex) {
            // Keys only count on screen 11, and keys below 14 are ignored; the method returns
            // false in every case.
            case 11:
                if(key >= 14) {
                    // Each key shifts one nibble into the cheat code
                    int digit = key - 14;
                    // digit must be below 16 to stay within its nibble. A long holds the last 16
                    // keys, and older ones shift out at the top. For example, keys 1 then 2 give
                    // 0x12.
                    HG.cheatCode <<= 4;
                    HG.cheatCode |= digit;
                    // On a match the menu moves to state 15 and the code starts over.
                    if(Game.checkCheatCode(HG.cheatCode)) {
                        HG.setMenuState(15);
                        HG.cheatCode = 0L;
                    }
                }
            break;
        }
        return false;
    }
    
    public static void drawBackground(Graphics graphics, Menu menu) {
        int colWidth = Display2.getFrameWidth(6, 0);
        int rowHeight = Display2.getFrameHeight(6, 0);
        int screenWidth = Display2.width;
        int screenHeight = Display2.height;
        int x = 0;
        int y = 0;
        // The loops run while row or column is at most the screen size, so one extra tile covers
        // the remainder; width 176 with tiles 40 wide draws at 0 to 160, reaching 200.
        for(int row = 0; row <= screenHeight; row += rowHeight) {
            for(int col = 0; col <= screenWidth; col += colWidth) {
                Display2.drawIcon(graphics, x, y, 6, 0);
                x += colWidth;
            }
            x = 0;
            y += rowHeight;
        }
        int left = menu.left;
        // The frame starts 10 pixels above the menu top, and layout 4 uses the rounded tile set.
        int top = menu.top - 10;
        int right = Display2.width - menu.rightMargin;
        int bottom = Display2.height - menu.bottomMargin;
        switch(menu.layoutMode) {
            case 4:
                drawTiledRegion(graphics, true, left, top, right, bottom);
            break;
            default:
                drawTiledRegion(graphics, false, left, top, right, bottom);
            break;
        }
    }
    
    /**
     * Tiles the rectangle from (x0, y0) up to x1 and y1 with edge, corner and middle frames; tiles
     * at the right and bottom may overrun the bounds.
     */
    public static void drawTiledRegion(Graphics graphics, boolean rounded, int x0, int y0, int x1, int y1) {
        int colWidth;
        int rowHeight;
        int rowStep;
        int iconId;
        if(rounded) {
            colWidth = Display2.getFrameWidth(4, 0);
            rowHeight = Display2.getFrameHeight(4, 16384);
            rowStep = Display2.getFrameHeight(4, 16387);
            // iconId is used only as a modulus: 1 makes tile % iconId always 0, while 2 alternates
            // the edge frames between gap rows.
            iconId = 1;
        } else {
            colWidth = Display2.getFrameWidth(2, 0);
            rowHeight = Display2.getFrameHeight(2, 0);
            rowStep = Display2.getFrameHeight(3, 0);
            iconId = 2;
        }
        int x = x0;
        int y = y0;
        int tile = 0;
        while(y < y1) {
            boolean gap = false;
            int iconOffset = 0;
            // The first row uses offset 0 (top frames), a row reaching y1 uses 32 (bottom), the
            // row before it is a gap row, and others use 16 (middle).
            if(y0 != y) {
                if(y + rowHeight >= y1) {
                    iconOffset = 32;
                } else if(y + rowHeight + rowHeight >= y1) {
                    iconOffset = 0x0;
                    gap = true;
                    ++tile;
                    // Rounded tiles still count gap rows, which only change the step to rowStep.
                    if(rounded) {
                        iconOffset = 0x10;
                    }
                } else {
                    if(rounded) {
                        gap = true;
                    }
                    iconOffset = 0x10;
                }
            }
            for(; x < x1; x += colWidth) {
                int offset;
                int y2;
                // Left, middle and right columns take frames 0, 1 and 2 of the chosen row band,
                // e.g. 17 for a middle tile in a middle row.
                if(x0 == x) {
                    offset = 0 + tile % iconId;
                    y2 = 0;
                } else if(x + colWidth >= x1) {
                    offset = 3 + tile % iconId;
                    y2 = 2;
                } else {
                    offset = 2;
                    y2 = 1;
                }
                if(rounded) {
                    Display2.drawIcon(graphics, x, y, 4, y2 + iconOffset);
                } else if(gap) {
                    // Gap rows of the plain set draw icon 3 with the column number in the upper
                    // bits: left 0 or 16, middle 32, right 48 or 64, alternating by tile.
                    Display2.drawIcon(graphics, x, y, 3, offset << 4);
                } else {
                    Display2.drawIcon(graphics, x, y, 2, y2 + iconOffset);
                }
            }
            x = x0;
            if(gap) {
                y += rowStep;
            } else {
                y += rowHeight;
            }
        }
    }
    
    public static void drawHeader(Graphics graphics, Menu menu) {
        if(menu.getTitle() != null) {
            int offset = 0;
            if(isPortrait()) {
                // In portrait the title bar moves down to sit under icon 0, overlapping it by 10
                // pixels.
                offset = Display2.getFrameHeight(0, 0) - 10;
            }
            menu.drawFrame(graphics, 0, offset, Display2.width, 10 + Display2.getFrameHeight(2, 0), 2, 1, Display2.getColor(10), Display2.getColor(11));
        }
        switch(menu.layoutMode) {
            case 3:
                graphics.setColor(0x808080);
                // Layout 3 greys the whole screen and frames the menu area, extending 10 pixels
                // past the bottom margin.
                Display2.fillArea(graphics, 0, 0, Display2.width, Display2.height);
                drawTiledRegion(graphics, false, menu.left, menu.top - 10, Display2.width - menu.rightMargin, Display2.height - menu.bottomMargin + 10);
            break;
            case 4:
                if(isPortrait()) {
                    Display2.drawIcon(graphics, Display2.width / 2, 0, 0, 0);
                }
            break;
            default:
                if(isPortrait()) {
                    Display2.drawIcon(graphics, Display2.width / 2, 0, 0, 0);
                }
            break;
        }
        // Items are painted last so they draw over the frame and background.
        menu.paint(graphics);
    }
    
    public static void drawScrollArrows(Graphics graphics, Menu menu) {
        Display2.restoreClip(graphics);
        int prevLabel = menu.getLeftCommandType();
        int nextLabel = menu.getRightCommandType();
        // Down and up arrows sit on either side of the horizontal centre, 2 pixels apart, at the
        // bottom edge.
        if(menu.canScrollDown) {
            Display2.drawIcon(graphics, Display2.width / 2 + 2, Display2.height, 1, 5);
        }
        if(menu.canScrollUp) {
            Display2.drawIcon(graphics, Display2.width / 2 - 2 - Display2.getFrameWidth(1, 0), Display2.height, 1, 4);
        }
        // -1 means no command label on that side.
        if(prevLabel != -1) {
            Display2.drawSprite(graphics, 1, -1 + Display2.height, 1, prevLabel, Graphics.BOTTOM | Graphics.LEFT);
        }
        if(nextLabel != -1) {
            Display2.drawSprite(graphics, Display2.width - 1, Display2.height - 1, 1, nextLabel, Graphics.BOTTOM | Graphics.RIGHT);
        }
    }
    
    private static boolean isPortrait() {
        // A square screen counts as portrait.
        if(Display2.width > Display2.height) {
            return false;
        }
        return true;
    }
    
    public static byte[] createDefaultOptions() {
        // Indices 3 to 5 keep Java's default 0.
        byte[] options = new byte[9];
        options[8] = -1;
        options[6] = 0;
        options[7] = 0;
        options[1] = 1;
        options[2] = 0;
        options[0] = 0;
        return options;
    }
}
