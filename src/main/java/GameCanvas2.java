/*
 * Runs a brick-breaking game on a MIDP canvas. loadGame builds the sprites, the brick grid and the
 * saved progress, update advances one tick of the current state, and paint draws that state. Both
 * dispatch on a numeric gameState, and setState moves between states while keeping stacks of
 * earlier states, menu selections and cursors, so overlays such as the pause menu, help or high
 * scores can return to where they were opened. Level art is drawn once into the off-screen
 * gameImage and single bricks are redrawn into it only when they change; balls, platform, monsters
 * and HUD are drawn over it every frame. Balls move in 1/16-pixel fixed point, and brick hits are
 * found by crossing five swept segments with brick faces.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * All game state lives in static fields, so the instance methods loadGame and update act on the
 * same data as the static paint, setState and helper methods; a second instance would share
 * everything.
 */
public final class GameCanvas2
{
    /**
     * Base ball speed in 1/16-pixel units per unit of direction per tick, derived from screen
     * height in loadGame; launchBallAt and resetLevel reset balls to it, and the slow-down bonus
     * never goes below it.
     */
    private static int unitSpeed;

    /**
     * Speed of the platform shots; a height of 320 gives 3 + 5 = 8.
     */
    private static int bulletSpeed;

    /**
     * Speed of the bomb a monster drops; because bombBall.dy is 16, moveBall moves it exactly
     * bombSpeed whole pixels down per tick.
     */
    private static int bombSpeed;

    /**
     * Fall speed of bonuses in whole pixels per tick, since update adds dy straight to the pixel
     * y; a height of 320 gives 1 + 1 = 2.
     */
    private static int dropSpeed;

    /**
     * Platform step in pixels when no turbo is active; setPlatformMode(0) restores playerStep to
     * it and mode 7 doubles it.
     */
    private static int baseStep;

    private static Random random = new Random();

    public GameCanvas2()
    {
    }

    /**
     * Must run before the first update or paint, because every sprite array, the ball pools and
     * the brick slots are created here. The speeds come first because createBall copies unitSpeed,
     * bulletSpeed, bombSpeed and dropSpeed into new balls, and the brick layout must be final
     * before the Slot objects take their pixel positions. It ends by opening the main menu with
     * cleared state stacks.
     */
    final void loadGame()
    {
        // Worked example for a 240x320 screen: unitSpeed 1 + 2 = 3, bulletSpeed 3 + 5 = 8,
        // bombSpeed 1 + 5 = 6, dropSpeed 1 + 1 = 2.
        unitSpeed = 1 + (GameCanvas.height >>> 7);
        bulletSpeed = 3 + (GameCanvas.height >>> 6);
        bombSpeed = 1 + (GameCanvas.height >>> 6);
        dropSpeed = 1 + (GameCanvas.height >>> 8);
        // A width of 240 gives a step of 1 + 3 = 4 pixels per tick of held direction key.
        playerStep = baseStep = 1 + (GameCanvas.width >>> 6);
        // State 0 makes paint draw gameImage with a progress bar, so the showProgress calls below
        // are visible while loading runs.
        gameState = 0;
        gameImage = Image.createImage(GameCanvas.width, GameCanvas.height);
        gameGraphics = gameImage.getGraphics();
        // Anchor 20 is TOP|LEFT in MIDP Graphics, so the splash fills the screen from the origin.
        gameGraphics.drawImage(Sprite.loadImage("splash"), 0, 0, 20);
        showProgress(5, true);
        int border;
        // Same border rule paint uses for the state 0 progress frame: width/64, at least one
        // pixel, so the picture below can sit just above that frame.
        if((border = GameCanvas.width >> 6) < 1)
        {
            border = 1;
        }

        // Anchor 40 is BOTTOM|RIGHT; the bottom edge is placed one pixel above the progress frame,
        // whose top paint puts at height minus three frame widths, each frame being three borders.
        gameGraphics.drawImage(Sprite.loadFromPack("bb2", "dop"), GameCanvas.width, GameCanvas.height - ((border << 1) + border) * 3 - 1, 40);
        showProgress(10, true);
        menuImage = Image.createImage(GameCanvas.width, GameCanvas.height);
        menuGraphics = menuImage.getGraphics();
        showProgress(20, true);
        // Clip indices 0 to 8 are what MusicPlayer.play receives elsewhere: 0 loops in the menus,
        // 5 plays on a platform bounce, 6 on a brick hit, 3 on an explosion and 8 when shots are
        // fired.
        MusicPlayer.loadClips(new String[]
        {
            "0", "1", "2", "3", "4", "5", "6", "7", "8"});
        showProgress(30, true);
        try {
        	// Default player name from the application properties; a saved record below replaces
        	// it.
        	Branding.playerName=GameMidlet.getProperty("PLAYER");
        	Branding.reset();
        	// Start from Branding's reset tables, so an empty record store keeps the defaults for
        	// setRecords.
        	int records_list[]=Branding.values;
            String nit[] = Branding.names;
            try {
            	RecordStore recordStore;
            	// The record is read in the exact order saveGame writes it: sound flag,
            	// continueLevel, maxLevel, savedLives, savedScore, player name, a one-byte count,
            	// then that many name and score pairs. Any change to one side must be made to the
            	// other.
            	if((recordStore=RecordStore.openRecordStore("bb2",true)).getNumRecords() !=0) {
            		DataInputStream input;
            		MusicPlayer.setEnabled((input=new DataInputStream(new ByteArrayInputStream(recordStore.getRecord(1)))).readBoolean());
            		continueLevel=input.readInt();
            		maxLevel=input.readInt();
            		savedLives=input.readInt();
            		savedScore=input.readInt();
            		Branding.playerName=input.readUTF();
            		// read() returns one unsigned byte, matching saveGame's write(nit.length), so
            		// the table length is limited to 0..255.
            		int recordCount = input.read();
            		records_list = new int[recordCount];
            		nit = new String[records_list.length];
            		for (int idx=0; idx<recordCount; ++idx) {
                        nit[idx]=input.readUTF();
                        records_list[idx]=input.readInt();
            		}
            		input.close();
            	}
            	recordStore.closeRecordStore();
            	System.gc();
            } catch (Exception ignored) {
            }
            // The inner catch swallows record-store errors, so this still runs after a failed
            // read, with the arrays as they stood when it failed.
            Branding.setRecords(nit, records_list);
        }
        catch (Exception ignored)
        {
        }

        showProgress(40, true);
        Sprite.init();
        showProgress(50, true);
        // The three values come from application properties named PCT, PCB and PCF, with the given
        // numbers as fallbacks; paint reads PCT and PCF again with the same fallbacks for its
        // bars.
        Branding.setColors(GameMidlet.getInt("PCT", 2992383), GameMidlet.getInt("PCB", 3362724), GameMidlet.getInt("PCF", 16753942));
        showProgress(60, true);
        lifeIcon = Sprite.create("lifeIcon");
        // ballSprites slots 0 to 2 are the plain small, normal and big balls, and slots 3 to 5
        // their animated fire versions, so setBallType(ballType + 3) turns a ball to fire at the
        // same size.
        ballSprites[0] = Sprite.create("ballSmall");
        ballSprites[1] = Sprite.create("ball1");
        ballSprites[2] = Sprite.create("ballBig");
        bulletSprite = Sprite.create("bullet");
        bombSprite = Sprite.createAnimated("bomba-monstr");
        // The bomb animation is restarted once here; bombBall keeps this same Sprite object for
        // its whole life.
        bombSprite.reset();
        ballSprites[3] = Sprite.createAnimated("ballFireSmall");
        ballSprites[4] = Sprite.createAnimated("ballFire");
        ballSprites[5] = Sprite.createAnimated("ballFireBig");
        for(int idx = 0; idx <= 2; ++idx)
        {
            // Monster types 0 to 2 index this array directly; type 3, a monster holding a ball, is
            // drawn through type % 3, so it reuses slot 0.
            monsterSprites[idx] = Sprite.createAnimated("monst" + String.valueOf(idx));
        }

        // Slot 0 stays null because a falling bonus of type 0 means none is falling; paint and
        // update skip those before indexing this array.
        bonusSprites[0] = null;
        for(int idx = 1; idx < 13; ++idx)
        {
            bonusSprites[idx] = Sprite.create("bon" + String.valueOf(idx));
        }

        // Fixed pools: 32 ball slots and 3 monster slots; free slots are recycled through the
        // active flag instead of being reallocated.
        balls = new MenuState[ballCount];
        enemies = new MenuState[enemyCount];
        fallingBonuses = new MenuState[3];
        for(int idx = 0; idx < 3; ++idx)
        {
            // createBall(3) sets the fall speed and then resets type to 0, so all three bonus
            // slots start empty.
            fallingBonuses[idx] = createBall(3);
        }

        gilzActive = false;
        // Both platform shots use bullet sprites; they are stored once and reused each time the
        // armed platform fires.
        leftLauncher = createBall(1);
        rightLauncher = createBall(1);
        bombBall = createBall(2);
        // dy 16 with dx 0 makes the bomb fall straight down by exactly bombSpeed pixels per tick,
        // since moveBall divides the fixed-point sum by 16.
        bombBall.dy = 16;
        bombBall.dx = 0;
        for(int idx = 0; idx < ballCount; ++idx)
        {
            balls[idx] = createBall(0);
        }

        showProgress(70, true);
        // brickSprites is indexed by brick type: slot 0 is the flash shown on a removed brick,
        // slots 3 to 9 the single-sprite types; slots 1 and 2 stay empty because those types use
        // the multi-hit arrays below.
        brickSprites[0] = Sprite.create(("b_flash"));
        brickSprites[3] = Sprite.create(("b3_0"));
        for(int idx = 4; idx < 8; ++idx)
        {
            brickSprites[idx] = Sprite.create("b" + String.valueOf(idx));
        }
        brickSprites[8] = Sprite.create(("b8_0"));
        brickSprites[9] = Sprite.create(("b9_0"));

        for(int idx = 0; idx < 2; ++idx)
        {
            // brick1Sprites is picked as [2 - state], so a fresh two-hit brick (state 2) shows
            // frame 0 and a cracked one (state 1) shows frame 1.
            brick1Sprites[idx] = Sprite.create("b1_" + String.valueOf(idx));
        }

        for(int idx = 0; idx < 3; ++idx)
        {
            // brick2Sprites is picked as [3 - state] for three-hit bricks, frames 0 to 2 as hits
            // remaining go from 3 to 1.
            brick2Sprites[idx] = Sprite.create("b2_" + String.valueOf(idx));
        }

        for(int idx = 0; idx < 4; ++idx)
        {
            // Sparks on type 9 bricks: drawBrick draws state - 1 of them, so a fresh five-hit
            // brick shows all four.
            sparkSprites[idx] = Sprite.create("b9_p" + String.valueOf(idx));
        }

        // Each cell is the flash sprite plus one pixel of spacing. If the grid and two gridLeft
        // margins overflow the screen by more than 2 pixels, each cell loses one pixel. Example: a
        // 21-pixel sprite gives 22 * 11 = 242, plus 12 is 254, above 242 on a 240 screen, so cells
        // become 21 and gridWidth 231.
        brickWidth = brickSprites[0].width + 1;
        gridWidth = brickWidth * brickCols;
        if(gridWidth + (gridLeft << 1) > GameCanvas.width + 2)
        {
            --brickWidth;
            gridWidth -= brickCols;
        }
        
        // Subtraction binds tighter than the shift, so this is (width - gridWidth) / 2; in the
        // example above (240 - 231) >> 1 = 4.
        gridLeft = GameCanvas.width - gridWidth >> 1;
        brickHeight = brickSprites[0].height + 1;
        gridHeight = brickHeight * brickRows;
        // Same one-pixel shrink for rows, with the bottom bar counted below the grid.
        if(gridHeight + gridTop + bottomBarHeight > GameCanvas.height + 2)
        {
            --brickHeight;
            gridHeight -= brickRows;
        }
        
        // If grid, bottom bar, footer and one ball diameter still do not fit, the grid moves up
        // (gridTop clamped to -2..7) and the bar shrinks to the room left (at most 12). Example:
        // height 208, gridHeight 189, radius 4: 189 + 7 + 12 + 5 + 8 = 221 > 208, so gridTop =
        // max(-2, -6) = -2 and the bar becomes min(12, 208 - 189 + 2 - 5 - 8) = 8.
        if(gridHeight + gridTop + bottomBarHeight + footerHeight + (balls[0].radius << 1) > GameCanvas.height)
        {
            gridTop = Math.max(-2, Math.min(7, GameCanvas.height - gridHeight - bottomBarHeight - footerHeight - (balls[0].radius << 1)));
            bottomBarHeight = Math.min(12, GameCanvas.height - gridHeight - gridTop - footerHeight - (balls[0].radius << 1));
        }
        showProgress(75, true);
        // Each Slot keeps its own pixel origin, column and row; drawing, erasing and explosions
        // all use these stored values.
        bricks = new Slot[brickRows][brickCols];
        int top = gridTop;
        for(int row = 0; row < brickRows; ++row)
        {
            int left = gridLeft;
            for(int col = 0; col < brickCols; ++col)
            {
                bricks[row][col] = new Slot(left, top, col, row);
                left += brickWidth;
            }
            top += brickHeight;
        }

        // Recomputed from the final cell size so gridWidth and gridHeight agree exactly with the
        // slots laid out above.
        gridWidth = brickWidth * brickCols;
        gridHeight = brickHeight * brickRows;
        
        for(int idx = 0; idx < 4; ++idx)
        {
            // Side wall tiles: indices 0 to 2 repeat down both sides in loadLevel and index 3 is
            // the top corner piece, used only when gridTop leaves room for it.
            tileLeft[idx] = Sprite.create("t" + (idx + 1) + "_L");
            tileRight[idx] = Sprite.create("t" + (idx + 1) + "_L_mr");
        }

        tileDivider = Sprite.create("t1_L_dn");
        // Indices used by showBrickEffect: 0 when a type 3 brick vanishes, 1 when it reappears, 2
        // for the sparkle on type 9 bricks, 3 for an explosion.
        shotEffects[0] = Sprite.createAnimated("b3dis");
        shotEffects[1] = Sprite.createAnimated("b3app");
        shotEffects[2] = Sprite.createAnimated("iskra");
        shotEffects[3] = Sprite.createAnimated("detonation");
        showProgress(80, true);
        for(int idx = 0; idx < enemyCount; ++idx)
        {
            // Monsters start with default fields, so they are inactive until update's random spawn
            // fills them in.
            enemies[idx] = new MenuState();
        }

        score = 0;
        showProgress(90, true);
        // Each platform change is an animation pair: the transition sprite plays once and its
        // reverse's first frame serves as the static look afterwards.
        flamesSprite = Sprite.createAnimated("flames");
        flames2Sprite = Sprite.createAnimated("flames2");
        biggerSprite = Sprite.createAnimated("bigger");
        debiggerSprite = Sprite.createAnimated("debigger");
        armedSprite = Sprite.createAnimated("armed");
        dearmedSprite = Sprite.createAnimated("dearmed");
        turboSprite = Sprite.createAnimated("turbo");
        deturboSprite = Sprite.createAnimated("deturbo");
        smallSprite = Sprite.createAnimated("small");
        desmallSprite = Sprite.createAnimated("desmall");
        clueSprite = Sprite.createAnimated("Clue");
        exitSprite = Sprite.createAnimated("exit");
        // Marked finished so the exit animation stays hidden until a monster spawn restarts it.
        exitSprite.cycleDone = true;
        // The static platform pieces are single-frame sprites made from the first frames of the
        // animations, so they match the look those animations start or end on.
        platformSprite = Sprite.create(turboSprite.frameNames[0]);
        turboBadge = Sprite.create(deturboSprite.frameNames[0]);
        armedBadge = Sprite.create(dearmedSprite.frameNames[0]);
        smallBadge = Sprite.create(desmallSprite.frameNames[0]);
        biggerBadge = Sprite.create(biggerSprite.frameNames[0]);
        debiggerBadge = Sprite.create(debiggerSprite.frameNames[0]);
        // Same body and tail that setPlatformMode(0) sets, so the first paint has a complete
        // platform even before resetLevel runs.
        platformBody = biggerBadge;
        platformTail = platformSprite;
        gilzLeftSprite = Sprite.createAnimated("gilzLeft1");
        gilzRightSprite = Sprite.createAnimated("gilzRight1");
        // currentPlatform must be non-null before resetLevel calls setPlatformMode(0), which sets
        // its cycleDone and resets it.
        currentPlatform = desmallSprite;
        // Shots deactivate at gridTop, and balls bounce off gridLeft at each side and gridTop at
        // the top, so the play area matches the grid's final placement.
        leftLauncher.topWall = gridTop;
        rightLauncher.topWall = gridTop;
        for(int idx = 0; idx < ballCount; ++idx)
        {
            balls[idx].sideWall = gridLeft;
            balls[idx].topWall = gridTop;
        }

        showProgress(100, true);
        // Action 2 clears every stack, so the main menu is the bottom state and nothing can be
        // popped from it.
        setState(8, 2);
    }

