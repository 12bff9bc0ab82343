/*
 * Holds one modal screen at a time in static fields: the menu, high scores, scrolling text, name
 * entry and message boxes. The same fields also hold the high-score table. show picks the screen
 * and resets the choice. update turns the held keys read from GameMidlet into a new selection,
 * scroll offset or name letter. render draws the current screen as a framed box centred on
 * GameCanvas. Callers read fired, backPressed, selected and playerName after update. The table is
 * filled by reset or setRecords, tested by checkHighScore and changed by saveScore, all of which
 * keep it best first.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

final class Branding {

    // what the player chose on the screen shown
    static boolean fired = false;
    static boolean backPressed = false;
    /**
     * In mode 1 this is the highlighted menu item and in mode 3 the first text line shown; cursor
     * is the name letter being changed in mode 4.
     */
    static int selected = 0;
    static int cursor = 0;

    // high scores, best first
    static String[] names;
    static int[] values;
    /**
     * The score last passed to checkHighScore, kept for the later saveScore call.
     */
    static int points;
    static String playerName;

    private static final int TABLE_SIZE = 5;
    private static final int MARGIN = 8;
    private static final int BORDER = 2;

    /**
     * Text of the current screen: menu items as given in mode 1, otherwise the input wrapped to
     * fit inside the frame.
     */
    private static String[] lines;
    private static int mode = 0;

    private static int topColor;
    private static int bottomColor;
    private static int fillColor;

    /**
     * bottomColor paints the menu highlight bar and the name cursor; top and fill go to
     * GameCanvas.fillFramedRect for the frame.
     */
    static void setColors(int top, int bottom, int fill) {
        topColor = top;
        bottomColor = bottom;
        fillColor = fill;
    }

    /**
     * Opens a screen: 0 nothing, 1 menu, 2 high scores, 3 long text,
     * 4 name entry, 5 question, 6 centred lines, 7 message.
     */
    static void show(String[] text, int screenMode) {
        mode = screenMode;
        // The wrap width gives up MARGIN four times, so a 240 pixel canvas allows 208 pixel lines;
        // menu items stay unwrapped so each is one selectable row.
        lines = (text == null || mode == 1) ? text : wrapText(text, GameCanvas.width - (MARGIN << 2));
        selected = 0;
        cursor = 0;
        fired = false;
        backPressed = false;
    }

    /**
     * Runs once per frame before render; it reads the held-key flags first and only then calls
     * GameMidlet.resetKeys.
     */
    static void update() {
        fired = GameMidlet.fireHeld || GameMidlet.rightSoftHeld;
        backPressed = GameMidlet.leftSoftHeld;
        // Down gives +1 and wins if up and down are both held.
        int step = GameMidlet.downHeld ? 1 : (GameMidlet.upHeld ? -1 : 0);
        switch (mode) {
            case 1:
                // Adding lines.length before the modulo wraps upwards: with 8 items, up from 0
                // gives (0 - 1 + 8) % 8 = 7.
                selected = (selected + step + lines.length) % lines.length;
                break;
            case 3:
                // With 30 lines and 17 visible rows the offset tops out at 13; when the text fits,
                // the upper bound goes negative and max pins it at 0.
                selected = Math.max(0, Math.min(selected + step, lines.length - visibleRows()));
                break;
            case 4:
                if (GameMidlet.leftHeld && cursor > 0) {
                    cursor--;
                }
                // The cursor stays on an existing letter, 0 to length - 1, so playerName must be
                // non-null and non-empty here.
                if (GameMidlet.rightHeld && cursor < playerName.length() - 1) {
                    cursor++;
                }
                if (step != 0) {
                    // up gives the next letter of the alphabet, down the one before
                    String abc = GameText.abc;
                    // Subtracting step turns up (-1) into the next letter, and adding abc.length
                    // keeps the index non-negative so it wraps from last to first. A character
                    // missing from abc gives index -1, so up turns it into abc's first letter.
                    int letter = (abc.indexOf(playerName.charAt(cursor)) - step + abc.length()) % abc.length();
                    // Only the letter at cursor is replaced; the name's length never changes.
                    playerName = playerName.substring(0, cursor) + abc.charAt(letter) + playerName.substring(cursor + 1);
                }
                break;
            default:
                break;
        }
        GameMidlet.resetKeys();
    }

    static void render() {
        if (mode == 0) {
            return;
        }
        Graphics g = GameCanvas.graphics;
        int fontHeight = GameMidlet.getFontHeight();
        int rows;
        if (mode == 2) {
            rows = names.length;
        } else if (mode == 3) {
            rows = Math.min(lines.length, visibleRows());
        } else {
            // Name entry adds one row below its prompt for the name itself.
            rows = lines.length + (mode == 4 ? 1 : 0);
        }
        // Example: 6 rows of a 16 pixel font give 6 * 16 + 16 = 112, so on a 320 pixel canvas the
        // box starts at y = 104.
        int height = rows * fontHeight + (MARGIN << 1);
        int y = (GameCanvas.height - height) >> 1;
        int left = MARGIN << 1;
        int right = GameCanvas.width - left;
        GameCanvas.fillFramedRect(MARGIN, y, GameCanvas.width - (MARGIN << 1), height, BORDER, topColor, fillColor);
        y += MARGIN;
        for (int row = 0; row < rows; row++, y += fontHeight) {
            if (mode == 2) {
                GameMidlet.drawText((row + 1) + ". " + names[row], left, y, Graphics.LEFT | Graphics.TOP);
                GameMidlet.drawText(String.valueOf(values[row]), right, y, Graphics.RIGHT | Graphics.TOP);
            } else if (mode == 3) {
                // selected is the scroll offset here, so rows selected to selected + rows - 1 are
                // drawn.
                GameMidlet.drawText(lines[selected + row], left, y, Graphics.LEFT | Graphics.TOP);
            } else if (mode == 4 && row == lines.length) {
                // the name, with the letter being changed marked
                int x = (GameCanvas.width - GameMidlet.getTextWidth(playerName)) >> 1;
                g.setColor(bottomColor);
                // The bar starts after the width of the letters before the cursor and is as wide
                // as the cursor's own letter, so it sits under that letter even in a proportional
                // font.
                g.fillRect(x + GameMidlet.getTextWidth(playerName.substring(0, cursor)), y,
                        GameMidlet.getTextWidth(playerName.substring(cursor, cursor + 1)), fontHeight);
                GameMidlet.drawText(playerName, x, y, Graphics.LEFT | Graphics.TOP);
            } else {
                if (mode == 1 && row == selected) {
                    g.setColor(bottomColor);
                    g.fillRect(MARGIN + BORDER, y, GameCanvas.width - ((MARGIN + BORDER) << 1), fontHeight);
                }
                GameMidlet.drawText(lines[row], GameCanvas.width >> 1, y, Graphics.HCENTER | Graphics.TOP);
            }
        }
        // Every screen but the menu shows the MENU property's text in the bottom-left corner.
        if (mode > 1) {
            GameMidlet.drawText(GameMidlet.getProperty("MENU"), 0, GameCanvas.height, Graphics.LEFT | Graphics.BOTTOM);
        }
    }

    private static int visibleRows() {
        // For a 320 pixel canvas and 16 pixel font this gives (320 - 32) / 16 - 1 = 17 rows.
        return (GameCanvas.height - (MARGIN << 2)) / GameMidlet.getFontHeight() - 1;
    }

    // the lines, each no wider than width, that the paragraphs' words fill
    static String[] wrapText(String[] paragraphs, int width) {
        Vector wrapped = new Vector();
        for (int i = 0; i < paragraphs.length; i++) {
            String line = "";
            String rest = paragraphs[i];
            while (rest.length() > 0) {
                int space = rest.indexOf(' ');
                String word = space < 0 ? rest : rest.substring(0, space);
                rest = space < 0 ? "" : rest.substring(space + 1);
                String longer = line.length() == 0 ? word : line + " " + word;
                // A word moves down only when the line already holds something, so a single word
                // wider than width still gets a line of its own.
                if (line.length() > 0 && GameMidlet.getTextWidth(longer) > width) {
                    wrapped.addElement(line);
                    line = word;
                } else {
                    line = longer;
                }
            }
            wrapped.addElement(line);
        }
        String[] result = new String[wrapped.size()];
        wrapped.copyInto(result);
        return result;
    }

    // a default table where none was made yet
    static void reset() {
        if (names == null) {
            names = new String[TABLE_SIZE];
            values = new int[TABLE_SIZE];
            for (int i = 0; i < TABLE_SIZE; i++) {
                names[i] = playerName;
                values[i] = (TABLE_SIZE - i) * 10;
            }
        }
    }

    static void setRecords(String[] recordNames, int[] recordValues) {
        names = recordNames;
        values = recordValues;
    }

    /**
     * The score must be strictly above the last entry, so tying the lowest value does not qualify.
     */
    static boolean checkHighScore(int score) {
        points = score;
        return score > values[values.length - 1];
    }

    static void saveScore(String name, int score) {
        // The score goes in at the first rank it beats, lower entries shift down and the last
        // drops off; ties go below equal entries, and a score that beats nothing changes nothing.
        for (int rank = 0; rank < values.length; rank++) {
            if (score > values[rank]) {
                for (int i = values.length - 1; i > rank; i--) {
                    names[i] = names[i - 1];
                    values[i] = values[i - 1];
                }
                names[rank] = name;
                values[rank] = score;
                return;
            }
        }
    }
}
