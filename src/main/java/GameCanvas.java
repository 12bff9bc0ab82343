/*
 * Full-screen MIDP canvas that forwards paint, key, pointer and visibility callbacks into static
 * game code. init reads config flags, can add two soft-key commands, and can shrink the drawing
 * area to a configured size centred on the screen. paint then applies that offset and clip before
 * drawing either the engine or the splash. The static width, height and graphics fields are shared
 * with other classes, and graphics holds the Graphics from the latest paint so static helpers can
 * draw through it.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

final class GameCanvas
        extends Canvas
        implements CommandListener {

    /**
     * When CLLG sets this, leftCommand reports as the right soft key and rightCommand as the left.
     */
    private boolean swapSoftKeys = false;
    private Command leftCommand;
    private Command rightCommand;
    /**
     * Translation that paint applies to centre an emulated screen; it stays zero unless both EW
     * and EH differ from the real size.
     */
    private int offsetX;
    private int offsetY;
    private boolean clipEnabled = false;
    static int width;
    static int height;
    static Graphics graphics;

    GameCanvas() {
        // FS defaults to true, so full screen mode is on unless config sets FS to 0.
        if (GameMidlet.getBool("FS", true)) {
            setFullScreenMode(true);
        }
    }

    final void init() {
        clipEnabled = GameMidlet.getBool("CLIP", clipEnabled);

        if (GameMidlet.getBool("CL", false)) {
            // add our commands
            swapSoftKeys = GameMidlet.getBool("CLLG", swapSoftKeys);

            // Blank-labelled commands give the platform soft keys whose presses reach
            // commandAction and are turned into key events.
            leftCommand = new Command(
                    " ",
                    Command.OK,
                    1);
            rightCommand = new Command(
                    " ",
                    Command.SCREEN,
                    2);
            addCommand(leftCommand);
            addCommand(rightCommand);
            setCommandListener(this);
            GameMidlet.sleepFor(GameMidlet.frameMillis);
        }

        width = getWidth();
        height = getHeight();

        int newWidth = GameMidlet.getInt("EW", width);
        int newHeight = GameMidlet.getInt("EH", height);
        // Example: a real 240x320 screen with EW 176 and EH 208 gives offsetX (240-176)>>1 = 32
        // and offsetY 56; if only one dimension differs, no offset is set and the area sits at the
        // top-left, clipped.
        if (newWidth != width || newHeight != height) {
            clipEnabled = true;
            if (newWidth != width && newHeight != height) {
                offsetX = (width - newWidth) >> 1;
                offsetY = (height - newHeight) >> 1;
            }
            height = newHeight;
            width = newWidth;
        }
    }

    final void flush() {
        repaint();
        serviceRepaints();
    }

    static void fillFramedRect(int x, int y, int w, int h,
            int f, int cf, int cbg) {
        graphics.setColor(cbg);
        graphics.fillRect(x, y, w, h);
        // The inner area is inset by f on each side: x 0, w 20, f 2 fills cf from x 2 with width
        // 16, leaving a 2-pixel cbg border; f of 0 or less draws only the cbg fill.
        if (f > 0) {
            graphics.setColor(cf);
            graphics.fillRect(x + f, y + f, w - (f << 1), h - (f << 1));
        }
    }

    static boolean openUrl(String s) {
        try {
            String url = null;

            try {
                // The app property replaces s when it is at least three characters long; any
                // failure falls back to s, or returns false.
                url = GameMidlet.instance.getAppProperty("URL_ECAP_GMG");
            } catch (Exception e) {
            }

            if (url == null || url.length() < 3) {
                url = s;
            }

            // Under MIDP, a true result means the MIDlet must exit before the platform serves the
            // request.
            return GameMidlet.instance.platformRequest(url);
        } catch (Exception e) {
        }
        return false;
    }

    public final void commandAction(Command command,
            Displayable displayable) {
        // Only a press is reported, through the sentinel codes that onKey matches as soft keys;
        // the held flag stays set until something clears it, such as resetKeys.
        if ((command == leftCommand && !swapSoftKeys)
                || (command == rightCommand && swapSoftKeys)) {
            GameMidlet.onKey(GameMidlet.keyLeftCommand, true, false);
        } else if ((command == leftCommand && swapSoftKeys)
                || (command == rightCommand && !swapSoftKeys)) {
            GameMidlet.onKey(GameMidlet.keyRightCommand, true, false);
        }
    }

    public final void paint(Graphics g) {
        graphics = g;
        Sprite.setGraphics(g);

        if (clipEnabled) {
            if (offsetX != 0 || offsetY != 0) {
                // Subtracting the current translation makes the result exactly (offsetX, offsetY)
                // rather than adding to an earlier translation.
                g.translate( (offsetX - g.getTranslateX()), (offsetY - g.getTranslateY()));
            }
            g.setClip(0, 0, width, height);
        }

        // The splash is drawn until the engine exists; exceptions are swallowed so one failed
        // frame does not escape paint.
        if (GameMidlet.gameEngine != null) {
            try {
                GameCanvas2.paint();
            } catch (Exception e) {
            }
        } else {
            try {
                GameMidlet.drawSplash();
            } catch (Exception e) {
            }
        }
    }

    protected final void keyPressed(int keyCode) {
        GameMidlet.onKey(keyCode, true, true);
    }

    protected final void keyReleased(int keyCode) {
        GameMidlet.onKey(keyCode, false, true);
    }

    protected final void pointerPressed(int p1, int p2) {
    }

    protected final void pointerReleased(int p1, int p2) {
        // Lifting the pointer clears every held key flag.
        GameMidlet.resetKeys();
    }

    protected final void pointerDragged(int p1, int p2) {
    }

    protected final void showNotify() {
        if (GameMidlet.gameEngine != null) {
            GameCanvas2.pauseGame(false);
        }
    }

    protected final void hideNotify() {
        if (GameMidlet.gameEngine != null) {
            GameCanvas2.pauseGame(true);
        }
    }

    protected final void sizeChanged(int p1, int p2) {
        // Overwrites the sizes set in init, including any EW/EH override.
        width = p1;
        height = p2;
    }
}