    /**
     * Shows a loading percentage by storing it and forcing an immediate canvas flush, which makes
     * paint draw the bar. Values above 100 mark loading as done. With redraw false nothing is
     * drawn, but the quarter-frame sleep still runs so loading is paced the same way.
     */
    private static void showProgress(int percent, boolean redraw)
    {
        if(redraw)
        {
            needRedraw = true;
            progressValue = percent;
            GameMidlet.canvas.flush();
        }

        GameMidlet.sleepFor(GameMidlet.frameMillis >> 2);
    }

    /**
     * Draws the current gameState onto GameCanvas.graphics. Static screens are redrawn only when
     * needRedraw is set; the play states redraw every call, and their branch also advances brick
     * animations, moves the bomb and resolves the platform transition, so the game depends on
     * paint being called each frame.
     */
    static void paint()
    {
        switch(gameState)
        {
            case 0:
            case 17:
                if(needRedraw)
                {
                    // With nothing beyond level 1 unlocked, the gallery state shows the message
                    // screen that setState built over menuImage instead of a level picture.
                    if(maxLevel <= 1 && gameState == 17)
                    {
                        GameCanvas.graphics.drawImage(menuImage, 0, 0, 20);
                        Branding.render();
                        break;
                    }
                    // Progress values 1..100 mean loading is running. Example at width 240: border
                    // 3, frame 9, outer box at x 9 of width 222 and height 18; the inner bar
                    // starts at x 15, is 210 wide and 6 high, so 50 percent fills 105 pixels.
                    if(progressValue > 0 && progressValue <= 100)
                    {
                        GameCanvas.graphics.drawImage(gameImage, 0, 0, 20);
                        int frameColor = GameMidlet.getInt("PCT", 2992383);
                        int fillColor = GameMidlet.getInt("PCF", 16753942);
                        int border = GameCanvas.width >> 6;
                        if(border < 1)
                        {
                            border = 1;
                        }

                        int frame = (border << 1) + border;
                        int barX = frame + (border << 1);
                        int barY = GameCanvas.height - frame * 3 + (border << 1);
                        int barWidth = GameCanvas.width - (frame << 1) - (border << 2);
                        int barHeight = (frame << 1) - (border << 2);
                        GameCanvas.fillFramedRect(frame, GameCanvas.height - frame * 3, GameCanvas.width - (frame << 1), frame << 1, border, frameColor, fillColor);
                        GameCanvas.graphics.setColor(fillColor);
                        GameCanvas.graphics.fillRect(barX, barY, barWidth * progressValue / 100, barHeight);
                        break;
                    }
                    // After loading (progress 101) the value is cleared, and the finished gallery
                    // picture is shown with the soft key labels.
                    progressValue = 0;
                    GameCanvas.graphics.drawImage(menuImage, 0, 0, 20);
                    GameMidlet.drawText(GameMidlet.getProperty("MENU"), 0, GameCanvas.height, 36);
                    // NEXT is offered only while a later unlocked level exists, matching the bound
                    // update uses when stepping forward.
                    if(Branding.selected < maxLevel - 1)
                    {
                        GameMidlet.drawText(GameMidlet.getProperty("NEXT"), GameCanvas.width, GameCanvas.height, 40);
                    }
                }
                break;
            // Level intro: menuImage holds the level picture that drawLevelSplash painted while
            // loadLevel ran.
            case 1:
            {
                if(needRedraw)
                {
                    GameCanvas.graphics.drawImage(menuImage, 0, 0, 20);
                }

                // progressValue above 0 means loading is running or done; 0 means the level has
                // not been loaded yet, so only the level number and soft keys show.
                if(progressValue > 0)
                {
                    long blinkMillis = GameMidlet.splashMillis >> 2;
                    int frameColor = GameMidlet.getInt("PCT", 2992383);
                    int fillColor = GameMidlet.getInt("PCF", 16753942);
                    // The box is width/16 high but grows to fit one text line plus four borders.
                    // Example: width 176 gives frame 11 and border 2; with a 14-pixel font the
                    // frame becomes 22.
                    int frame = GameCanvas.width >> 4;
                    int border = frame >> 2;
                    if(border < 1)
                    {
                        border = 1;
                    }

                    if(frame < GameMidlet.getFontHeight() + (border << 2))
                    {
                        frame = GameMidlet.getFontHeight() + (border << 2);
                    }

                    int barX = frame + (border << 1);
                    int barY = GameCanvas.height - frame * 3 + (border << 1);
                    int barWidth = GameCanvas.width - (frame << 1) - (border << 2);
                    int barHeight = (frame << 1) - (border << 2);
                    String[] lines;
                    // The prompt is wrapped to the bar width; if the wrapped lines are taller than
                    // the bar, the bar grows upward by the difference so it keeps its bottom edge.
                    int textHeight = (lines = Branding.wrapText(new String[]
                        {
                        GameMidlet.getProperty("ANYKEY")
                    }, barWidth)) != null ? lines.length * GameMidlet.getFontHeight() : 0;
                    if(barHeight < textHeight)
                    {
                        barY -= textHeight - barHeight;
                        barHeight = textHeight;
                    }

                    GameCanvas.fillFramedRect(barX - (border << 1), barY - (border << 1), barWidth + (border << 2), barHeight + (border << 2), border, frameColor, fillColor);
                    GameCanvas.graphics.setColor(fillColor);
                    // While loading, the bar fills in proportion, and lastKeyTime is cleared so
                    // the blink phase starts fresh once loading completes.
                    if(progressValue <= 100)
                    {
                        GameCanvas.graphics.fillRect(barX, barY, (barWidth * progressValue) / 100, barHeight);
                        GameMidlet.lastKeyTime = 0L;
                    }
                    else
                    {
                        GameCanvas.graphics.fillRect(barX, barY, barWidth, barHeight);
                        // The first frame after loading stamps the current time, and the prompt
                        // shows in even intervals of splashMillis/4: with 2000 ms that is 500 ms
                        // on, 500 ms off.
                        if(GameMidlet.lastKeyTime == 0L)
                        {
                            GameMidlet.lastKeyTime = System.currentTimeMillis();
                        }
                        // the prompt blinks
                        if((System.currentTimeMillis() - GameMidlet.lastKeyTime) / blinkMillis % 2L == 0L)
                        {
                            for(int line = 0; lines != null && line < lines.length; ++line)
                            {
                                // Each wrapped line is placed so the whole block is centred
                                // vertically on the bar's middle.
                                GameMidlet.drawText(lines[line], barX + (barWidth >> 1), barY + (barHeight >> 1) - (GameMidlet.getFontHeight() * lines.length >> 1) + GameMidlet.getFontHeight() * line, 17);
                            }
                        }
                    }
                }
                else
                {
                    GameMidlet.drawText(GameCanvas.graphics, GameMidlet.getProperty("LEVEL") + " " + level, GameCanvas.width, GameCanvas.height, 40);
                }

                GameMidlet.drawText(GameCanvas.graphics, GameMidlet.getProperty("MENU"), 0, GameCanvas.height, 36);
                break;
            }
            // States 2 (level complete), 4 (playing) and 6 (life lost) all show the game view;
            // only state 4 moves anything in update, but the brick and bomb steps below run in all
            // three.
            case 2:
            case 4:
            case 6:
            {
                GameCanvas.graphics.drawImage(gameImage, 0, 0, 20);
                // When paused the field is hidden behind a blinking PAUSE box, and none of the
                // brick or bomb steps below run.
                if(paused)
                {
                    String pauseText = GameMidlet.getProperty("PAUSE");
                    long blinkMillis = GameMidlet.splashMillis >> 2;
                    int frameColor = GameMidlet.getInt("PCT", 2992383);
                    int fillColor = GameMidlet.getInt("PCF", 16753942);
                    int frame = GameCanvas.width >> 4;
                    int border = frame >> 2;
                    if(border < 1)
                    {
                        border = 1;
                    }

                    if(frame < GameMidlet.getFontHeight() + (border << 2))
                    {
                        frame = GameMidlet.getFontHeight() + (border << 2);
                    }

                    int barX = frame + (border << 1);
                    int barY = GameCanvas.height - frame * 3 + (border << 1);
                    int barWidth = GameCanvas.width - (frame << 1) - (border << 2);
                    int barHeight = (frame << 1) - (border << 2);
                    GameCanvas.fillFramedRect(frame, GameCanvas.height - frame * 3, GameCanvas.width - (frame << 1), frame << 1, border, frameColor, fillColor);
                    GameCanvas.graphics.setColor(fillColor);
                    GameCanvas.graphics.fillRect(barX, barY, barWidth, barHeight);
                    if(GameMidlet.lastKeyTime == 0L)
                    {
                        GameMidlet.lastKeyTime = System.currentTimeMillis();
                    }

                    // Same blink rule as the level intro prompt: visible during even
                    // quarter-splash intervals since lastKeyTime.
                    if((System.currentTimeMillis() - GameMidlet.lastKeyTime) / blinkMillis % 2L == 0L)
                    {
                        // For Graphics, anchor 65 is HCENTER|BASELINE, placing the text's baseline
                        // at the centre of the bar.
                        GameMidlet.drawText(pauseText, barX + (barWidth >> 1), barY + (barHeight >> 1), 65);
                    }
                }
                else
                {
                    // Besides drawing overlay effects, this loop advances the brick states that
                    // have negative indices: -100 a removed brick showing its flash, -101 a
                    // vanished type 3 brick, -102 one reappearing, -103 a bomb counting down, -104
                    // one exploding. Changes that alter the background go through placeBrick, so
                    // they are written into gameImage.
                    for(int row = 0; row < brickRows; ++row)
                    {
                        Slot[] rowSlots = bricks[row];
                        for(int col = 0; col < brickCols; ++col)
                        {
                            Slot slot = rowSlots[col];
                            if(slot.index != 0)
                            {
                                // The overlay effect is centred on the cell using its current
                                // frame size, and runs until the animation reports its cycle done.
                                if(slot.prev != null && !slot.prev.cycleDone)
                                {
                                    slot.prev.draw(slot.left + (brickWidth >> 1) - (slot.prev.frameWidths[slot.prev.frameIndex] >> 1), slot.top + (brickHeight >> 1) - (slot.prev.frameHeights[slot.prev.frameIndex] >> 1));
                                }

                                switch(slot.index)
                                {
                                    case -104:
                                        if(slot.prev != null && slot.prev.cycleDone)
                                        {
                                            // The detonation animation has finished, so the cell
                                            // becomes empty; its background was already restored
                                            // when the brick was set to -100 before exploding.
                                            slot.index = 0;
                                            slot.prev = null;
                                        }
                                        break;
                                    case -103:
                                        // Bombs set off by an explosion start with state 6 and
                                        // lose one per frame, so they explode on the seventh
                                        // paint; this spreads chain reactions over frames instead
                                        // of nesting calls.
                                        if(slot.state == 0)
                                        {
                                            explodeBrick(slot);
                                            // explodeBrick runs first and starts the detonation
                                            // overlay, which the -104 case waits for before
                                            // clearing the slot.
                                            slot.index = -104;
                                        }
                                        else
                                        {
                                            slot.state--;
                                        }
                                        break;
                                    case -102:
                                        if(slot.prev != null && slot.prev.cycleDone)
                                        {
                                            slot.prev = null;
                                            // When the reappear animation ends the brick is
                                            // rebuilt as type 3 with one hit, and its bonus is
                                            // dropped so a reappearing brick never releases a
                                            // bonus.
                                            placeBrick(3, 1, slot);
                                            slot.bonus = 0;
                                        }
                                        break;
                                    case -101:
                                        if(slot.prev == null)
                                        {
                                            // Roughly one chance in 2001 per painted frame for a
                                            // vanished brick to begin coming back.
                                            if(randomRange(0, 2000) == 0)
                                            {
                                                setBrickType(-102, 1, slot);
                                            }
                                        }
                                        else if(slot.prev.cycleDone)
                                        {
                                            slot.prev = null;
                                        }
                                        break;
                                    case -100:
                                        // One frame after a hit removed it, the flash sprite is
                                        // erased from gameImage and the slot becomes empty.
                                        placeBrick(0, 0, slot);
                                        break;
                                    case 9:
                                        if(slot.prev == null)
                                        {
                                            // Type 9 bricks occasionally start a sparkle overlay,
                                            // about once per 2001 frames while none is running.
                                            if(randomRange(0, 2000) == 0)
                                            {
                                                showBrickEffect(2, slot);
                                            }
                                        }
                                        else if(slot.prev.cycleDone)
                                        {
                                            slot.prev = null;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                    }
                    // With no transition running the static body is drawn; playerWidth follows
                    // what is actually drawn, so update's wall limits and bounce width use the
                    // current size.
                    if(!platformBusy)
                    {
                        platformBody.draw(playerCenterX - (platformBody.width >> 1), playerY);
                        playerWidth = platformBody.width;
                    }
                    else
                    {
                        // Modes 0 to 4 change size, so the transition animation replaces the body;
                        // modes 5 and up keep the body and play their animation under it.
                        if(platformMode < 5)
                        {
                            currentPlatform.draw(playerCenterX - (currentPlatform.frameWidths[currentPlatform.frameIndex] >> 1), playerY);
                            playerWidth = currentPlatform.frameWidths[currentPlatform.frameIndex];
                        }
                        else
                        {
                            platformBody.draw(playerCenterX - (platformBody.width >> 1), playerY);
                            playerWidth = platformBody.width;
                            currentPlatform.draw(playerCenterX - (currentPlatform.frameWidths[currentPlatform.frameIndex] >> 1), playerY + platformBody.height);
                        }

                        // The transition counts as running until its animation finishes; update
                        // ignores bonuses caught while it runs.
                        platformBusy = !currentPlatform.cycleDone;
                    }
                    platformTail.draw(playerCenterX - (platformTail.width >> 1), playerY + platformBody.height);
                    if(shieldOn && !platformBusy)
                    {
                        armedBadge.draw(playerCenterX - (armedBadge.width >> 1), playerY);
                    }

                    // Flames show only on frames after update moved the platform: moving right
                    // sets the left flame and moving left the right one. Each flag is cleared once
                    // drawn.
                    if(flamesOn)
                    {
                        if(flameLeftFlag)
                        {
                            flamesSprite.draw(playerCenterX - (turboBadge.width >> 1) - flamesSprite.frameWidths[0], playerY + platformBody.height + 1);
                            flameLeftFlag = false;
                        }

                        if(flameRightFlag)
                        {
                            flames2Sprite.draw(playerCenterX + (turboBadge.width >> 1), playerY + platformBody.height + 1);
                            flameRightFlag = false;
                        }
                    }
                    if(clueShown)
                    {
                        if(clueSprite.cycleDone)
                        {
                            // After the clue animation finishes it stays on its last frame; the
                            // current frame index is saved and restored so only this draw uses the
                            // last frame.
                            int savedFrame = clueSprite.frameIndex;
                            clueSprite.frameIndex = clueSprite.frameNames.length - 1;
                            clueSprite.draw(playerCenterX - (clueSprite.frameWidths[clueSprite.frameNames.length - 1] >> 1), playerY - clueSprite.frameHeights[0]);
                            clueSprite.frameIndex = savedFrame;
                        }
                        else
                        clueSprite.draw(playerCenterX - (clueSprite.frameWidths[clueSprite.frameIndex] >> 1), playerY - clueSprite.frameHeights[0]);
                    }
                       
                    if(leftCaughtBall != null)
                    {
                        drawBall(leftCaughtBall);
                    }
                    if(rightCaughtBall != null)
                    {
                        drawBall(rightCaughtBall);
                    }
                                 
                    // The side animation plays once when the armed platform fires, then switches
                    // itself off.
                    if(gilzActive)
                    {
                        if(gilzLeftSprite.cycleDone)
                        {
                            gilzActive = false;
                        }
                        else
                        {
                            gilzLeftSprite.draw(gilzLeftX, gilzLeftY);
                            gilzRightSprite.draw(gilzRightX, gilzRightY);
                        }
                    }
                    if(bombBall.moving)
                    {
                        // The bomb is moved here rather than in update, so it falls even in states
                        // 2 and 6. It counts as caught only when it overlaps the tail and came
                        // from at or above the platform line, and a catch forces ballsInPlay to 1
                        // so loseBall always costs a life.
                        int previousY = bombBall.y;
                        moveBall(bombBall);
                        if(bombBall.x + bombBall.radius >= playerCenterX - (platformTail.width >> 1) &&
                                bombBall.x - bombBall.radius <= playerCenterX + (platformTail.width >> 1) &&
                                bombBall.y + bombBall.radius >= playerY &&
                                previousY <= playerY)
                        {
                            setBallActive(false, bombBall);
                            ballsInPlay = 1;
                            loseBall();
                        }
                        else
                        if(bombBall.y >= GameCanvas.height - bombBall.radius)
                        {
                            // A missed bomb is switched off once it reaches the bottom edge.
                            setBallActive(false, bombBall);
                        }
                        drawBall(bombBall);
                    }
                    if(!exitSprite.cycleDone)
                    {
                        // Subtraction binds before the shift, so the exit animation is centred
                        // horizontally at the top while it plays after a monster spawn.
                        exitSprite.draw(GameCanvas.width - exitSprite.frameWidths[exitSprite.frameIndex] >> 1, 0);
                    }
                    for(int idx = 0; idx < 3; ++idx)
                    {
                        if(fallingBonuses[idx].type != 0)
                        {
                            Sprite bonus = bonusSprites[fallingBonuses[idx].type];
                            bonus.draw(fallingBonuses[idx].x, fallingBonuses[idx].y);
                        }
                    }
                    // Counts monsters holding a ball and remembers the last one, whose held ball's
                    // radius the replacement ball copies.
                    int holders = 0;
                    int lastHolder = 0;
                    for(int idx = 0; idx < enemyCount; ++idx)
                    {
                        if(enemies[idx].active)
                        {
                            monsterSprites[enemies[idx].type % 3].draw(enemies[idx].x - (enemies[idx].width >> 1), enemies[idx].y - (enemies[idx].height >> 1));
                        }
                        if(enemies[idx].heldBall != null)
                        {
                            ++holders;
                            lastHolder = idx;
                        }
                    }

                    // Held balls stay active (only free is cleared), so this count includes them;
                    // it equals holders only when every active ball is held.
                    int barrelBalls = 0;
                    for(int idx = 0; idx < ballCount; ++idx)
                    {
                        drawBall(balls[idx]);
                        if(balls[idx].active)
                        {
                            ++barrelBalls;
                        }
                    }

                    // every ball in play is held by a monster: put a new one on the platform
                    if(holders > 0 && barrelBalls == holders)
                    {
                        for(int idx = 0; idx < ballCount; ++idx)
                        {
                            if(!balls[idx].active)
                            {
                                balls[idx].moving = false;
                                balls[idx].active = true;
                                balls[idx].free = true;
                                balls[idx].radius = enemies[lastHolder].heldBall.radius;
                                // The replacement sits on the platform unlaunched, offset by its
                                // radius like a new life's ball, and waits for fire.
                                launchBallAt(playerCenterX + enemies[lastHolder].heldBall.radius, playerY - 1, balls[idx]);
                                break;
                            }
                        }
                    }
                }
                // The HUD is drawn in both the paused and running views: lives count, score and
                // the two soft key labels.
                lifeIcon.draw(0, 0);
                GameMidlet.drawText(GameCanvas.graphics, "X" + lives, lifeIcon.width, 0, 20);
                GameMidlet.drawText(GameCanvas.graphics, GameMidlet.getProperty("SCORE") + " " + score, GameCanvas.width, 0, 24);
                GameMidlet.drawText(GameCanvas.graphics, GameMidlet.getProperty("MENU"), 0, GameCanvas.height, 36);
                GameMidlet.drawText(GameCanvas.graphics, GameMidlet.getProperty("PAUSE"), GameCanvas.width, GameCanvas.height, 40);
                break;
            }
            // Menu-like states draw Branding's current screen over gameImage, which setState(8)
            // refreshed with the splash art.
            case 8:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
                if(needRedraw)
                {
                    GameCanvas.graphics.drawImage(gameImage, 0, 0, 20);
                    Branding.render();
                }
                break;
            case 9:
                if(needRedraw)
                {
                    // The pause menu shows what it was opened over: the level intro picture from
                    // state 1 or the game field from state 4, then black lines on every second row
                    // to dim it.
                    if(peekState() == 1)
                    {
                        GameCanvas.graphics.drawImage(menuImage, 0, 0, 20);
                    }
                    else
                    if(peekState() == 4)
                    {
                        GameCanvas.graphics.drawImage(gameImage, 0, 0, 20);
                    }
                    GameCanvas.graphics.setColor(0);
                    for(int y = 0; y < GameCanvas.height; y += 2)
                    {
                        GameCanvas.graphics.drawLine(0, y, GameCanvas.width, y);
                    }

                    Branding.render();
                }
                break;
            default:
                break;
        }

        // A requested redraw resets the timer; otherwise frameMillis is added each call, and after
        // one second a redraw is forced. With 50 ms frames that is every 20 frames.
        if(needRedraw)
        {
            frameTimer = 0;
            needRedraw = false;
        }
        else
        {
            frameTimer += GameMidlet.frameMillis;
            if(frameTimer >= 1000)
            {
                needRedraw = true;
            }
        }
    }

    /**
     * Advances one tick of the current state. Most branches clear the key flags once read so a
     * single press is not acted on again. In play it moves the platform, applies caught bonuses,
     * moves balls with brick collision, shots and monsters, then recounts bricks once brickCount
     * reaches zero.
     */
    final void update()
    {
        // Any key makes static screens repaint on the next paint call.
        if(GameMidlet.anyKeyHeld)
        {
            needRedraw = true;
        }
        switch(gameState)
        {
            case 0:
                return;
            case 1:
                // Left soft opens the pause menu over the intro (pushing state 1). Before loading,
                // right soft or fire loads the level. After loading (progress above 100) any key
                // starts play with cleared stacks.
                if(GameMidlet.leftSoftHeld)
                    setState(9, 0);
                else
                if(progressValue == 0 && (GameMidlet.rightSoftHeld || GameMidlet.fireHeld))
                    loadLevel(level);
                else
                if(progressValue > 100 && GameMidlet.anyKeyHeld)
                    setState(4, 2);
                GameMidlet.resetKeys();
                return;
            case 2:
                // State 2 holds the level-complete view until splashMillis has passed since
                // setState(2) stamped lastKeyTime, then opens the next level's intro.
                if(System.currentTimeMillis() - GameMidlet.lastKeyTime > GameMidlet.splashMillis)
                    setState(1, 2);
                GameMidlet.resetKeys();
                return;
            case 4:
            {
                if(GameMidlet.leftSoftHeld)
                {
                    setState(9, 0);
                    GameMidlet.resetKeys();
                    return;
                }
                // Right soft toggles pause; the overlay itself is drawn by paint.
                if(GameMidlet.rightSoftHeld)
                {
                    paused = !paused;
                    GameMidlet.resetKeys();
                    return;
                }
                if(paused)
                    return;
                if(GameMidlet.rightHeld)
                {
                    // The platform moves only while its edge is inside the grid; at the edge the
                    // key flag is cleared, so the player must press again to move on.
                    if(playerCenterX + playerWidth / 2 < gridLeft + gridWidth)
                        playerCenterX += playerStep;
                    else
                        GameMidlet.rightHeld = false;
                    flameLeftFlag = true;
                } else
                if(GameMidlet.leftHeld)
                {
                    if(playerCenterX - playerWidth / 2 > gridLeft)
                        playerCenterX -= playerStep;
                    else
                        GameMidlet.leftHeld = false;
                    flameRightFlag = true;
                }
                // Fire or up launches every ball waiting on the platform. If armed, no shot is in
                // flight and the arming animation is done, it also fires two shots.
                if(GameMidlet.upHeld || GameMidlet.fireHeld)
                {
                    GameMidlet.fireHeld = false;
                    GameMidlet.upHeld = false;
                    for(int idx = 0; idx < ballCount; idx++)
                        balls[idx].moving = true;

                    if(leftCaughtBall == null && rightCaughtBall == null && shieldOn && armedSprite.cycleDone)
                    {
                        MusicPlayer.play(8, false);
                        // The two shots start 4 pixels inside each edge of the armed badge,
                        // symmetric about the platform centre.
                        placeBallOnPlatform(leftCaughtBall = leftLauncher, 4 - (armedBadge.width >> 1));
                        placeBallOnPlatform(rightCaughtBall = rightLauncher, (armedBadge.width >> 1) - 4);
                        if(platformMode == 5 && !gilzActive)
                        {
                            gilzActive = true;
                            gilzLeftX = playerCenterX - (armedBadge.width >> 1) - 6;
                            gilzLeftY = playerY;
                            gilzRightX = playerCenterX + (armedBadge.width >> 1) - 6;
                            gilzRightY = playerY;
                            gilzLeftSprite.cycleDone = false;
                            gilzLeftSprite.reset();
                            gilzRightSprite.cycleDone = false;
                            gilzRightSprite.reset();
                        }
                    }
                }
                // brickCount above zero means the level is still running; at zero the grid is
                // recounted at the end of this case before the level is declared complete.
                if(brickCount > 0)
                {
                    for(int i = 0; i < 3; i++)
                    {
                        int caught = 0;
                        if(fallingBonuses[i].type != 0)
                        {
                            fallingBonuses[i].y += fallingBonuses[i].dy;
                            Sprite bonus = bonusSprites[fallingBonuses[i].type];
                            // A bonus is caught when its box overlaps the platform body
                            // horizontally and straddles the platform's top line; it is cleared at
                            // once, so one bonus applies at most once.
                            if(fallingBonuses[i].x + bonus.width > playerCenterX - (platformBody.width >> 1) && fallingBonuses[i].x < (playerCenterX - (platformBody.width >> 1)) + platformBody.width && fallingBonuses[i].y + bonus.height > playerY && fallingBonuses[i].y < playerY)
                            {
                                caught = fallingBonuses[i].type;
                                fallingBonuses[i].type = 0;
                            }
                            if(fallingBonuses[i].y + bonus.height > GameCanvas.height)
                                fallingBonuses[i].type = 0;
                        }
                        // A bonus caught while a platform transition runs is lost, since its slot
                        // was already cleared above.
                        if(caught > 0 && !platformBusy)
                        {
                            switch(caught)
                            {
                            case 1:
                                // Mode 5 plays the arming animation; shieldOn lets fire shoot once
                                // that animation has finished.
                                setPlatformMode(5);
                                shieldOn = true;
                                break;

                            case 2:
                                // The clue applies only while clueSprite.cycleDone is false;
                                // resetLevel clears that flag.
                                if(!clueSprite.cycleDone)
                                {
                                    clueSprite.reset();
                                    clueShown = true;
                                }
                                break;

                            case 3:
                                // platformSize is 0 small, 1 normal, 2 big: shrinking goes 1 to 0
                                // through mode 1 or 2 to 1 through mode 4, and a small platform
                                // stays as it is.
                                switch(platformSize)
                                {
                                case 1:
                                    setPlatformMode(1);
                                    break;
                                case 2:
                                    setPlatformMode(4);
                                    break;
                                default:
                                    break;
                                }
                                break;

                            case 4:
                                // Growing goes 0 to 1 through mode 2 or 1 to 2 through mode 3; a
                                // big platform stays as it is.
                                switch(platformSize)
                                {
                                case 0:
                                    setPlatformMode(2);
                                    break;
                                case 1:
                                    setPlatformMode(3);
                                    break;
                                default:
                                    break;
                                }
                                break;

                            case 5:
                                // The loop stops at the first ball that is not free; compactBalls
                                // keeps active balls in front, but a held ball is active and not
                                // free, so balls behind it are not sped up.
                                for(int idx = 0; idx < ballCount && balls[idx].free; idx++)
                                    balls[idx].speed++;

                                break;

                            case 6:
                                // Plain balls (types 0 to 2) become the fire ball of the same
                                // size; fire balls are left as they are.
                                for(int idx = 0; idx < ballCount; idx++)
                                    if(balls[idx].ballType < 3)
                                        setBallType(3 + balls[idx].ballType, balls[idx]);
                                break;

                            case 7:
                                lives++;
                                break;

                            case 8:
                                for(int idx = 0; idx < ballCount; idx++)
                                    if(balls[idx].ballType != 2 && balls[idx].ballType != 5)
                                    {
                                        balls[idx].ballType++;
                                        setBallType(balls[idx].ballType, balls[idx]);
                                    }
                                break;

                            case 9:
                                for(int idx = 0; idx < ballCount; idx++)
                                    if(balls[idx].ballType != 0 && balls[idx].ballType != 3)
                                    {
                                        balls[idx].ballType--;
                                        setBallType(balls[idx].ballType, balls[idx]);
                                    }
                                break;

                            case 10:
                                // Stops at the first ball that is not free or already at
                                // unitSpeed, so speed never drops below the base.
                                for(int idx = 0; idx < ballCount && balls[idx].free && balls[idx].speed > unitSpeed; idx++)
                                    balls[idx].speed--;

                                break;

                            case 11:
                            {
                                // After compaction the in-play balls occupy the first ballsInPlay
                                // slots. For each free one, idx scans upward for an inactive slot
                                // and fills it with a copy one pixel to the right whose dx and dy
                                // are shifted by one, so two free balls become up to four.
                                compactBalls();
                                int count = ballsInPlay;
                                int idx = count;
                                for(int idx2 = 0; idx2 < count; idx2++)
                                {
                                    if(!balls[idx2].free)
                                        continue;
                                    while(idx < ballCount && balls[idx].active) 
                                    	idx++;
                                    if(idx < ballCount)
                                    {
                                        setBallPosition(balls[idx2].x + 1, balls[idx2].y, balls[idx]);
                                        balls[idx].moving = balls[idx2].moving;
                                        balls[idx].radius = balls[idx2].radius;
                                        balls[idx].dx = balls[idx2].dx - 1;
                                        balls[idx].dy = balls[idx2].dy + 1;
                                        balls[idx].speed = balls[idx2].speed;
                                        balls[idx].free = true;
                                        balls[idx].active = true;
                                        ballsInPlay++;
                                    }
                                }
                                break;
                            }

                            case 12:
                                setPlatformMode(7);
                                break;

                            default:
                                break;
                            }
                        }
                    }

                    for(int idx = 0; idx < ballCount; idx++)
                        if(balls[idx].moving)
                        {
                            if(balls[idx].free)
                            {
                                // Positions are in 1/16 pixel and a step is direction times speed.
                                // Example: dx 1, dy -15, speed 3 moves 3/16 pixel right and 45/16,
                                // about 2.8 pixels, up per tick.
                                int rowPos1 = balls[idx].fixedX;
                                int rowPos2 = balls[idx].fixedY;
                                int rowPos3 = balls[idx].fixedX + balls[idx].dx * balls[idx].speed;
                                int rowPos4 = balls[idx].fixedY + balls[idx].dy * balls[idx].speed;
                                // offset is the radius in fixed point. (offset2, offset3) is (-dy,
                                // dx) scaled by the radius, perpendicular to the motion; its
                                // length is the radius times the length of (dx, dy).
                                int offset = balls[idx].radius << 4;
                                int offset2 = -balls[idx].radius * balls[idx].dy;
                                int offset3 = balls[idx].radius * balls[idx].dx;
                                int offset4 = 0;
                                int offset5 = 0;
                                // the ball is swept as three parallel segments plus two axis-aligned ones
                                edgeX1[0] = rowPos1 + offset2;
                                edgeY1[0] = rowPos2 + offset3;
                                edgeX1[1] = rowPos1 - offset2;
                                edgeY1[1] = rowPos2 - offset3;
                                edgeX1[2] = rowPos1 + offset3;
                                edgeY1[2] = rowPos2 - offset2;
                                edgeX2[0] = rowPos3 + offset2;
                                edgeY2[0] = rowPos4 + offset3;
                                edgeX2[1] = rowPos3 - offset2;
                                edgeY2[1] = rowPos4 - offset3;
                                edgeX2[2] = rowPos3 + offset3;
                                edgeY2[2] = rowPos4 - offset2;
                                edgeX1[3] = 0;
                                edgeX2[3] = 0;
                                edgeY1[3] = rowPos2;
                                edgeY2[3] = rowPos4;
                                edgeX1[4] = rowPos1;
                                edgeX2[4] = rowPos3;
                                edgeY1[4] = 0;
                                edgeY2[4] = 0;
                                int direction;
                                // direction follows a 3x3 keypad layout: the row comes from dy (1
                                // up, 4 level, 7 down) and the column from dx (+0 left, +1 none,
                                // +2 right). Example: dx 1, dy -15 gives 1 + 2 = 3, up and right.
                                if(balls[idx].dy < 0)
                                    direction = 1;
                                else
                                if(balls[idx].dy == 0)
                                    direction = 4;
                                else
                                    direction = 7;
                                if(balls[idx].dx < 0)
                                    direction += 0;
                                else
                                if(balls[idx].dx == 0)
                                    direction += 1;
                                else
                                    direction += 2;
                                for(int edge = 0; edge < 5; edge++)
                                {
                                    // Every segment starts with no hit; checkEdge stores the
                                    // nearest hit per segment.
                                    hitPointX[edge] = 0;
                                    hitPointY[edge] = 0;
                                    hitColumn[edge] = 0;
                                    hitRow[edge] = 0;
                                    hitVertical[edge] = false;
                                    hitPending[edge] = true;
                                }
                                switch(direction)
                                {
                                // Up-left, straight up and straight left share one scan: cells
                                // from the start toward the end, one cell beyond each, testing
                                // bottom faces (side 0) and right faces (side 1). A still ball
                                // (direction 5) falls to default and is not tested.
                                case 1:
                                case 2:
                                case 4:
                                {
                                    offset4 = -offset;
                                    offset5 = -offset;
                                    edgeX1[3] = rowPos1 + offset4;
                                    edgeX2[3] = rowPos3 + offset4;
                                    edgeY1[4] = rowPos2 + offset5;
                                    edgeY2[4] = rowPos4 + offset5;
                                    // The sums are shifted right by 4 before toGridIndex, since it
                                    // takes pixels; the ±1 widens the scanned range by one cell on
                                    // each side.
                                    int colStart = toGridIndex(0, rowPos1 + offset >> 4) + 1;
                                    int rowStart = toGridIndex(1, rowPos2 + offset >> 4) + 1;
                                    int colEnd = toGridIndex(0, rowPos3 - offset >> 4) - 1;
                                    int rowEnd = toGridIndex(1, rowPos4 - offset >> 4) - 1;
                                    for(int row = rowStart; row >= rowEnd; row--)
                                    {
                                        // Rows 0..20 and columns 0..10 are the fixed bounds of the
                                        // 21 by 11 grid, so cells the scan reaches off the grid
                                        // are skipped.
                                        if(row < 0 || row > 20)
                                            continue;
                                        for(int col = colStart; col >= colEnd; col--)
                                        {
                                            // Only positive indices are solid; empty and negative
                                            // transitional slots let the ball through.
                                            if(col >= 0 && col <= 10 && bricks[row][col].index > 0)
                                            {
                                                for(int edge = 0; edge < 5; edge++)
                                                {
                                                    checkEdge(col, row, 1, edge);
                                                    checkEdge(col, row, 0, edge);
                                                }
                                            }
                                        }
                                    }
                                    break;
                                }

                                // Up-right: columns are scanned rightward and rows upward, testing
                                // left faces (side 3) and bottom faces (side 0).
                                case 3:
                                {
                                    offset4 = offset;
                                    offset5 = -offset;
                                    edgeX1[3] = rowPos1 + offset4;
                                    edgeX2[3] = rowPos3 + offset4;
                                    edgeY1[4] = rowPos2 + offset5;
                                    edgeY2[4] = rowPos4 + offset5;
                                    int colStart = toGridIndex(0, rowPos1 - offset >> 4) - 1;
                                    int rowStart = toGridIndex(1, rowPos2 + offset >> 4) + 1;
                                    int colEnd = toGridIndex(0, rowPos3 + offset >> 4) + 1;
                                    int rowEnd = toGridIndex(1, rowPos4 - offset >> 4) - 1;
                                    for(int row = rowStart; row >= rowEnd; row--)
                                    {
                                        if(row < 0 || row > 20)
                                            continue;
                                        for(int col = colStart; col <= colEnd; col++)
                                        {
                                            if(col >= 0 && col <= 10 && bricks[row][col].index > 0)
                                            {
                                                for(int edge = 0; edge < 5; edge++)
                                                {
                                                    checkEdge(col, row, 3, edge);
                                                    checkEdge(col, row, 0, edge);
                                                }
                                            }
                                        }
                                    }
                                    break;
                                }

                                // Right, down and down-right: columns and rows both increase,
                                // testing left faces (side 3) and top faces (side 2).
                                case 6:
                                case 8:
                                case 9:
                                {
                                    offset4 = offset;
                                    offset5 = offset;
                                    edgeX1[3] = rowPos1 + offset4;
                                    edgeX2[3] = rowPos3 + offset4;
                                    edgeY1[4] = rowPos2 + offset5;
                                    edgeY2[4] = rowPos4 + offset5;
                                    int colStart = toGridIndex(0, rowPos1 - offset >> 4) - 1;
                                    int rowStart = toGridIndex(1, rowPos2 - offset >> 4) - 1;
                                    int colEnd = toGridIndex(0, rowPos3 + offset >> 4) + 1;
                                    int rowEnd = toGridIndex(1, rowPos4 + offset >> 4) + 1;
                                    for(int row = rowStart; row <= rowEnd; row++)
                                    {
                                        if(row < 0 || row > 20)
                                            continue;
                                        for(int col = colStart; col <= colEnd; col++)
                                        {
                                            if(col >= 0 && col <= 10 && bricks[row][col].index > 0)
                                            {
                                                for(int edge = 0; edge < 5; edge++)
                                                {
                                                    checkEdge(col, row, 3, edge);
                                                    checkEdge(col, row, 2, edge);
                                                }
                                            }
                                        }
                                    }
                                    break;
                                }

                                // Down-left: columns decrease and rows increase, testing right
                                // faces (side 1) and top faces (side 2).
                                case 7:
                                {
                                    offset4 = -offset;
                                    offset5 = offset;
                                    edgeX1[3] = rowPos1 + offset4;
                                    edgeX2[3] = rowPos3 + offset4;
                                    edgeY1[4] = rowPos2 + offset5;
                                    edgeY2[4] = rowPos4 + offset5;
                                    int colStart = toGridIndex(0, rowPos1 + offset >> 4) + 1;
                                    int rowStart = toGridIndex(1, rowPos2 - offset >> 4) - 1;
                                    int colEnd = toGridIndex(0, rowPos3 - offset >> 4) - 1;
                                    int rowEnd = toGridIndex(1, rowPos4 + offset >> 4) + 1;
                                    for(int row = rowStart; row <= rowEnd; row++)
                                    {
                                        if(row < 0 || row > 20)
                                            continue;
                                        for(int col = colStart; col >= colEnd; col--)
                                        {
                                            if(col >= 0 && col <= 10 && bricks[row][col].index > 0)
                                            {
                                                for(int edge = 0; edge < 5; edge++)
                                                {
                                                    checkEdge(col, row, 1, edge);
                                                    checkEdge(col, row, 2, edge);
                                                }
                                            }
                                        }
                                    }
                                    break;
                                }

                                default:
                                    break;
                                }
                                // No segment touched a brick, so the ball moves freely with wall
                                // and platform handling; updateBall returns true only when the
                                // ball fell past the bottom.
                                if(hitPending[0] && hitPending[1] && hitPending[2] && hitPending[3] && hitPending[4])
                                {
                                    if(updateBall(playerCenterX, playerY, playerCenterX - (playerWidth >> 1), playerCenterX + (playerWidth >> 1), clueShown, balls[idx]))
                                        loseBall();
                                } else
                                {
                                    // The closest hit by squared distance wins; scanning from 4
                                    // down with <= lets the lower-numbered segment win a tie.
                                    int distance = 1000000;
                                    int method = 0;
                                    for(int idx2 = 4; idx2 >= 0; idx2--)
                                        if(!hitPending[idx2] && hitDistance[idx2] <= distance)
                                        {
                                            distance = hitDistance[idx2];
                                            method = idx2;
                                        }

                                    switch(method)
                                    {
                                    case 0:
                                        // Each hit point is shifted back by the same offset that
                                        // built its segment, so the ball's centre is placed where
                                        // its edge met the face.
                                        placeBallOnBrick(balls[idx], hitPointX[0] - offset2, hitPointY[0] - offset3, hitColumn[0], hitRow[0], hitVertical[0]);
                                        break;

                                    case 1:
                                        placeBallOnBrick(balls[idx], hitPointX[1] + offset2, hitPointY[1] + offset3, hitColumn[1], hitRow[1], hitVertical[1]);
                                        break;

                                    case 2:
                                        placeBallOnBrick(balls[idx], hitPointX[2] - offset3, hitPointY[2] + offset2, hitColumn[2], hitRow[2], hitVertical[2]);
                                        break;

                                    case 3:
                                        placeBallOnBrick(balls[idx], hitPointX[3] - offset4, hitPointY[3], hitColumn[3], hitRow[3], hitVertical[3]);
                                        break;

                                    case 4:
                                        placeBallOnBrick(balls[idx], hitPointX[4], hitPointY[4] - offset5, hitColumn[4], hitRow[4], hitVertical[4]);
                                        break;

                                    default:
                                        break;
                                    }
                                }
                            }
                        } else
                        if(clueShown)
                        {
                            // A waiting ball with the clue active is handed to updateBall, which
                            // keeps it at its stored offset on the platform.
                            updateBall(playerCenterX, playerY, playerCenterX - (playerWidth >> 1), playerCenterX + (playerWidth >> 1), clueShown, balls[idx]);
                        } else
                        {
                            // Otherwise a waiting ball sits on the platform, one radius right of
                            // centre and one pixel above the platform line.
                            setBallPosition(playerCenterX + balls[idx].radius, playerY - 1, balls[idx]);
                        }

                    // Balls lost this tick are moved behind the active ones, which the multi-ball
                    // bonus relies on.
                    compactBalls();
                    leftCaughtBall = catchBall(leftCaughtBall, leftLauncher);
                    rightCaughtBall = catchBall(rightCaughtBall, rightLauncher);
                    for(int idx = 0; idx < enemyCount; idx++)
                    {
                        // Each empty monster slot has about one chance in 2001 per tick to spawn a
                        // random type 0..2 just above the top centre, moving down.
                        if(!enemies[idx].active && randomRange(0, 2000) == 0)
                        {
                            exitSprite.cycleDone = false;
                            exitSprite.reset();
                            enemies[idx].type = randomRange(0, 2);
                            enemies[idx].heldBall = null;
                            enemies[idx].active = true;
                            enemies[idx].x = GameCanvas.width >> 1;
                            enemies[idx].y = -enemies[idx].height;
                            enemies[idx].dy = 1;
                            enemies[idx].dx = 0;
                            monsterSprites[enemies[idx].type].reset();
                            enemies[idx].timestamp = System.currentTimeMillis();
                        }
                        if(enemies[idx].active)
                        {
                            // Every 3 to 4 seconds a monster changes course: dx flips, or if it
                            // was 0 becomes 1 - 2r with r in 0..2, giving 1, -1 or -3; dy becomes
                            // -1, 0 or 1.
                            boolean turn = System.currentTimeMillis() - enemies[idx].timestamp > randomRange(3000, 4000);
                            if(turn)
                            {
                                enemies[idx].timestamp = System.currentTimeMillis();
                                enemies[idx].dx = enemies[idx].dx == 0 ? 1 - (randomRange(0, 2) << 1) : -enemies[idx].dx;
                                enemies[idx].dy = randomRange(0, 2) - 1;
                            }
                            int nextX = enemies[idx].x + enemies[idx].dx;
                            int nextY = enemies[idx].y + enemies[idx].dy;
                            // The horizontal order of checks: grid walls force a direction, and
                            // otherwise a brick found at the leading side, at the current, upper
                            // or lower height, reverses dx.
                            if(enemies[idx].x - enemies[idx].width < gridLeft)
                            {
                                enemies[idx].dx = 1;
                            } else
                            if(enemies[idx].x + enemies[idx].width > gridLeft + gridWidth)
                            {
                                enemies[idx].dx = -1;
                            } else
                            if(enemies[idx].dx > 0 && (isBrickAt(nextX + enemies[idx].width, nextY) || isBrickAt(nextX + enemies[idx].width, nextY + enemies[idx].height) || isBrickAt(nextX + enemies[idx].width, nextY - enemies[idx].height)))
                            {
                                enemies[idx].dx = -enemies[idx].dx;
                            } else
                            if(enemies[idx].dx < 0 && (isBrickAt(nextX - enemies[idx].width, nextY) || isBrickAt(nextX - enemies[idx].width, nextY + enemies[idx].height) || isBrickAt(nextX - enemies[idx].width, nextY - enemies[idx].height)))
                            {
                                enemies[idx].dx = -enemies[idx].dx;
                            }
                            enemies[idx].x += enemies[idx].dx;
                            // Vertical movement is kept between gridTop and 30 pixels above the
                            // bottom, and bricks above or below the next position reverse dy.
                            if(enemies[idx].y - (enemies[idx].height >> 1) < gridTop)
                            {
                                enemies[idx].dy = 1;
                            } else
                            if(enemies[idx].y + (enemies[idx].height >> 1) > GameCanvas.height - 30)
                            {
                                enemies[idx].dy = -1;
                            } else
                            if(enemies[idx].dy > 0 && (isBrickAt(enemies[idx].x, nextY + enemies[idx].height) || isBrickAt(enemies[idx].x + enemies[idx].width, nextY + enemies[idx].height) || isBrickAt(enemies[idx].x - enemies[idx].width, nextY + enemies[idx].height)))
                            {
                                enemies[idx].dy = -enemies[idx].dy;
                            } else
                            if(enemies[idx].dy < 0 && (isBrickAt(enemies[idx].x, nextY - enemies[idx].height) || isBrickAt(enemies[idx].x + enemies[idx].width, nextY - enemies[idx].height) || isBrickAt(enemies[idx].x - enemies[idx].width, nextY - enemies[idx].height)))
                            {
                                enemies[idx].dy = -enemies[idx].dy;
                            }
                            enemies[idx].y += enemies[idx].dy;
                            switch(enemies[idx].type)
                            {
                            case 1:
                                // A type 1 monster drops a bomb from its position with about one
                                // chance in 101 per tick when no bomb is falling.
                                if(!bombBall.moving && randomRange(0, 100) == 0)
                                {
                                    setBallPosition(enemies[idx].x, enemies[idx].y, bombBall);
                                    setBallActive(true, bombBall);
                                }
                                break;
                              
                            case 3:
                                // A type 3 monster carries its held ball along with it.
                                setBallPosition(enemies[idx].x, enemies[idx].y, enemies[idx].heldBall);
                                break;

                            default:
                                break;
                            }
                            for(int idx2 = 0; idx2 < ballCount; idx2++)
                                if(balls[idx2].free)
                                {
                                    int diffX = balls[idx2].x - enemies[idx].x;
                                    int diffY = balls[idx2].y - enemies[idx].y;
                                    // The test multiplies the two combined extents, ball radius
                                    // plus width and ball radius plus height, instead of squaring
                                    // one distance, so it covers an ellipse-like area.
                                    if(diffX * diffX + diffY * diffY <= (balls[idx2].radius + enemies[idx].width) * (balls[idx2].radius + enemies[idx].height))
                                    {
                                        // Monster types 1, 2 and 3 are removed when a free ball
                                        // touches them, a held ball is released, and the ball
                                        // bounces straight back; type 0 captures the ball.
                                        if(enemies[idx].type != 0)
                                        {
                                            releaseBall(enemies[idx]);
                                            balls[idx2].dx = -balls[idx2].dx;
                                            balls[idx2].dy = -balls[idx2].dy;
                                        } else
                                        if(ballsInPlay == 1)
                                        {
                                            if(lives > 0)
                                            {
                                                // loseBall takes the last life
                                                if(lives == 1)
                                                {
                                                    // With one life left, loseBall runs the usual
                                                    // life-lost path and ends play for this tick.
                                                    ballsInPlay = 1;
                                                    loseBall();
                                                    return;
                                                }
                                                lives--;
                                                MusicPlayer.play(2, false);
                                                int freeBall;
                                                // A free slot gets a new ball on the platform, and
                                                // only then is the touched ball handed to the
                                                // monster; with no free slot the ball is not
                                                // captured.
                                                for(freeBall = 0; freeBall < ballCount && balls[freeBall].active; freeBall++);
                                                if(freeBall != ballCount)
                                                {
                                                    balls[freeBall].moving = false;
                                                    balls[freeBall].active = true;
                                                    balls[freeBall].free = true;
                                                    balls[freeBall].radius = balls[idx2].radius;
                                                    launchBallAt(playerCenterX + balls[idx2].radius, playerY - 1, balls[freeBall]);
                                                }
                                                if(freeBall != ballCount)
                                                {
                                                    balls[idx2].free = false;
                                                    enemies[idx].heldBall = balls[idx2];
                                                    enemies[idx].type = 3;
                                                }
                                            } else
                                            {
                                                ballsInPlay = 1;
                                                loseBall();
                                            }
                                        } else
                                        {
                                            // With other balls still in play, the monster takes
                                            // this one and ballsInPlay drops by one; it is counted
                                            // back when the monster releases it.
                                            balls[idx2].free = false;
                                            enemies[idx].heldBall = balls[idx2];
                                            enemies[idx].type = 3;
                                            ballsInPlay--;
                                        }
                                    }
                                }

                        }
                    }

                    return;
                }
                // brickCount reached zero, so the grid is recounted: the sum of remaining hits,
                // leaving out types 3 and 5 and the vanished or reappearing slots. A bomb still
                // counting down (-103, state above 0) keeps the level running until it explodes.
                int remaining = 0;
                for(int idx = 0; idx < brickRows; idx++)
                {
                    Slot[] rowSlots = bricks[idx];
                    for(int idx2 = 0; idx2 < brickCols; idx2++)
                    {
                        Slot slot = rowSlots[idx2];
                        if(slot.index != 3 && slot.index != -101 && slot.index != -102 && slot.index != 5)
                            remaining += slot.state;
                    }

                }

                if(remaining > 0)
                {
                    brickCount = remaining;
                    return;
                }
                // Nothing left to clear: state 2 advances the level and saves progress.
                setState(2, 2);
                return;
            }
            case 5:
                // When the DNTCNT property is set, game over drops the saved continue point.
                if(GameMidlet.getBool("DNTCNT", false))
                    continueLevel = 0;
                // Builds a stack so later back steps unwind in order: main menu, then high scores
                // pushed over it, and with a qualifying score, save (18) and name entry (12)
                // pushed over those. Leaving name entry pops to 18, which saves and pops to the
                // table, and back from there returns to the menu.
                setState(8, 2);
                setState(11, 0);
                if(Branding.checkHighScore(score))
                {
                    setState(18, 0);
                    setState(12, 0);
                }
                break;
            case 6:
                // The life-lost view holds for splashMillis, then goes to game over if no lives
                // remain, or to state 3, which resets the field.
                if(System.currentTimeMillis() - GameMidlet.lastKeyTime > GameMidlet.splashMillis)
                    if(lives <= 0)
                        setState(5, 2);
                    else
                        setState(3, 2);
                GameMidlet.resetKeys();
                return;
            case 8:
                Branding.update();
                // Without a saved continue point the menu has no CONTINUE entry, so the selection
                // is shifted by one to keep the case numbers fixed: 0 continue, 1 start, through 8
                // exit.
                if(Branding.fired)
                {
                    int choice = Branding.selected;
                    if(continueLevel <= 1)
                        choice++;
                    switch(choice)
                    {
                    case 0:
                    case 1:
                        // Continue restores the saved lives, score and level; a new game starts at
                        // level 1 with 5 lives and no score.
                        lives = choice != 1 ? savedLives : 5;
                        score = choice != 1 ? savedScore : 0;
                        level = choice != 1 ? continueLevel : 1;
                        progressValue = 0;
                        // Entering state 1 saves these values as the new continue point before the
                        // level loads.
                        setState(1, 2);
                        loadLevel(level);
                        GameMidlet.resetKeys();
                        return;
                    case 2:
                        setState(11, 0);
                        return;
                    case 3:
                        setState(10, 0);
                        return;
                    case 4:
                    	setState(12, 0);
                        return;
                    case 5:
                        // After toggling sound, action 3 rebuilds the menu with the new label and
                        // restores the same selection and cursor, without pushing a state.
                        MusicPlayer.setEnabled(!MusicPlayer.isEnabled());
                        saveGame();
                        setState(8, 3);
                        return;
                    case 6:
                        setState(17, 0);
                        return;
                    case 7:
                        // The seventh entry opens the link screen when wapEnabled is set,
                        // otherwise the about screen, matching the label setState(8) chose.
                        if(GameMidlet.wapEnabled)
                        {
                            setState(14, 0);
                            return;
                        }
                        setState(13, 0);
                        return;
                    case 8:
                        setState(15, 0);
                        break;
                    default:
                        break;
                    }
                    return;
                }
                break;
            case 9:
                Branding.update();
                if(Branding.fired)
                {
                    switch(Branding.selected)
                    {
                    case 0:
                        // Resume pops the pause menu and returns to the state it was opened over.
                        setState(peekState(), 1);
                        return;
                    case 1:
                        setState(10, 0);
                        return;
                    case 2:
                        MusicPlayer.setEnabled(!MusicPlayer.isEnabled());
                        saveGame();
                        // Rebuilds the pause menu with the new sound label, keeping the selection
                        // and cursor.
                        setState(9, 3);
                        return;
                    case 3:
                        setState(8, 2);
                        return;
                    default:
                        return;
                    }
                }
                break;
            case 10:
            case 11:
                Branding.update();
                if(Branding.backPressed)
                {
                    // Help and high scores leave only through back, popping to the state under
                    // them.
                    setState(peekState(), 1);
                    return;
                }
                break;
            case 12:
            case 13:
            case 16:
                Branding.update();
                if(Branding.backPressed || Branding.fired)
                {
                    setState(peekState(), 1);
                    return;
                }
                break;
            case 14:
                Branding.update();
                if(Branding.backPressed || Branding.fired)
                {
                    if(Branding.fired)
                    {
                        // The link comes first from the system property, and falls back to the
                        // application's URL property when that is missing or shorter than three
                        // characters.
                        String url = null;
                        try
                        {
                            url = System.getProperty("URL_ECAP_GMG");
                        }
                        catch(Exception ignored) { }
                        if(url == null || url.length() < 3)
                            url = GameMidlet.getProperty("URL");
                        // Whatever the link outcome, the screen returns to the main menu, popping
                        // the stack.
                        GameMidlet.started = !GameCanvas.openUrl(url);
                    }
                    setState(8, 1);
                    return;
                }
                break;
            case 15:
                Branding.update();
                if(Branding.backPressed)
                {
                    setState(8, 1);
                    return;
                }
                if(Branding.fired)
                {
                    // Confirming exit saves progress and clears GameMidlet.started; back returns
                    // to the menu.
                    saveGame();
                    GameMidlet.started = false;
                    return;
                }
                break;
            case 17:
                // With only level 1 unlocked, the gallery is a message screen that any confirm or
                // back leaves.
                if(maxLevel <= 1)
                {
                    Branding.update();
                    if(Branding.backPressed || Branding.fired)
                    {
                        setState(8, 1);
                    }
                }
                else if(progressValue <= 0 || progressValue > 100)
                {
                    if(GameMidlet.leftSoftHeld)
                    {
                        setState(8, 1);
                    }
                    else if(!GameMidlet.rightSoftHeld && !GameMidlet.fireHeld && !GameMidlet.rightHeld || Branding.selected >= maxLevel - 1)
                    {
                        if(GameMidlet.leftHeld && Branding.selected > 1)
                        {
                            // The picture is rebuilt into menuImage and copied into gameImage, the
                            // image paint shows during loading.
                            drawLevelSplash(--Branding.selected, menuGraphics, true);
                            gameGraphics.drawImage(menuImage, 0, 0, 20);
                        }
                    }
                    else
                    {
                        drawLevelSplash(++Branding.selected, menuGraphics, true);
                        gameGraphics.drawImage(menuImage, 0, 0, 20);
                    }
                }
                GameMidlet.resetKeys();
                return;
            case 18:
                // Saves the entered name and score, writes the store, then pops back to the high
                // score table under it.
                Branding.saveScore(Branding.playerName, Branding.points);
                saveGame();
                setState(peekState(), 1);
                return;
            default:
                break;
        }
    }

    /**
     * Paints a level picture into target from the resource "g". Each line starts with a one-digit
     * group id and carries data from its fifth character on. A group's first line names a
     * background image, and each later line names a piece with x and y offsets separated by
     * semicolons. The level number picks a line inside the file; the group holding it gives the
     * background, and only the group's pieces after that line are drawn.
     */
    private static void drawLevelSplash(int levelNumber, Graphics target, boolean redraw)
    {
        showProgress(5, redraw);
        DataInputStream dataInputStream = new DataInputStream(GameMidlet.openResource("g"));
        showProgress(10, redraw);
        try
        {
            Vector vector = new Vector();

            String fileEntry;
            while((fileEntry = GameMidlet.readLine(dataInputStream, false)) != null)
                vector.addElement(fileEntry);

            dataInputStream.close();
            showProgress(20, redraw);
            if(vector.size() > 0)
            {
                // Level numbers wrap around the number of lines, so level 1 points at the first
                // line of the file.
                int start = (levelNumber - 1) % vector.size();
                int size = 0;
                int pos = -1;
                int groupId = -1;
                // When the group id changes at a line past start, the previous group is the one
                // holding start; if the loop never breaks, the last group is used. Example: ids
                // 1,1,1,2,2 and level 2 give start 1; the loop breaks at index 3 with pos 0 and
                // size 2.
                for(int idx = 0; idx < vector.size(); idx++)
                {
                    fileEntry=(String)vector.elementAt(idx);
                    int entryId=Integer.parseInt(fileEntry.substring(0, 1));
                    if(entryId == groupId)
                    {
                        size++;
                    } else
                    {
                        if(start < idx)
                            break;
                        groupId = entryId;
                        size = 0;
                        pos = idx;
                    }
                }

                fileEntry=(String)vector.elementAt(pos);
                showProgress(30, redraw);
                Image image = Sprite.loadImage(fileEntry.substring(4));
                showProgress(40, redraw);
                // Piece offsets are relative to the background's top-left corner, which sits at
                // these offsets because the background is drawn centred.
                int w1 = (GameCanvas.width - image.getWidth()) / 2;
                int w2 = (GameCanvas.height - image.getHeight()) / 2;
                // Anchor 3 is HCENTER|VCENTER, centring the background on the screen.
                target.drawImage(image, GameCanvas.width >> 1, GameCanvas.height >> 1, 3);
                showProgress(50, redraw);
                for(int idxend = pos + size; idxend > start; idxend--)
                {
                    fileEntry=(String)vector.elementAt(idxend);
                    String[] line=GameMidlet.split(fileEntry.substring(4), ';');
                    int x = Integer.parseInt(line[1]) + w1;
                    int y = Integer.parseInt(line[2]) + w2;
                    target.drawImage(Sprite.loadFromPack(line[0], "dop"), x, y, 20);
                    // Progress goes from 50 to 100 in equal integer steps per piece; with two
                    // pieces each adds 50/2 = 25.
                    showProgress(50 + 50 / (pos + size - start) * (pos + size - idxend + 1), redraw);
                }

                showProgress(100, redraw);
            }
        }
        catch(Exception exception)
        {
        }
        // Reported even after an error, so the loading state always ends and the intro shows its
        // prompt.
        showProgress(101, redraw);
    }

    /**
     * Returns the state to go back to; on an empty stack Vector.elementAt(-1) throws
     * ArrayIndexOutOfBoundsException.
     */
    private static int peekState()
    {
        return ((Integer)stateStack.elementAt(stateStack.size() - 1)).intValue();
    }

    /**
     * Changes gameState and prepares the new screen. Action 0 pushes the current state and then
     * falls through to push the menu selection and cursor; action 3 pushes only those two; action
     * 1 pops a state; action 2 clears all three stacks. For actions 1 and 3 the last saved
     * selection and cursor are restored at the end, after the new screen is built.
     */
    private static void setState(int nextState, int stateAction)
    {
        switch(stateAction)
        {
        case 0:
            stateStack.addElement(new Integer(gameState));
        case 3:
            levelStack.addElement(new Integer(Branding.selected));
            cursorStack.addElement(new Integer(Branding.cursor));
            break;

        case 1:
            if(!stateStack.isEmpty())
                stateStack.removeElementAt(stateStack.size() - 1);
            break;

        case 2:
            stateStack.removeAllElements();
            levelStack.removeAllElements();
            cursorStack.removeAllElements();
            break;

        default:
            break;
        }
        if(gameState == 9 && stateAction == 1)
            MusicPlayer.stopCurrent();
        gameState = nextState;
        needRedraw = true;
        switch(gameState)
        {
        case 8:
        {
            MusicPlayer.stopCurrent();
            // The menu background is redrawn into gameImage: splash art, then the corner picture
            // anchored at the bottom-right corner.
            gameGraphics.drawImage(Sprite.loadImage("splash"), 0, 0, 20);
            GameMidlet.sleepFor(GameMidlet.frameMillis >> 2);
            gameGraphics.drawImage(Sprite.loadFromPack("bb2", "dop"), GameCanvas.width, GameCanvas.height, 40);
            String[] menuItems = null;
            int menuIndex = 0;
            // With a continue point the menu gets nine entries starting with CONTINUE, otherwise
            // eight; update's case 8 shifts the selection to match.
            if(continueLevel > 1)
            {
                menuItems = new String[9];
                menuItems[menuIndex++] = GameMidlet.getProperty("CONTINUE");
            } else
            {
                menuItems = new String[8];
            }
            menuItems[menuIndex++] = GameMidlet.getProperty("START");
            menuItems[menuIndex++] = GameMidlet.getProperty("HIGHSCORES");
            menuItems[menuIndex++] = GameMidlet.getProperty("HELP");
            menuItems[menuIndex++] = GameMidlet.getProperty("NAME");
            // The sound label reflects the current setting, so toggling rebuilds the menu through
            // action 3.
            menuItems[menuIndex++] = GameMidlet.getProperty(MusicPlayer.isEnabled() ? "SOUNDON" : "SOUNDOFF");
            menuItems[menuIndex++] = GameMidlet.getProperty("GALLERY");
            menuItems[menuIndex++] = GameMidlet.wapEnabled ? GameMidlet.getProperty("MORE") : GameMidlet.getProperty("ABOUT");
            menuItems[menuIndex] = GameMidlet.getProperty("EXIT");
            Branding.show(menuItems, 1);
            MusicPlayer.play(0, true);
            break;
        }

        case 17:
            if(maxLevel <= 1)
            {
                Branding.show(new String[]
                {
                    GameMidlet.getProperty("COMPLET")
                }, 7);
                menuGraphics.drawImage(gameImage, 0, 0, 20);
            } else
            {
                // The gallery opens on level 1 and draws its picture at once, with loading
                // progress shown.
                Branding.show(null, 0);
                Branding.selected = 1;
                drawLevelSplash(1, menuGraphics, true);
                gameGraphics.drawImage(menuImage, 0, 0, 20);
            }
            break;

        case 10:
            Branding.show(new String[]
            {
                GameMidlet.getProperty("STORY")
            }, 3);
            break;

        // Cases fall through: life lost stops the music, plays the life-lost clip and stamps the
        // time for the splash delay; it then clears pause as state 4 does and hides Branding's
        // screen as state 5 does.
        case 6:
            MusicPlayer.stopCurrent();
            MusicPlayer.play(2, false);
            GameMidlet.lastKeyTime = System.currentTimeMillis();

        case 4:
            paused = false;

        case 5:
            Branding.show(null, 0);
            break;

        case 11:
            Branding.show(null, 2);
            break;

        case 12:
            Branding.show(new String[]
            {
                GameMidlet.getProperty("USEARROWS")
            }, 4);
            break;

        case 13:
        {
            String version;
            // Reads the MIDlet-Version attribute of the application, with a fixed fallback when it
            // is absent.
            if((version = GameMidlet.instance.getAppProperty("MIDlet-Version")) == null)
                version = "1.0.0";
            Branding.show(new String[]
            {
                "GAME STUDIO", GameMidlet.getProperty("VERSION") + " : " + version, GameMidlet.getProperty("EMAIL")
            }, 6);
            break;
        }

        case 14:
            Branding.show(new String[]
            {
                GameMidlet.getProperty("OPEN")
            }, 5);
            break;

        case 15:
            Branding.show(new String[]
            {
                GameMidlet.getProperty("ISEXIT")
            }, 5);
            break;

        case 16:
            Branding.show(new String[]
            {
                "PORTING:", "JOHN SMITH", "PORTER@STUDIO.EXAMPLE"
            }, 6);
            break;

        case 9:
        {
            MusicPlayer.stopCurrent();
            String items[] = new String[4];
            items[0] = GameMidlet.getProperty("CONTINUE");
            items[1] = GameMidlet.getProperty("HELP");
            items[2] = GameMidlet.getProperty(MusicPlayer.isEnabled() ? "SOUNDON" : "SOUNDOFF");
            items[3] = GameMidlet.getProperty("MENU");
            Branding.show(items, 1);
            MusicPlayer.play(0, true);
            break;
        }

        // Entering the level intro saves its level as the continue point, raises maxLevel if
        // needed, and stores lives and score for Continue.
        case 1:
            progressValue = 0;
            continueLevel = level;
            if(maxLevel < continueLevel) maxLevel = continueLevel;
            savedLives = lives;
            savedScore = score;
            saveGame();
            MusicPlayer.stopCurrent();
            Branding.show(null, 0);
            break;

        case 2:
            GameMidlet.lastKeyTime = System.currentTimeMillis();
            // The level counter advances before saving, so Continue resumes at the level that
            // follows the one just cleared.
            level++;
            progressValue = 0;
            continueLevel = level;
            if(maxLevel < continueLevel) maxLevel = continueLevel;
            savedLives = lives;
            savedScore = score;
            saveGame();
            MusicPlayer.stopCurrent();
            Branding.show(null, 0);
            break;

        case 3:
            MusicPlayer.stopCurrent();
            // Resets the field and goes straight to state 1 with progress at 101, so the intro
            // shows the press-any-key prompt without reloading the level or running the state 1
            // save.
            resetLevel();
            progressValue = 101;
            Branding.show(null, 0);
            gameState = 1;
            break;

        default:
            break;
        }
        GameMidlet.sleepFor(10L);
        // Key flags are cleared so the press that caused this change is not read again by the new
        // state.
        GameMidlet.resetKeys();
        if(stateAction == 1 || stateAction == 3)
        {
            if(!levelStack.isEmpty())
            {
                Branding.selected = ((Integer)levelStack.elementAt(levelStack.size() - 1)).intValue();
                levelStack.removeElementAt(levelStack.size() - 1);
            }
            if(!cursorStack.isEmpty())
            {
                Branding.cursor = ((Integer)cursorStack.elementAt(cursorStack.size() - 1)).intValue();
                cursorStack.removeElementAt(cursorStack.size() - 1);
            }
        }
    }

    /**
     * Moves active balls to the front by swapping each inactive slot with the next active one
     * after it, and returns once no active ball remains behind. Example: [A, -, -, B] becomes [A,
     * B, -, -].
     */
    private static void compactBalls()
    {
        for(int idx = 0; idx < ballCount - 1; idx++)
        {
            if(balls[idx].active)
                continue;
            int idx2;
            for(idx2 = idx + 1; idx2 < ballCount && !balls[idx2].active; idx2++);
            if(idx2 >= ballCount)
                return;
            MenuState balltmp = balls[idx];
            balls[idx] = balls[idx2];
            balls[idx2] = balltmp;
        }

    }

    /**
     * Each lost ball lowers ballsInPlay; the last one costs a life and opens the life-lost state,
     * using action 3 so no state is pushed.
     */
    private static void loseBall()
    {
        if(--ballsInPlay <= 0)
        {
            lives--;
            setState(6, 3);
        }
    }

    /**
     * Tests whether segment edge crosses one face of brick (col, row) in 1/16-pixel units. Even
     * sides are horizontal faces (0 bottom at row + 1, 2 top at row); odd sides are vertical faces
     * (1 right at col + 1, 3 left at col). A crossing updates the segment's hit record when it is
     * the first or no farther than the stored one; the boolean result is not used by the callers
     * here.
     */
    private static boolean checkEdge(int col, int row, int side, int edge)
    {
    	if (side % 2 == 0) {
        hitY = toGridIndex(2, side == 0 ? row + 1 : row);
        // A product of zero or more means both ends lie on the same side of the face line, or one
        // end lies on it, which counts as no crossing.
        if((edgeY1[edge] - hitY) * (edgeY2[edge] - hitY) >= 0) return false;
        // x where the line through the segment's two ends reaches y = hitY: ((x2 - x1) * y + x1 *
        // y2 - y1 * x2) / (y2 - y1), with integer division truncating toward zero.
        hitX = (((edgeX2[edge] - edgeX1[edge]) * hitY + edgeX1[edge] * edgeY2[edge] - edgeY1[edge] * edgeX2[edge]) / (edgeY2[edge] - edgeY1[edge]));
        // The crossing must fall strictly between the brick's left and right edges; a hit exactly
        // on a corner is not counted.
        if((toGridIndex(3, col) - hitX) * (toGridIndex(3, col + 1) - hitX) < 0)
        {
            int distance=0;
            int deltaX = hitX - edgeX1[edge];
            int deltaY = hitY - edgeY1[edge];
            // Squared distance from the segment's start, used only to compare hits, so no square
            // root is needed.
            distance = deltaX * deltaX + deltaY * deltaY;
            if(hitPending[edge] || distance <= hitDistance[edge]) {
                hitPointX[edge] = hitX;
                hitPointY[edge] = hitY;
                hitPending[edge] = false;
                hitColumn[edge] = col;
                hitRow[edge] = row;
                // A horizontal face was hit, so placeBallOnBrick flips dy.
                hitVertical[edge] = false;
                hitDistance[edge] = distance;
            }
            return true;
        }
        return false;
    } else {
        // Vertical face: the roles of x and y are swapped in the same crossing test.
        hitX = toGridIndex(3, side == 1 ? col + 1 : col);
        if((edgeX1[edge] - hitX) * (edgeX2[edge] - hitX) >= 0) return false;
        hitY = (((edgeY2[edge] - edgeY1[edge]) * hitX + edgeY1[edge] * edgeX2[edge] - edgeX1[edge] * edgeY2[edge]) / (edgeX2[edge] - edgeX1[edge]));
        if((toGridIndex(2, row) - hitY) * (toGridIndex(2, row + 1) - hitY) < 0)
        {
            int distance=0;
            int deltaX = hitX - edgeX1[edge];
            int deltaY = hitY - edgeY1[edge];
            distance = deltaX * deltaX + deltaY * deltaY;
            if(hitPending[edge] || distance <= hitDistance[edge]) {
                hitPointX[edge] = hitX;
                hitPointY[edge] = hitY;
                hitPending[edge] = false;
                hitColumn[edge] = col;
                hitRow[edge] = row;
                // A vertical face was hit, so placeBallOnBrick flips dx.
                hitVertical[edge] = true;
                hitDistance[edge] = distance;
            }
            return true;
        }
        return false;
    }

    }

    /**
     * Applies the hit to the brick first, since that can change its index, then moves the ball to
     * the contact point in both fixed-point and pixel form. Only ball types 0, 3 and 5 rebound;
     * types 1, 2 and 4 keep their direction and pass on through.
     */
    private static void placeBallOnBrick(MenuState ball, int x, int y, int col, int row, boolean vertical)
    {
        hitBrick(ball, bricks[row][col]);
        ball.fixedX = x;
        ball.fixedY = y;
        ball.x = x >> 4;
        ball.y = y >> 4;
        if(!(ball.ballType == 0 || ball.ballType == 3 || ball.ballType == 5) ) return;
            // If the brick is still solid after the hit, the ball is nudged one pixel back against
            // its motion on both axes so it does not touch the same face next tick; only fixedY is
            // rebuilt from the nudged pixel value.
            if(bricks[row][col].index > 0)
            {
                if(ball.dy > 0) {
                    ball.y--;
                }
                else
                {
                    ball.y++;
                }
                
                if(ball.dx > 0) {
                    ball.x--;
                }
                else
                {
                    ball.x++;
                }
                
                ball.fixedY = ball.y << 4;
            }
            if(vertical) {
                ball.dx = -ball.dx;
            }
            else
            {
                ball.dy = -ball.dy;
            }
            
    }

    /**
     * Puts the field back to the start of a life: monsters are released, every ball is reset to
     * type 0 at base speed and switched off, and shots, the bomb and the bonuses are cleared. The
     * platform is centred at normal size with one ball waiting on it. Brick states are left as
     * they are.
     */
    private static void resetLevel()
    {
        for(int i = 0; i < enemyCount; i++)
            if(enemies[i].active)
                releaseBall(enemies[i]);

        for(int i = 0; i < ballCount; i++)
        {
            balls[i].speed = unitSpeed;
            balls[i].speedTimer = 0;
            setBallActive(false, balls[i]);
            setBallType(0, balls[i]);
        }

        shieldOn = false;
        clueShown = false;
        clueSprite.cycleDone = false;
        flamesOn = false;
        if(leftCaughtBall != null)
            setBallActive(false, leftCaughtBall);
        if(rightCaughtBall != null)
            setBallActive(false, rightCaughtBall);
        setBallActive(false, bombBall);
        for(int i = 0; i < 3; i++)
            initBonus(0, 0, 0, fallingBonuses[i]);

        playerCenterX = GameCanvas.width >> 1;
        // The platform line sits above the footer and the bottom bar, whose height loadGame may
        // have reduced.
        playerY = (GameCanvas.height - footerHeight) - bottomBarHeight;
        setPlatformMode(0);
        playerWidth = platformBody.width;
        // Ball 0 is set to type 0 again so its radius comes from the normal ball sprite before
        // launchBallAt places it.
        setBallType(0, balls[0]);
        launchBallAt(playerCenterX + balls[0].radius, playerY - 1, balls[0]);
        ballsInPlay = 1;
    }

    /**
     * Both ends are included: randomRange(0, 2) yields 0, 1 or 2, and randomRange(1, 36) one of 36
     * values.
     */
    private static int randomRange(int min, int max)
    {
        return min + Math.abs(random.nextInt()) % ((max - min) + 1);
    }

    /**
     * Called with true when the game is paused from outside: music stops and paused is set, so
     * returning to play shows the pause overlay until right soft is pressed. anyKeyHeld forces the
     * next paint. Resuming restarts menu music only in the main and pause menus.
     */
    static void pauseGame(boolean pause)
    {
        GameMidlet.resetKeys();
        GameMidlet.anyKeyHeld = true;
        GameMidlet.sfxEnabled = pause;
        if(pause) {
            MusicPlayer.stopCurrent();
            paused = true;
            return;
        }
        if(gameState == 8 || gameState == 9) {
            MusicPlayer.play(0, true);
        }
    }

    /**
     * Handles numbered actions per state, with deliberate fall-through. In play, action 1
     * completes the level and then reaches the shared check where action 0 sets lives to 9. In the
     * main menu, action 3 raises continueLevel and maxLevel to 999 and rebuilds the menu, then
     * falls into the pause-menu check, where action 2 opens state 16.
     */
    static void handleAction(int action)
    {
        switch(gameState)
        {
        case 4:
            if(action == 1)
                setState(2, 2);
        case 1:
        case 2:
        case 3:
        case 5:
        case 6:
            if(action == 0)
                lives = 9;
            break;
        case 8:
            if(action == 3)
            {
                continueLevel = 999;
                if(maxLevel < continueLevel) maxLevel = continueLevel;
                setState(8, 2);
            }
        case 9:
            if(action == 2)
            {
                setState(16, 0);
                return;
            }
            break;
        default:
            break;
        }
    }

    /**
     * Writes settings, progress and the high score table as a single record in the format loadGame
     * reads, replacing record 1 when the store already has one. Any failure is swallowed, leaving
     * the stored data as it was before the failed write.
     */
    static void saveGame()
    {
        try {
	        Branding.reset();
	        int records_list[]=Branding.values;
	        String nit[] = Branding.names;
	        RecordStore recordStore=RecordStore.openRecordStore("bb2",true);
	        ByteArrayOutputStream byteStream=new ByteArrayOutputStream();
	        DataOutputStream output;
	        (output=new DataOutputStream(byteStream)).writeBoolean(MusicPlayer.isEnabled());
	        output.writeInt(continueLevel);
	        output.writeInt(maxLevel);
	        output.writeInt(savedLives);
	        output.writeInt(savedScore);
	        output.writeUTF(Branding.playerName);
	        // write() stores only the low 8 bits of the count, matching loadGame's single-byte
	        // read.
	        output.write(nit.length);
	        for (int length=0; length<nit.length; ++length) {
                output.writeUTF(nit[length]);
                output.writeInt(records_list[length]);
	        }
	        byte[] data=byteStream.toByteArray();
	        if(recordStore.getNumRecords() !=0)recordStore.setRecord(1, data, 0, data.length); else 
	        recordStore.addRecord(data, 0, data.length);
	        recordStore.closeRecordStore();
	        output.close();
	        System.gc();
        } catch (Exception ignored) {
        }
    }

    /**
     * Same record store name that loadGame and saveGame open.
     */
    static String getStoreName()
    {
        return "bb2";
    }

    /**
     * Places a shot at a horizontal offset from the platform centre, above the bottom bar by one
     * diameter, with no sideways motion, and makes it active.
     */
    private static void placeBallOnPlatform(MenuState ball, int offsetX)
    {
        ball.dx = 0;
        setBallPosition(playerCenterX + offsetX, (GameCanvas.height - bottomBarHeight) - (ball.radius << 1), ball);
        setBallActive(true, ball);
    }

    /**
     * Advances one shot and returns it while it is still flying, or null once it is finished so
     * fire can launch a new pair. A shot finishes when it reaches its topWall or when the cell it
     * enters holds a solid brick, which it hits once; since the shot's type is 1, it takes a
     * single hit and drops no bonus.
     */
    private static MenuState catchBall(MenuState ball, MenuState launcher)
    {
        if(ball != null)
        {
            moveBall(ball);
            // Reaching gridTop switches the shot off, which sets stopped, so the check below
            // releases it in the same call.
            if(ball.y <= ball.topWall)
                setBallActive(false, ball);
            if(ball.stopped)
            {
                launcher.stopped = false;
                ball = null;
            } else
            {
                int column = toGridIndex(0, ball.x);
                int row;
                if((row = toGridIndex(1, ball.y)) >= 0 && row <= brickRows - 1 && column >= 0 && column <= brickCols - 1 && bricks[row][column].index > 0)
                {
                    hitBrick(ball, bricks[row][column]);
                    launcher.active = false;
                    launcher.moving = false;
                    ball = null;
                }
            } 
        } 
        return ball;
    }

    /**
     * Starts a platform transition and records the mode: 0 resets, 1 to 4 change size, 5 and 6 arm
     * and disarm, 7 and 8 start and stop turbo. platformSize is kept within 0..2 by the guards.
     * Every mode except 0 sets platformBusy, which paint clears once the animation ends.
     */
    private static void setPlatformMode(int mode)
    {
        platformBusy = true;
        platformMode = mode;
        switch(mode)
        {
        case 0:
            platformBody = biggerBadge;
            platformTail = platformSprite;
            // Mode 0 marks the transition finished at once, so paint draws the static body
            // immediately.
            currentPlatform.cycleDone = true;
            platformBusy = false;
            playerStep = baseStep;
            platformSize = 1;
            break;

        case 1:
            platformBody = smallBadge;
            currentPlatform = smallSprite;
            if(platformSize > 0)
                platformSize--;
            break;

        case 2:
            platformBody = biggerBadge;
            currentPlatform = desmallSprite;
            if(platformSize < 1)
                platformSize++;
            break;

        case 3:
            platformBody = debiggerBadge;
            currentPlatform = biggerSprite;
            if(platformSize < 2)
                platformSize++;
            break;

        case 4:
            platformBody = biggerBadge;
            currentPlatform = debiggerSprite;
            if(platformSize > 1)
                platformSize--;
            break;

        case 5:
            currentPlatform = armedSprite;
            break;

        case 6:
            currentPlatform = dearmedSprite;
            break;

        case 7:
            flamesOn = true;
            flamesSprite.reset();
            flames2Sprite.reset();
            currentPlatform = turboSprite;
            platformTail = turboBadge;
            // Turbo doubles the step: a base step of 4 becomes 8 pixels per tick.
            playerStep = baseStep << 1;
            break;

        case 8:
            currentPlatform = deturboSprite;
            platformTail = platformSprite;
            break;

        default:
            break;
        }
        // Restarts whichever transition animation was chosen; for mode 0 this is the previous one,
        // which was already marked finished.
        currentPlatform.reset();
    }

    /**
     * Starts a falling bonus at a brick's top-left corner, 2 pixels in; type 0 clears the slot.
     */
    private static void initBonus(int type, int leftPos, int topPos, MenuState ball)
    {
        ball.type = type;
        ball.x = leftPos + 2;
        ball.y = topPos;
    }

    /**
     * Type 0 builds a ball, 1 a shot, 2 a bomb, 3 an empty falling-bonus slot whose type is reset
     * to 0 after its fall speed is set. Only types with a sprite take a radius, half the sprite
     * width.
     */
    private static MenuState createBall(int type)
    {
        MenuState ball = new MenuState();
        ball.type = type;
        switch(type)
        {
        case 0:
            ball.sprite = ballSprites[1];
            ball.speed = unitSpeed;
            break;

        case 1:
            ball.sprite = bulletSprite;
            ball.speed = bulletSpeed;
            break;

        case 2:
            ball.sprite = bombSprite;
            ball.speed = bombSpeed;
            break;

        case 3:
            ball.x = 0;
            ball.y = 0;
            ball.dy = dropSpeed;
            ball.type = 0;
            break;

        default:
            break;
        }
        if(ball.sprite != null)
            ball.radius = ball.sprite.width >> 1;
        return ball;
    }

    /**
     * Stores the type and its sprite; the radius is half the width plus one, taken from the first
     * frame for animated fire balls, whose animation restarts.
     */
    private static void setBallType(int type, MenuState ball)
    {
        ball.ballType = type;
        if(type < ballSprites.length)
            ball.sprite = ballSprites[type];
        if(!ball.sprite.isAnimated)
            ball.radius = (ball.sprite.width >> 1) + 1;
        else
        {
            ball.radius = (ball.sprite.frameWidths[0] >> 1) + 1;
            ball.sprite.reset();
        }
    }

    /**
     * Switches a ball, shot or bomb on or off; stopped is the reverse of active, which catchBall
     * reads to release a finished shot.
     */
    private static void setBallActive(boolean active, MenuState ball)
    {
        ball.moving = active;
        ball.active = active;
        ball.free = active;
        ball.stopped = !active;
    }

    /**
     * x and y are the centre, so the sprite is drawn one radius up and left.
     */
    private static void drawBall(MenuState ball)
    {
        if(ball.active)
            ball.sprite.draw(ball.x - ball.radius, ball.y - ball.radius);
    }

    /**
     * Sets a ball on the platform ready to launch: speed back to base and direction dx 1, dy -15,
     * mostly upward with a slight rightward drift once fire sets moving.
     */
    private static void launchBallAt(int x, int y, MenuState ball)
    {
        setBallPosition(x, y, ball);
        if(!ball.sprite.isAnimated)
            ball.radius = (ball.sprite.width >> 1) + 1;
        else
            ball.radius = (ball.sprite.frameWidths[0] >> 1) + 1;
        ball.speed = unitSpeed;
        ball.dx = 1;
        ball.dy = -15;
        ball.active = true;
        ball.free = true;
        ball.moving = false;
    }

    /**
     * The fixed-point copy is the pixel value times 16; both must be updated together, because
     * moveBall works from the fixed-point one.
     */
    private static void setBallPosition(int x, int y, MenuState ball)
    {
        ball.x = x;
        ball.y = y;
        ball.fixedX = x << 4;
        ball.fixedY = y << 4;
    }

    /**
     * The shift right rounds toward negative infinity, so a fixedX of -5 gives pixel x -1.
     */
    private static void moveBall(MenuState ball)
    {
        ball.fixedX += ball.dx * ball.speed;
        ball.fixedY += ball.dy * ball.speed;
        ball.x = ball.fixedX >> 4;
        ball.y = ball.fixedY >> 4;
    }

    /**
     * Moves a ball with no brick in the way and handles walls and the platform. It returns true
     * only when the ball has left the bottom of the screen and was switched off. A ball that is
     * not moving is kept at its stored offset above the platform.
     */
    private static boolean updateBall(int platformX, int platformY, int platformLeft, int platformRight, boolean sticky, MenuState ball)
    {
        int previousY = ball.y;
        moveBall(ball);
        if(ball.moving) {
            if(ball.y >= GameCanvas.height) {
                setBallActive(false, ball);
                return true;
            }
            // A wall reverses dx only when the ball is heading into it, so a ball already turning
            // back is not flipped twice.
            if(ball.x - ball.radius <= ball.sideWall && ball.dx < 0 || ball.x + ball.radius >= GameCanvas.width - ball.sideWall && ball.dx > 0) {
                ball.dx = -ball.dx;
            } 
            if(ball.y - ball.radius < ball.topWall && ball.dy < 0) {
                ball.dy = -ball.dy;
            } 
            // A bounce needs overlap with the platform span and the ball to have started the tick
            // at or above the platform line.
            if(ball.x + ball.radius >= platformLeft && ball.x - ball.radius <= platformRight && ball.y + ball.radius >= platformY && previousY <= platformY) {
                MusicPlayer.play(5, false);
                ball.y = platformY - ball.radius;
                ball.fixedY = ball.y << 4;
                int halfWidth=(platformRight - platformLeft) >> 1;
                // The sideways speed comes from where the ball landed: half its distance from the
                // platform's middle. Example: a 30-pixel platform from x 105, ball at 130:
                // halfWidth 15, dx = (25 - 15) >> 1 = 5. Zero becomes ±1 and the result is clamped
                // to ±15.
                ball.dx = ((ball.x - platformLeft) - halfWidth) >> 1;
                if(ball.dx == 0) {
                    ball.dx = (ball.x - platformLeft < halfWidth ? 1 : -1);
                } else
                if(ball.dx > 15) {
                    ball.dx = 15;
                } else
                if(ball.dx < -15) {
                    ball.dx= -15;
                }
                // the flatter the bounce, the less vertical speed
                ball.dy = 0;
                // Cases fall through, so the flatter the angle the fewer decrements; with the
                // final one the total dy is -16 for |dx| 0 to 3, -15 for 4 to 6, -14 for 7 or 8,
                // -13 for 9 or 10, -12 for 11, -11 for 12, -10 for 13, -8 for 14, -5 for 15. The
                // example above gives dx 5, dy -15.
                switch(Math.abs(ball.dx)) {
                case 0:
                case 1:
                case 2:
                case 3:
                    ball.dy--;
                case 4:
                case 5:
                case 6:
                    ball.dy--;
                case 7:
                case 8:
                    ball.dy--;
                case 9:
                case 10:
                    ball.dy--;
                case 11:
                    ball.dy--;
                case 12:
                    ball.dy--;
                case 13:
                    ball.dy -= 2;
                case 14:
                    ball.dy -= 3;
                case 15:
                    ball.dy -= 3;
                case 16:
                    ball.dy--;
                    break;
                default:
                    break;
                }
                ball.dy--;
                // With the clue active the ball stops on the platform and remembers its offset
                // from the centre, so it can ride along until fire releases it.
                if(sticky) {
                    ball.moving = false;
                    ball.stickOffset = ball.x - platformX;
                }
            }
            // Balls speed up over time: after more than speed * 256 moving ticks speed rises by
            // one, so at speed 3 that is after 769 ticks.
            ball.speedTimer++;
            if(ball.speedTimer > (ball.speed << 8)) {
                ball.speed++;
                ball.speedTimer = 0;
            }
        } else
        {
            setBallPosition(platformX + ball.stickOffset, platformY - ball.radius, ball);
        }
        return false;
    }

    /**
     * Removes a monster and ends its animation; a monster holding a ball frees it where the
     * monster was and counts it back into play.
     */
    private static void releaseBall(MenuState enemy)
    {
        enemy.active = false;
        monsterSprites[enemy.type % 3].cycleDone = true;
        if(enemy.type == 3 && enemy.heldBall != null)
        {
            enemy.heldBall.free = true;
            setBallPosition(enemy.x, enemy.y, enemy.heldBall);
            ballsInPlay++;
        }
        enemy.heldBall = null;
    }

    /**
     * Tells whether a pixel point lies in a solid cell; integer division truncates toward zero,
     * and the bounds are the 11 columns and 21 rows.
     */
    private static boolean isBrickAt(int x, int y)
    {
        int brickLeft = (x - gridLeft) / brickWidth;
        int brickTop = (y - gridTop) / brickHeight;
        if(brickLeft>= 0 && brickLeft <= 10 && brickTop >= 0 && brickTop <= 20 && bricks[brickTop][brickLeft].index > 0)
            return true;
        return false;
    }

    /**
     * Mode 0 turns pixel x into a column and mode 1 pixel y into a row; mode 2 gives a row's top
     * edge and any other mode a column's left edge, both in 1/16 pixel. Example: gridLeft 4,
     * brickWidth 21, column 3 gives (4 + 63) << 4 = 1072.
     */
    private static int toGridIndex(int i, int j)
    {
        switch(i) {
        case 0:
        	return (j - gridLeft) / brickWidth;
        case 1:
        	return (j - gridTop) / brickHeight;
        case 2:
        	return (gridTop + brickHeight * j) << 4;
        default:
        	return (gridLeft + brickWidth * j) << 4;
        }
    }

    /**
     * Builds a level: the level picture is painted into menuImage without its own progress, the
     * field is reset, that picture is copied into gameImage with the side walls and top dividers,
     * and the brick map for the level is read and drawn. Bonuses are then assigned and progress
     * ends at 101, which makes the intro show its prompt. Errors are swallowed.
     */
    private static void loadLevel(int level)
    {
        MusicPlayer.stopCurrent();
        drawLevelSplash(level, menuGraphics, false);
        showProgress(30, true);
        resetLevel();
        showProgress(40, true);
        try {
            brickCount = 0;
            // menuImage now serves as the clean background that placeBrick copies back whenever a
            // brick is erased.
            gameGraphics.drawImage(menuImage, 0, 0, 20);
            showProgress(50, true);
            int rows = 0;
            int leftX = gridLeft - tileLeft[3].width;
            int rightX = gridLeft + gridWidth;
            if(tileDivider.width == 0) 
            	return;
            int dividers;
            int overlap;
            // dividers is how many whole divider tiles fit across the grid, and overlap is how far
            // one more tile would overrun it; an overrun of exactly one tile means they already
            // fit, so the extra tile is dropped. Example: gridWidth 231, tile 20: dividers 11,
            // overlap 240 - 231 = 9.
            if((overlap = ((dividers = gridWidth / tileDivider.width) + 1) * tileDivider.width - gridWidth) == tileDivider.width)
            {
                dividers--;
                overlap = 0;
            }
            int tiles;
            // The top corner pieces and the dividers are drawn only when the space above the grid
            // is at least the corner tile's height; the side columns then start below the corners.
            if(gridTop >= tileLeft[3].height) {
              tileLeft[3].drawFrame(leftX + 1, 0, gameGraphics);
              tileRight[3].drawFrame(rightX, 0, gameGraphics);
              rows = tileLeft[3].height;
              tiles = (GameCanvas.height - tileLeft[3].height) / tileLeft[0].height;
            } else {
              tiles = GameCanvas.height / tileLeft[0].height;
            }
            for(int tile = 0; tile <= tiles; ++tile) {
              // Side tiles repeat through indices 0, 1 and 2, one extra row past the count so the
              // bottom is covered.
              tileLeft[tile % 3].drawFrame(leftX, rows, gameGraphics);
              tileRight[tile % 3].drawFrame(rightX, rows, gameGraphics);
              rows += tileLeft[0].height;
            }
            
            if(gridTop >= tileLeft[3].height) {
              for(int divider = 0; divider <= dividers; ++divider) {
                // Each divider is shifted left by its share of the overlap, spreading the overrun
                // evenly: in the example, divider d moves 9 * d / 12 pixels left.
                int dividerX = gridLeft + tileDivider.width * divider - overlap * divider / (dividers + 1);
                tileDivider.drawFrame(dividerX, 0, gameGraphics);
              }
            }
            
            showProgress(60, true);
            byte[] base = new byte[11];
            DataInputStream dataInputStream = new DataInputStream(GameMidlet.openResource("m"));
            byte[] countBytes = new byte[2];
            // The resource starts with two ASCII digits giving the number of maps; the rest of
            // that line is skipped, then maps follow one after another.
            dataInputStream.readFully(countBytes, 0, 2);
            // Levels cycle through the maps: with 10 maps, level 12 uses map 2.
            int mapIndex = 1 + (level - 1) % Integer.parseInt(new String(countBytes, 0, 2));
            GameMidlet.readLine(dataInputStream, false);
            // each map is 21 rows of 11 codes
            dataInputStream.readFully(new byte[(mapIndex - 1) * 231]);
            showProgress(70, true);
            for(int row = 0; row < brickRows; row++)
            {
                dataInputStream.readFully(base);
                String line = new String(base, 0, 11);
                for(int rowBrick = 0; rowBrick < brickCols; rowBrick++)
                {
                    int index = 0;
                    int state = 0;
                    // Each character is looked up in brickCodes: a and i give two-hit type 1, b
                    // three-hit type 2, c to h single-hit types 3 to 8, j the five-hit type 9; any
                    // other character (index -1) leaves the cell empty.
                    int ind = brickCodes.indexOf(line.substring(rowBrick, rowBrick + 1));
                    bricks[row][rowBrick].next = null;
                    bricks[row][rowBrick].exploded = false;
                    switch(ind)
                    {
                        case 0:
                        case 8:
                            index = 1;
                            state = 2;
                            bricks[row][rowBrick].next = brick1Sprites[0];
                            break;

                        case 1:
                            index = 2;
                            state = 3;
                            bricks[row][rowBrick].next = brick2Sprites[0];
                            break;

                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                            index = ind + 1;
                            state = 1;
                            bricks[row][rowBrick].next = brickSprites[index];
                            break;

                        case 9:
                            index = 9;
                            state = 5;
                            bricks[row][rowBrick].next = brickSprites[9];
                            break;

                        default:
                            break;
                    }
                    bricks[row][rowBrick].index = index;
                    bricks[row][rowBrick].state = state;
                    // Types 3 and 5 are not counted, so the level can end while they remain;
                    // hitBrick only sounds on type 5, and type 3 vanishes and reappears.
                    if(index != 3 && index != 5)
                        brickCount += state;
                    drawBrick(bricks[row][rowBrick]);
                }

            }

            dataInputStream.close();
            showProgress(80, true);
            for(int i = 0; i < brickRows; i++)
            {
                for(int col = 0; col < brickCols; col++)
                {
                    int bonus;
                    // Each non-empty brick other than types 3 and 5 draws 1..36 and keeps it as a
                    // bonus when below 13, so about one in three gets a bonus, each of types 1 to
                    // 12 equally likely.
                    if(bricks[i][col].index != 0 && bricks[i][col].index != 3 && bricks[i][col].index != 5 && (bonus = randomRange(1, 36)) < 13)
                        bricks[i][col].bonus = bonus;
                }

            }

            showProgress(90, true);
            MusicPlayer.play(1, false);
            showProgress(101, true);
        } catch (Exception exception) {
        }
    }

    /**
     * Starts a one-shot overlay effect on a brick; the same Sprite object is used by every slot
     * showing that effect, so they share its frame.
     */
    private static void showBrickEffect(int type, Slot brick)
    {
        brick.prev = shotEffects[type];
        brick.prev.cycleDone = false;
        brick.prev.reset();
    }

    /**
     * Sets a slot's index and hits and picks the sprite drawBrick will use; states -104 to 0 have
     * no sprite, and -100 shows the flash. It does not draw or erase anything itself.
     */
    private static void setBrickType(int index, int state, Slot brick)
    {
        brick.index = index;
        brick.state = state;
        switch(index) {
        case -104:
        case -103:
        case 0:
            brick.next = null;
            break;

        case -102:
            brick.next = null;
            showBrickEffect(1, brick);
            break;
          
        case -101:
            brick.next = null;
            MusicPlayer.play(7, false);
            showBrickEffect(0, brick);
            break;

        case -100:
            brick.next = brickSprites[0];
            MusicPlayer.play(4, false);
            break;

        case 1:
            // A two-hit brick's sprite follows its remaining hits: state 2 frame 0, state 1 frame
            // 1.
            brick.next = brick1Sprites[2 - state];
            break;

        case 2:
            brick.next = brick2Sprites[3 - state];
            break;

        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
        case 8:
        case 9:
            brick.next = brickSprites[index];
            MusicPlayer.play(6, false);
            break;

        default:
            break;
        }
    }

    /**
     * Applies one hit, with null meaning an explosion. Explosions and balls with a ballType above
     * 0 whose type is 0 destroy a breakable brick outright and score all its remaining hits; type
     * 5 balls detonate it first. Other hits remove one state, and type 5 bricks only make a sound.
     * The cell is then redrawn, and a ball of type 0 releases the brick's bonus into a free bonus
     * slot.
     */
    private static void hitBrick(MenuState ball, Slot brick)
    {
        // Read before any change, since the hit may overwrite brick.index.
        boolean detonator = brick.index == 4;
        if(ball == null || ball.ballType > 0 && ball.type == 0)
        {
            if(brick.index > 0 && brick.index != 5)
            {
                if(brick.index != 3)
                    brickCount -= brick.state;
                score += brick.state;
            }
            if(ball == null)
            {
                // A bomb brick caught in an explosion is not destroyed at once but set counting
                // down from 6, which paint turns into a delayed explosion.
                if (brick.index == 8) {
                	brick.index = -103;
                    brick.state = 6;
                }
                else {
                	brick.index = -100;
                    brick.state = 0;
                }
            }
            else
            if(ball.ballType == 5)
            {
                // A type 5 ball sets off an explosion the first time it hits a brick; a second hit
                // on a brick already marked exploded removes it.
                if(!brick.exploded)
                {
                    explodeBrick(brick);
                    brick.exploded = true;
                } else
                {
                    brick.index = -100;
                    brick.state = 0;
                }
            } else
            {
                // Balls of ballType up to 2 make a type 3 brick vanish so it can return; other
                // smashing hits remove the brick.
                brick.index = ball.ballType <= 2 && brick.index == 3 ? -101 : -100;
                brick.state = 0;
            }
        } else
        if(brick.index == 5)
        {
            MusicPlayer.play(6, false);
        } else
        {
            // Example: a fresh three-hit brick (state 3) goes to state 2, brickCount and score
            // change by one, a sound plays, and placeBrick redraws it with brick2Sprites[1].
            brick.state--;
            if(brick.index != 3)
                brickCount--;
            score++;
            if(brick.index == 3)
            {
                // A single hit makes a type 3 brick vanish instead of being removed.
                brick.index = -101;
            } else
            if(brick.state == 0)
            {
                brick.index = -100;
            } else
            {
                MusicPlayer.play(6, false);
                if(brick.index == 9 && brick.prev == null)
                    showBrickEffect(2, brick);
            }
        }
        if(detonator)
        {
            // sets off the lowest bomb brick
            brick.index = -100;
            for(int row = brickRows - 1; row >= 0; row--)
            {
                int col = 0;
                for(; col < brickCols; col++)
                {
                    if(bricks[row][col].index != 8)
                        continue;
                    explodeBrick(bricks[row][col]);
                    break;
                }

                // The column scan stops at the first bomb in the row, so finishing before the end
                // means one was set off and no higher rows are searched.
                if(col < brickCols)
                    break;
            }
        }
        // Redraws the cell in gameImage with whatever index and state the hit left behind.
        placeBrick(brick.index, brick.state, brick);
        // Only real balls release bonuses; shots and explosions leave the bonus on the brick. If
        // all three bonus slots are busy, the bonus is still cleared and lost.
        if(ball != null && ball.type == 0 && brick.bonus > 0)
        {
            for(int idx = 0; idx < 3; idx++)
                if(fallingBonuses[idx].type == 0)
                {
                    initBonus(brick.bonus, brick.left, brick.top, fallingBonuses[idx]);
                    break;
                }

            brick.bonus = 0;
        }
    }

    /**
     * Plays the explosion sound and animation, then hits each solid neighbour in the 3x3 block
     * around the brick with a null ball, clipped to the grid. Neighbouring bombs only start their
     * countdown, so one call never recurses through a chain of bombs.
     */
    private static void explodeBrick(Slot brick)
    {
        MusicPlayer.play(3, false);
        showBrickEffect(3, brick);
        for(int row = Math.max(0, brick.row - 1); row < Math.min(brickRows, brick.row + 2); row++)
        {
            for(int col = Math.max(0, brick.column - 1); col < Math.min(brickCols, brick.column + 2); col++)
                if(bricks[row][col].index > 0 && (row != brick.row || col != brick.column))
                    hitBrick(null, bricks[row][col]);

        }
    }

    /**
     * Erases the cell by copying the level background from menuImage, clipped to the size of the
     * sprite being replaced, then sets the new type and draws it.
     */
    private static void placeBrick(int index, int state, Slot brick)
    {
        if(brick.next != null)
        {
            gameGraphics.setClip(brick.left, brick.top, brick.next.width, brick.next.height);
            gameGraphics.drawImage(menuImage, 0, 0, 20);
            // The clip is restored to the full screen so later drawing into gameImage is not cut
            // off.
            gameGraphics.setClip(0, 0, GameCanvas.width, GameCanvas.height);
        }
        setBrickType(index, state, brick);
        drawBrick(brick);
    }

    private static void drawBrick(Slot brick)
    {
        if(brick.next != null)
        {
            brick.next.drawFrame(brick.left, brick.top, gameGraphics);
            if(brick.index == 9)
            {
                // Sparks follow the remaining hits, one fewer than state, at these offsets: spark
                // 0 top-left, 1 lower-right, 2 lower-left, 3 top-right, with the lower ones one
                // pixel below a spark's height.
                for(int idx = 0; idx < brick.state - 1; idx++)
                    sparkSprites[idx].drawFrame(brick.left + idx % 2 * sparkSprites[idx].width, brick.top + (idx % 3 != 0 ? sparkSprites[idx].height + 1 : 0), gameGraphics);

            }
        }
    }

    /**
     * Numeric screen state read by paint and update: 0 loading, 1 level intro, 2 level complete, 4
     * playing, 5 game over, 6 life lost, 8 main menu, 9 pause menu, 10 to 18 the other menu
     * screens. setState(3) always switches on to 1.
     */
    private static int gameState = 0;

    /**
     * 0 means nothing is loading, 1 to 100 a percentage shown as a bar, and 101 loading finished.
     */
    private static int progressValue = 0;

    /**
     * The three stacks are used in parallel by setState: previous states, and the menu selection
     * and cursor saved by actions 0 and 3.
     */
    private static Vector stateStack = new Vector();

    private static Vector levelStack = new Vector();

    private static Vector cursorStack = new Vector();

    private static MenuState[] balls;

    /**
     * Size of the ball pool; the multi-ball bonus can fill it, and the free-slot searches stop at
     * this bound.
     */
    private static int ballCount = 32;

    /**
     * Lives, score and continueLevel saved with progress on entering a level, so Continue restarts
     * from that level's start.
     */
    private static int savedLives;

    private static int lives = 5;

    private static MenuState enemies[];

    private static int enemyCount = 3;

    private static int continueLevel;

    private static int level;

    /**
     * Highest level ever reached; it limits the gallery and is saved with the progress.
     */
    private static int maxLevel;

    /**
     * Scratch values for checkEdge's current crossing.
     */
    private static int hitX = 0;

    private static int hitY = 0;

    /**
     * Start (X1, Y1) and end (X2, Y2) points of the five swept segments for the ball being moved,
     * in 1/16 pixel.
     */
    private static int[] edgeX1 = new int[5];

    private static int[] edgeY1 = new int[5];

    private static int[] edgeX2 = new int[5];

    private static int[] edgeY2 = new int[5];

    /**
     * Per-segment nearest hit: point, cell, squared distance and whether the face was vertical;
     * hitPending stays true while that segment has no hit.
     */
    private static int[] hitPointX = new int[5];

    private static int[] hitPointY = new int[5];

    private static int[] hitColumn = new int[5];

    private static int[] hitRow = new int[5];

    private static int[] hitDistance = new int[5];

    private static boolean[] hitPending = new boolean[5];

    private static boolean[] hitVertical = new boolean[5];

    private static Sprite lifeIcon;

    private static Sprite[] ballSprites = new Sprite[6];

    private static Sprite bulletSprite;

    private static Sprite bombSprite;

    private static Sprite[] bonusSprites = new Sprite[13];

    private static Sprite[] monsterSprites = new Sprite[3];

    /**
     * Rewritten by paint to the drawn platform's width, so update's wall limits and bounces use
     * the current size.
     */
    private static int playerWidth = 30;

    private static int footerHeight = 5;

    private static int bottomBarHeight = 12;

    /**
     * Evaluated at class initialisation as (width - 30) / 2; resetLevel later sets the centre to
     * half the width.
     */
    private static int playerCenterX = GameCanvas.width - playerWidth >> 1;

    private static int playerY = GameCanvas.height - footerHeight - bottomBarHeight;

    /**
     * Updated by setPlatformMode; the 3 here holds only until loadGame sets it from the screen
     * width.
     */
    private static int playerStep = 3;

    /**
     * Last mode passed to setPlatformMode; paint uses it to choose between replacing the body and
     * drawing under it.
     */
    private static int platformMode = 0;

    /**
     * Current size: 0 small, 1 normal, 2 big.
     */
    private static int platformSize = 1;

    private static boolean flamesOn = false;

    /**
     * Balls that are free or waiting on the platform; held balls are subtracted, and reaching zero
     * costs a life.
     */
    private static int ballsInPlay = 0;

    private static boolean shieldOn = false;

    private static Sprite smallSprite;
    private static Sprite desmallSprite;
    private static Sprite biggerSprite;
    private static Sprite debiggerSprite;
    private static Sprite armedSprite;
    private static Sprite dearmedSprite;
    private static Sprite turboSprite;
    private static Sprite deturboSprite;
    private static Sprite currentPlatform;
    private static Sprite flamesSprite;
    private static Sprite flames2Sprite;
    private static Sprite gilzLeftSprite;
    private static Sprite gilzRightSprite;
    private static Sprite clueSprite;
    private static Sprite exitSprite;

    private static boolean clueShown = false;

    private static Sprite platformSprite;
    private static Sprite armedBadge;
    private static Sprite turboBadge;
    private static Sprite smallBadge;
    private static Sprite biggerBadge;
    private static Sprite debiggerBadge;
    private static Sprite platformBody;
    private static Sprite platformTail;

    private static MenuState[] fallingBonuses;

    /**
     * True while a platform transition animation runs; caught bonuses are ignored then.
     */
    private static boolean platformBusy = false;

    private static boolean flameLeftFlag = false;

    private static boolean flameRightFlag = false;

    /**
     * Shots in flight, or null; they point at the two launcher objects, and catchBall returns null
     * once a shot is finished.
     */
    private static MenuState leftCaughtBall = null;

    private static MenuState rightCaughtBall = null;

    private static MenuState leftLauncher;
    private static MenuState rightLauncher;
    private static MenuState bombBall;

    private static int gilzLeftX;
    private static int gilzLeftY;
    private static int gilzRightX;
    private static int gilzRightY;
    private static boolean gilzActive = false;

    private static Slot[][] bricks;

    /**
     * Hits still needed to clear the level, not counting types 3 and 5; update recounts the grid
     * once it reaches zero.
     */
    private static int brickCount = 0;

    private static int savedScore;

    private static int score = 0;

    /**
     * Grid size in cells; several loops bound indices directly at 10 and 20 as well.
     */
    private static int brickCols = 11;

    private static int brickRows = 21;

    /**
     * Cell size and grid origin in pixels; loadGame may shrink the cells and move the origin to
     * fit the screen.
     */
    private static int brickWidth = 15;

    private static int brickHeight = 9;

    private static int gridLeft = 6;

    private static int gridTop = 7;

    private static int reserveA = 0;

    private static int reserveB = 0;

    private static int gridWidth;

    private static int gridHeight;

    /**
     * A brick's code character maps to its index in this string.
     */
    private static String brickCodes = "abcdefghij";

    /**
     * Off-screen image holding the drawn level (background, walls and bricks) or the menu
     * background, drawn first by paint.
     */
    private static Image gameImage;

    /**
     * Off-screen image holding the level or gallery picture; it is also the clean background that
     * placeBrick copies back over erased bricks.
     */
    private static Image menuImage;

    private static Graphics gameGraphics;

    private static Graphics menuGraphics;

    private static Sprite[] tileLeft = new Sprite[4];

    private static Sprite[] tileRight = new Sprite[4];

    private static Sprite tileDivider;

    private static Sprite[] brickSprites = new Sprite[10];

    private static Sprite[] brick1Sprites = new Sprite[2];

    private static Sprite[] brick2Sprites = new Sprite[3];

    private static Sprite[] sparkSprites = new Sprite[4];

    private static Sprite[] shotEffects = new Sprite[4];

    /**
     * Set whenever a static screen must be repainted; paint clears it, and it is forced again
     * after a second without a repaint.
     */
    private static boolean needRedraw = true;

    private static int frameTimer = 0;

    /**
     * When set, state 4 shows the PAUSE overlay and ignores everything but the two soft keys.
     */
    private static boolean paused = false;
}
