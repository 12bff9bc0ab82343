/*
 * MIDlet entry point that loads a key: value config resource, creates the canvas and a game
 * thread, and runs a fixed-rate game loop. The thread waits for startApp to set started. It then
 * reads settings, steps the splash through canvas repaints, loads bitmap fonts, starts the music
 * thread and builds the engine, and loops update and flush until started goes false. Key events
 * from the canvas arrive in onKey, which matches combo sequences and sets static held flags that
 * other code reads. drawText and getTextWidth render with either the system font or image strips,
 * and the config accessors fall back to defaults when a key is absent or unparsable.
 */
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet implements Runnable {

    /**
     * Holds the most recent key presses, trimmed to five entries, for combo matching.
     */
    private static Vector keyHistory = new Vector();
    /**
     * Sequences are digit characters, which equal the MIDP KEY_NUM codes (for example '6' is
     * KEY_NUM6); a match of sequence n calls GameCanvas2.handleAction(n).
     */
    private static int[][] comboSequences = {{'6', '2', '9'}, {'5', '3', '8', '3', '5'}, {'6', '6', '6', '2', '9'}, {'2', '2', '4', '6', '6'}};
    
    /**
     * Remaps number-key action indices through the ALTK setting; it stays the identity unless ALTK
     * supplies exactly twelve entries.
     */
    private static int[] keyIndexMap = {
        0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11
    };
    
    static long lastKeyTime = 0;
    
    private static int keyLeftSoft   = -6;
    private static int keyLeftSoft2  = 0;
    /**
     * Extreme values used as the key codes that GameCanvas.commandAction passes for the two
     * commands.
     */
    static  int keyLeftCommand = Integer.MIN_VALUE;
    
    private static int keyRightSoft  = -7;
    private static int keyRightSoft2 = 0;
    static  int keyRightCommand = Integer.MAX_VALUE;
    private static int keyMenuSoft   = 0;
    
    static boolean leftHeld = false;
    static boolean rightHeld = false;
    static boolean upHeld = false;
    static boolean fireHeld = false;
    static boolean downHeld = false;
    
    static boolean leftSoftHeld = false;
    static boolean rightSoftHeld = false;
    /**
     * Set on every press and cleared only by resetKeys.
     */
    static boolean anyKeyHeld = false;
    private static int lastKeyCode;
    
    private static Hashtable config = new Hashtable();
    private static boolean utfMode = false;
    
    private static int textColor = 0;
    private static int shadowColor = 0;
    
    /**
     * Parallel per-font arrays: the glyph strip image, each glyph's x offset in the strip, glyph
     * widths, the characters in glyph order, and extra spacing after each glyph.
     */
    private static Image[] fontImages;
    private static int[][] fontOffsets;
    private static byte[][] fontWidths;
    private static String[] fontChars;
    private static int[] fontSpacing;
    private static boolean useSystemFont = false;
    /**
     * Number of font files read completely; text lookup searches only fonts below this count.
     */
    private static int loadedFonts = 0;
    
    /**
     * Set once startApp has created the canvas and thread; clearing it ends the game loop.
     */
    static volatile boolean started = false;
    
    static boolean sfxEnabled = true;
    
    static boolean wapEnabled = false;
    static boolean smsEnabled = false;
    static boolean uplEnabled = true;
    
    /**
     * Splash step, advanced by drawSplash on each splash paint; 7 means finished.
     */
    private static int splashState = 1;
    
    static GameMidlet instance;
    
    static GameCanvas2 gameEngine;
    static GameCanvas canvas;
    
    private static Thread gameThread;
    
    private static long frameRemaining;
    private static long frameStart;  
    /**
     * Target frame length in milliseconds, from TICK; also used as a pause between loading steps.
     */
    static long frameMillis = 60;
    /**
     * If a frame overruns frameMillis by more than this many milliseconds, the loop pauses the
     * engine.
     */
    private static long lagLimit = 2000;
    static long splashMillis = 2000;
    /**
     * Shortest sleep per frame, used whenever fewer than this many milliseconds remain, unless the
     * lag limit triggers a pause.
     */
    private static long minSleep = 1;
    
    public GameMidlet() {
        instance = this;
    }
    
    static InputStream openResource(String url) {
        // Resource names resolve from the jar root through the leading slash.
        url = "/".concat(url);
        return instance.getClass().getResourceAsStream(url);
    }
    
    static void drawSplash() {
        Image splashImage = null;
        int bgColor = 0;
        
        // Each call draws one step: 1 clears to black; 2 shows the pack logo on white when DL
        // allows it; 3 and 5 first sleep splashMillis so the previous image stays visible, then
        // fall through; 4 shows the prov image on provColor; 6 moves to 7. A step with no image
        // sleeps one frame instead.
        switch(splashState) {
            case 1:
                GameCanvas.graphics.setColor(0);
                // A maximum-size rectangle covers whatever clip is set.
                GameCanvas.graphics.fillRect(0, 0, 0x7fffffff, 0x7fffffff);
                splashState = 2;
                break;
            case 2:
                splashImage = getBool("DL", true) ? Sprite.loadFromPack("logo", "dop") : null;
                bgColor = 0xffffff;
                if(splashImage == null) {
                    splashState = 4;
                } else {
                    splashState = 3;
                }
                break;
            case 3:
                sleepFor(splashMillis);
            case 4:
                splashImage = Sprite.loadImage("prov");
                bgColor = getInt("provColor", 0);
                if(splashImage == null) {
                    splashState = 6;
                } else {
                    splashState = 5;
                }
                break;
            case 5:
                sleepFor(splashMillis);
            case 6:
                splashState = 7;
        }
        
        if(splashImage != null) {
            GameCanvas.graphics.setColor(bgColor);
            GameCanvas.graphics.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
            GameCanvas.graphics.setClip(0, 0, GameCanvas.width, GameCanvas.height);
            // Anchor 3 is HCENTER|VCENTER, which centres the image on the screen.
            GameCanvas.graphics.drawImage(splashImage, GameCanvas.width >> 1, GameCanvas.height >> 1, 3);
        } else {
            sleepFor(frameMillis);
        }
    }
    
    static void sleepFor(long v) {
        try {
            // Thread.yield and Thread.sleep are static, so this pauses whichever thread calls it,
            // including the painting thread when reached from drawSplash.
            System.gc();
            gameThread.yield();
            gameThread.sleep(v);
        } catch (Exception e) {
        }
    }
    
    protected void startApp() {
        
        // Runs on every startApp call, before the once-only setup below.
        GlomoRegStarter.start(this);
        
        if (!started) {
            // load config
            try {
                InputStream stream = openResource("r");
                // Config records are read as UTF strings in key: value form; "TICK: 50" gives key
                // TICK and value 50, the value starting two characters after the colon.
                utfMode = true;
                DataInputStream in = new DataInputStream(stream);
                String line;
                try {    
                    // readUTF throws EOFException at the end of the resource, which ends this
                    // loop.
                    while ((line = GameMidlet.readLine(in, utfMode)) != null) {
                        int eq = line.indexOf(utfMode ? ':' : '=');
                        if (eq > -1) {
                            String key = line.substring(0, eq);
                            String value = line.substring(eq + (utfMode ? 2 : 1), line.length());
                            config.put(key, value);
                        }
                    }
                } catch (EOFException eof) {
                }
                in.close();
                System.gc();
            } catch (Exception e) {
            }
            // The thread starts before started is set, so run first spins until it sees the
            // volatile flag.
            canvas = new GameCanvas();
            gameThread = new Thread(this);
            
            gameThread.start();
            
            started = true;
        }
        
        // Each resume shows the canvas again and unpauses the engine through showNotify.
        Display.getDisplay(this).setCurrent(canvas);
        canvas.showNotify();
    }
    
    protected void pauseApp() {
        canvas.hideNotify();
        notifyPaused();
    }
    
    /**
     * This method is used to terminate the game.
     */
    protected void destroyApp(boolean unconditional) {
        // Clearing started ends the game loop in run.
        started = false;
        GameCanvas2.saveGame();
    }
    
    /**
     * This method takes care of all the actions required for the game to work
     */
    public void run() {
        // init
        while(!started) {
            try {
                gameThread.yield();
                sleepFor(10);
            } catch(Exception e) {
            }
        }
        
        try {
            // Missing keys come back as %KEY%, so an absent ALTK splits into one piece and leaves
            // keyIndexMap unchanged.
            GameText.abc = getProperty("ABC");
            textColor = getInt("DFT", textColor);
            shadowColor = getInt("DFF", shadowColor);
            frameMillis = getInt("TICK", (int) frameMillis);
            lagLimit = getInt("LIMIT", (int) lagLimit);
            splashMillis = getInt("SPLASH", (int) splashMillis);
            minSleep = getInt("DEFSLP", (int) minSleep);
            keyLeftSoft = getInt("LSK", keyLeftSoft);
            keyLeftSoft2 = getInt("LSK2", keyLeftSoft2);
            keyRightSoft = getInt("RSK", keyRightSoft);
            keyRightSoft2 = getInt("RSK2", keyRightSoft2);
            keyMenuSoft = getInt("MSK", keyMenuSoft);
            
            wapEnabled = getBool("WAP", wapEnabled);
            uplEnabled = getBool("UPL", uplEnabled);
            smsEnabled = getBool("SMS", smsEnabled);
            
            useSystemFont = getBool("DFVAL", useSystemFont);
            
            String[] altKeys = split(getProperty("ALTK"), ';');
            if(altKeys.length == keyIndexMap.length) {
                for(int i = 0; i < altKeys.length; i++) {
                    keyIndexMap[i] = Integer.parseInt(altKeys[i]);
                }
            }
        } catch (Exception e) {
        }
        
        try {
            // Each flush repaints, and with no engine yet each paint advances the splash one step,
            // so these calls walk through the splash sequence; init runs between them so later
            // splash steps use the final screen size.
            if(splashState == 1) {
                canvas.flush();
            }
            canvas.init();
            canvas.flush();
            canvas.flush();
            canvas.flush();
        } catch(Exception e) {
        }
        
        try {
            if (!useSystemFont) {
                // Two font slots are tried, font_0 and font_1, each an image plus a .fnt metrics
                // file.
                loadedFonts = 0;
                fontChars = new String[2];
                fontImages = new Image[2];
                fontOffsets = new int[2][];
                fontWidths = new byte[2][];
                fontSpacing = new int[2];
                
                for (int i=0; i<fontImages.length; i++) {
                    try {
                        fontImages[i] = Sprite.loadImage("font_" + i);
                        DataInputStream chin = null;
                        StringBuffer tchr = new StringBuffer();
                        // Font file layout: a glyph count byte, a spacing byte, then for each
                        // glyph a UTF string and a width byte.
                        chin = new DataInputStream(openResource("font_" + i + ".fnt"));
                        try {
                            int l = chin.readByte();
                            fontSpacing[i] = chin.readByte();
                            
                            fontOffsets[i] = new int[l + 1];
                            fontWidths[i] = new byte[l + 1];
                            
                            for (int j=0; j<l; j++) {
                                tchr.append(chin.readUTF());
                                fontWidths[i][j] = chin.readByte();
                                // Offsets are running sums of widths, giving each glyph's left
                                // edge in the strip: widths 4 and 5 give offsets 0, 4 and 9.
                                fontOffsets[i][j+1] = fontOffsets[i][j] + fontWidths[i][j];
                            }
                            chin.close();
                            loadedFonts++;
                        } catch (Exception e) {
                        }
                        // The characters read so far are stored even when the metrics read fails,
                        // but such a font is not counted in loadedFonts.
                        fontChars[i] = tchr.toString();
                    } catch (Exception e) {}
                }
            }
            
            
            MusicPlayer player = new MusicPlayer();
            // SP selects the music thread priority: NORM, MAX, otherwise minimum.
            player.startThread(getProperty("SP"));
            
            // init engine  
            
            gameEngine = new GameCanvas2();
            
            gameEngine.loadGame();
            
        } catch (Exception e) {
        }
        
        boolean skipDraw;
        // game loop
        try {
            skipDraw = false;
            while(started) {
                frameStart = System.currentTimeMillis();
                try {    
                    gameEngine.update();
                    if (skipDraw) {
                        skipDraw = false;
                    } else {
                        canvas.flush();
                    }
                } catch (Exception e) {
                }
                
                // Example with frameMillis 60: a 45 ms frame sleeps 15; a 70 ms frame gives -10,
                // so the next frame skips its flush and the loop sleeps minSleep; below -lagLimit
                // (default -2000) the engine is paused instead; between 0 and minSleep it sleeps
                // minSleep.
                frameRemaining = frameMillis - (System.currentTimeMillis() - frameStart);
                try {
                    gameThread.yield();
                    if (frameRemaining >= minSleep) {
                        gameThread.sleep(frameRemaining);
                    } else if (frameRemaining < -lagLimit) {
                        // too much lag, pause the engine
                        GameCanvas2.pauseGame(true);
                    } else {
                        if (frameRemaining < 0) {
                            // skip a frame
                            skipDraw = true;
                        }
                        gameThread.sleep(minSleep);
                    }
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
        }
        
        // After the loop ends, music and the thread reference are released and the MIDlet destroys
        // itself.
        MusicPlayer.shutdown();
        gameThread = null;
        
        System.gc();
        destroyApp(true);
        notifyDestroyed();
    }
    
    static String readLine(DataInputStream in, boolean utf) throws IOException {
        if(utf) {
            return in.readUTF();
        } else {
            // In byte mode a line ends at a carriage return and the following byte is skipped; an
            // empty line or end of input returns null, which ends config reading.
            StringBuffer sb = new StringBuffer();
            try {
                byte b;
                while ((b = in.readByte()) != '\r')
                    sb.append((char) b);
                in.readByte(); //'\n'
            } catch (Exception e) { }
            if(sb.length() > 0) {
                return sb.toString();
            } else {
                return null;
            }
        }
    }
    
    static String getProperty(String key) {
        String s = (String)config.get(key);
        // Absent keys yield the placeholder %key%, never null.
        if(s == null) s = "%" + key + "%";
        return s;
    }
    
    static int getInt(String key, int i) {
        String s = (String)config.get(key);
        int result = i;
        if (s != null) {
            try {
                // A parse failure keeps the default, so a malformed value acts like an absent one.
                result = Integer.parseInt(s);
            } catch (Exception e) { }
        }
       return result;
    }
    
    static boolean getBool(String key, boolean b) {
        String s = (String)config.get(key);
        boolean result = b;
        int newVal;
        if (s != null) {
            try {
                // Any nonzero integer means true; missing or non-numeric values keep the default.
                newVal = Integer.parseInt(s);
                result = (newVal != 0);
            } catch (Exception e) { }
        }
        return result;
    }
    
    static String[] split(String s, char c) {
        // Splits on semicolons by peeling off the last piece each pass: "1;2;3" counts 3 pieces,
        // fills slots 2 and 1 with "3" and "2", and the remaining "1" goes to slot 0.
        int count = 1;
        for(int i = 0; i < s.length(); i++) {
            if(s.charAt(i) == ';') count++;
        }
        String[] splitted = new String[count--];
        while(count > 0) {
            splitted[count--] = s.substring(s.lastIndexOf(';') + 1);
            s = s.substring(0, s.lastIndexOf(';'));
        }
        splitted[0] = s;
        return splitted;
    }
    
    static void drawText(String s, int x, int y, int alignment) {
        drawText(GameCanvas.graphics, s, x, y, alignment);
    }
    
    static void drawText(Graphics g, String s, int x, int y, int alignment) {
        if(s == null) return;
        if(!useSystemFont && fontImages == null) return; // No fonts were loaded at start-up
        
        // Alignment shifts x and y so that drawing starts from the top-left: HCENTER moves left by
        // half the text width and BASELINE moves up by half the font height.
        if((alignment & Graphics.HCENTER) == Graphics.HCENTER) x -= getTextWidth(s) >> 1;
        if((alignment & Graphics.RIGHT) == Graphics.RIGHT) x -= getTextWidth(s);
        if((alignment & Graphics.BASELINE) == Graphics.BASELINE) y -= getFontHeight() >> 1;
        if((alignment & Graphics.BOTTOM) == Graphics.BOTTOM) y -= getFontHeight();
        
        if(useSystemFont) {
            try {
                // Eight copies at one-pixel offsets in shadowColor outline the text before it is
                // drawn in textColor.
                g.setColor(shadowColor);
                g.drawString(s, x-1, y, Graphics.LEFT|Graphics.TOP);
                g.drawString(s, x-1, y-1, Graphics.LEFT|Graphics.TOP);
                g.drawString(s, x, y-1, Graphics.LEFT|Graphics.TOP);
                g.drawString(s, x+1, y-1, Graphics.LEFT|Graphics.TOP);
                g.drawString(s, x+1, y, Graphics.LEFT|Graphics.TOP);
                g.drawString(s, x+1, y+1, Graphics.LEFT|Graphics.TOP);
                g.drawString(s, x, y+1, Graphics.LEFT|Graphics.TOP);
                g.drawString(s, x-1, y+1, Graphics.LEFT|Graphics.TOP);
                g.setColor(textColor);
                g.drawString(s, x, y, Graphics.LEFT|Graphics.TOP);
            } catch (Exception e) { }
        } else {
            // image-based font
            int clipX = GameCanvas.graphics.getClipX();
            int clipY = GameCanvas.graphics.getClipY();
            int clipW = GameCanvas.graphics.getClipWidth();
            int clipH = GameCanvas.graphics.getClipHeight();
            
            int fontChar = 0;
            int px = x;
            // Each non-space character is looked up font by font and the first font containing it
            // wins; a character in no loaded font draws nothing and adds no advance.
            for (int i=0; i<s.length(); i++) {
                if (s.charAt(i) != ' ') {
                    for (int f=0; f<loadedFonts; f++) {
                        // The glyph index is the character's position in the concatenated string,
                        // which matches the width and offset index when each UTF entry is a single
                        // character.
                        fontChar = fontChars[f].indexOf(s.charAt(i));
                        if (fontChar != -1) {
                            // Clipping to the glyph cell and shifting the strip left by the
                            // glyph's offset shows only that glyph.
                            g.setClip(px, y, fontWidths[f][fontChar], fontImages[f].getHeight());
                            g.drawImage(fontImages[f], px - fontOffsets[f][fontChar], y, Graphics.LEFT|Graphics.TOP);
                            px += fontWidths[f][fontChar] + fontSpacing[f];
                            break;
                        }
                    }
                } else {
                    // A space advances by the first glyph width of font 0 plus that font's
                    // spacing.
                    px += fontWidths[0][0] + fontSpacing[0];
                }
            }
            
            // Re-applies the clip read from the shared canvas graphics before the loop.
            g.setClip(clipX, clipY, clipW, clipH);
        }
    }
    
    static int getFontHeight() {
        if(useSystemFont) {
            Font f = Font.getDefaultFont();
            return f.getHeight();
        } else {
            // Bitmap font height is the height of font 0's strip image.
            return fontImages[0].getHeight();
        }
    }
    
    static int getTextWidth(String s) {
        if(useSystemFont) {
            Font f = Font.getDefaultFont();
            return f.stringWidth(s);
        } else {
            // image-based font, calculate width
            int w = 0;
            int fontChar = 0;
            for (int i=0; i<s.length(); i++) {
                if(s.charAt(i) != ' ') {
                    for (int f=0; f<loadedFonts; f++) {
                        fontChar = fontChars[f].indexOf(s.charAt(i));
                        if (fontChar != -1) {
                            w += fontWidths[f][fontChar] + fontSpacing[f];
                            break;
                        }
                    }
                } else {
                    w += fontWidths[0][0] + fontSpacing[0];
                }
            }
            return w;
        }
    }
    
    /**
     * Clears all held flags; lastKeyCode and the key history are kept.
     */
    static void resetKeys() {
        leftHeld = false;
        rightHeld = false;
        upHeld = false;
        fireHeld = false;
        downHeld = false;
        leftSoftHeld = false;
        anyKeyHeld = false;
        rightSoftHeld = false;
    }
    
    /**
     * fromPressedOrReleased marks real key events, whose number keys are remapped through
     * keyIndexMap; command events pass false.
     */
    static void onKey(int keyCode, boolean pressed, boolean fromPressedOrReleased) {
        lastKeyCode = keyCode;
        
        if(pressed) {
            anyKeyHeld = true;
            lastKeyTime = System.currentTimeMillis();
            
            // check special keyPressed sequence
            keyHistory.addElement(new Integer(keyCode));
            if(keyHistory.size() > 5) {
                keyHistory.removeElementAt(0);
            }
            boolean mapMatch = false;
            for(int n = 0; n < comboSequences.length; n++) {
                
                // check sequence size
                int s = keyHistory.size() - comboSequences[n].length;
                if(s < 0) continue;
                
                Enumeration e = keyHistory.elements();
                while(s-- > 0) e.nextElement();
                
                // check for match
                mapMatch = false;
                // mapMatch turns true on a first-element match and any later mismatch clears it
                // for good, so it ends true only when every element matches.
                for(int i = 0; i < comboSequences[n].length; i++) {
                    if(((Integer) e.nextElement()).intValue() == comboSequences[n][i]) {
                        if(i == 0) mapMatch = true;
                    } else {
                        mapMatch = false;
                    }
                }
                
                // act on a matched sequence
                if(mapMatch) {
                    GameCanvas2.handleAction(n);
                }
            }
        }
        
        // Soft keys are checked before game keys and return early; a code in more than one set
        // counts as the first of left, right, then menu, which acts as fire.
        if(keyCode == keyLeftSoft || keyCode == keyLeftSoft2 || keyCode == keyLeftCommand) {
            leftSoftHeld = pressed;
            return;
        } else if(lastKeyCode == keyRightSoft || keyCode == keyRightSoft2 || keyCode == keyRightCommand) {
            rightSoftHeld = pressed;
            return;
        } else if(lastKeyCode == keyMenuSoft) {
            fireHeld = pressed;
            return;
        }
        
        switch (lastKeyCode) {
            case Canvas.KEY_NUM0:
                applyKeyAction(GameMidlet.KEY_ACTION_0, pressed, fromPressedOrReleased);
                break;
            case Canvas.KEY_NUM1:
                applyKeyAction(GameMidlet.KEY_ACTION_1, pressed, fromPressedOrReleased);
                break;
            case Canvas.KEY_NUM2:
                applyKeyAction(GameMidlet.KEY_ACTION_2, pressed, fromPressedOrReleased);
                break;
            case Canvas.KEY_NUM3:
                applyKeyAction(GameMidlet.KEY_ACTION_3, pressed, fromPressedOrReleased);
                break;
            case Canvas.KEY_NUM4:
                applyKeyAction(GameMidlet.KEY_ACTION_4, pressed, fromPressedOrReleased);
                break;
            case Canvas.KEY_NUM5:
                applyKeyAction(GameMidlet.KEY_ACTION_5, pressed, fromPressedOrReleased);
                break;
            case Canvas.KEY_NUM6:
                applyKeyAction(GameMidlet.KEY_ACTION_6, pressed, fromPressedOrReleased);
                break;
            case Canvas.KEY_NUM7:
                applyKeyAction(GameMidlet.KEY_ACTION_7, pressed, fromPressedOrReleased);
                break;
            case Canvas.KEY_NUM8:
                applyKeyAction(GameMidlet.KEY_ACTION_8, pressed, fromPressedOrReleased);
                break;
            case Canvas.KEY_NUM9:
                applyKeyAction(GameMidlet.KEY_ACTION_9, pressed, fromPressedOrReleased);
                break;
            case Canvas.KEY_STAR:
                applyKeyAction(GameMidlet.KEY_ACTION_STAR, pressed, fromPressedOrReleased);
                break;
            case Canvas.KEY_POUND:
                applyKeyAction(GameMidlet.KEY_ACTION_POUND, pressed, fromPressedOrReleased);
                break;
            default:
                // Other codes use the device's game action mapping, which bypasses keyIndexMap:
                // up, left, right, down and fire become actions 2, 4, 6, 8 and 5.
                switch (canvas.getGameAction(lastKeyCode)) {
                    case Canvas.UP:
                        applyKeyAction(GameMidlet.KEY_ACTION_2, pressed, false);
                        break;
                    case Canvas.LEFT:
                        applyKeyAction(GameMidlet.KEY_ACTION_4, pressed, false);
                        break;
                    case Canvas.RIGHT:
                        applyKeyAction(GameMidlet.KEY_ACTION_6, pressed, false);
                        break;
                    case Canvas.DOWN:
                        applyKeyAction(GameMidlet.KEY_ACTION_8, pressed, false);
                        break;
                    case Canvas.FIRE:
                        applyKeyAction(GameMidlet.KEY_ACTION_5, pressed, false);
                        break;
                }
        }
    }
    
    private static void applyKeyAction(int action, boolean pressed, boolean fromKey) {
        // Example: with ALTK entry 2 set to 8, the 2 key acts as down.
        if(fromKey) action = keyIndexMap[action];
        // Only actions 2, 4, 5, 6 and 8 change state; pressing a direction clears its opposite, so
        // a press never leaves both set.
        switch(action) {
            case KEY_ACTION_UP:
                upHeld = pressed;
                if(pressed) downHeld = false;
                break;
            case KEY_ACTION_LEFT:
                leftHeld = pressed;
                if(pressed) rightHeld = false;
                break;
            case KEY_ACTION_DOWN:
                downHeld = pressed;
                if(pressed) upHeld = false;
                break;
            case KEY_ACTION_RIGHT:
                rightHeld = pressed;
                if(pressed) leftHeld = false;
                break;
            case KEY_ACTION_FIRE:
                fireHeld = pressed;
                break;
            case KEY_ACTION_LEFTSOFT:
                break;
            case KEY_ACTION_RIGHTSOFT:
                break;
            case KEY_ACTION_UNUSED:
                break;
        }
    }
    
    /**
     * Action codes follow the keypad layout: 2 up, 4 left, 6 right, 8 down, 5 fire.
     */
    protected static final int KEY_ACTION_UP = 2;
    protected static final int KEY_ACTION_LEFT = 4;
    protected static final int KEY_ACTION_DOWN = 8;
    protected static final int KEY_ACTION_RIGHT = 6;
    protected static final int KEY_ACTION_FIRE = 5;
    
    protected static final int KEY_ACTION_LEFTSOFT = 0;
    protected static final int KEY_ACTION_RIGHTSOFT = 1;
    
    protected static final int KEY_ACTION_UNUSED = 3;
    
    protected static final int KEY_ACTION_0 = 0;
    protected static final int KEY_ACTION_1 = 1;
    protected static final int KEY_ACTION_2 = 2;
    protected static final int KEY_ACTION_3 = 3;
    protected static final int KEY_ACTION_4 = 4;
    protected static final int KEY_ACTION_5 = 5;
    protected static final int KEY_ACTION_6 = 6;
    protected static final int KEY_ACTION_7 = 7;
    protected static final int KEY_ACTION_8 = 8;
    protected static final int KEY_ACTION_9 = 9;
    protected static final int KEY_ACTION_STAR = 10;
    protected static final int KEY_ACTION_POUND = 11;
}
