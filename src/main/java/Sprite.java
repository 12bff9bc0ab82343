/*
 * Loads palette-indexed images from a packed resource into a static name-keyed cache by rebuilding
 * PNG bytes, then wraps cached images as static or frame-cycling sprites drawn through a shared
 * Graphics. init fills the cache, so create, createAnimated and draw find nothing before it runs.
 * A name whose last three characters are a suffix such as "_up" falls back to the base image,
 * drawn rotated or mirrored. loadFromPack decodes one named image from another pack without
 * caching it, and loadImage reads a standalone PNG or JPG.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite {

    /**
     * Maps pack names to decoded images; init replaces the whole table, dropping earlier entries.
     */
    private static Hashtable imageCache = new Hashtable();
    /**
     * Default target for draw, taken from GameCanvas in init and replaceable through setGraphics.
     */
    private static Graphics graphics;

    final boolean isAnimated;
    /**
     * For 90 or 270 degree suffixes these already hold the rotated size; animated sprites keep
     * zero here and store sizes per frame.
     */
    final int width;
    final int height;
    private String name;
    final String[] frameNames;
    final int[] frameWidths;
    final int[] frameHeights;
    int frameIndex;
    private int frameCount;
    /**
     * With delay 2, frame 0 after reset is drawn on three calls (ticks 0, 1, 2) and each later
     * frame on two (ticks 1, 2).
     */
    private int frameDelay = 2;
    private int tick;
    /**
     * Starts false, so a new animated sprite stays on frame 0 until reset is called.
     */
    private boolean looping;
    /**
     * True only during the draw call in which the index wraps back to 0.
     */
    boolean cycleDone;

    private Sprite(final String str, final int width, final int height) {
        isAnimated = false;
        name = str;
        this.width = width;
        this.height = height;
        frameNames = null;
        frameWidths = null;
        frameHeights = null;
    }

    private Sprite(final int number) {
        name = null;
        width = 0;
        height = 0;
        frameNames = new String[number];
        frameWidths = new int[number];
        frameHeights = new int[number];
        isAnimated = true;
    }

    /**
     * createAnimated counts resolvable names before sizing the arrays, so frameCount ends equal to
     * their length.
     */
    private void addFrame(final String str, final int width, final int height) {
        frameWidths[frameCount] = width;
        frameHeights[frameCount] = height;
        frameNames[frameCount++] = str;
    }

    final void reset() {
        looping = true;
        tick = 0;
        frameIndex = 0;
    }

    final void draw(final int x, final int y) {
        drawFrame(x, y, graphics);
    }

    /**
     * Animation state advances before the image and Graphics are checked, so a call with null g or
     * a missing image still moves the frame on; any exception is swallowed and nothing is drawn.
     */
    final void drawFrame(final int x, final int y, final Graphics g) {
        if (imageCache == null)
            return;
        try {
            Image img = null;
            String body = null;

            if (isAnimated) {
                if (frameNames == null || frameNames.length == 0)
                    return;

                // The name is read before advancing, so this call shows the frame current before
                // the step.
                body = frameNames[frameIndex];

                cycleDone = false;
                if (looping) {
                    if (tick == frameDelay) {
                        tick = 0;
                        if (++frameIndex == frameNames.length) {
                            frameIndex = 0;
                            cycleDone = true;
                        }
                    }
                }
                // Counts even when not looping; reset zeroes it again.
                tick++;
            }
            else {
                body = name;
            }
            img = (Image) imageCache.get(body);
            int transform = javax.microedition.lcdui.game.Sprite.TRANS_NONE;
            // Fallback strips the suffix: a name ending "_up" looks up the name without it and
            // draws that image rotated 270 degrees.
            if (img == null && body.length() > 3) {
                img = (Image) imageCache.get(body.substring(0, body.length() - 3));
                transform = getTransform(body);
            }
            if (img == null || g == null) return;
            // Non-identity transforms draw the whole image region, anchored top-left, so the
            // rotated result still starts at x, y.
            if (transform == javax.microedition.lcdui.game.Sprite.TRANS_NONE)
                g.drawImage(img, x, y, Graphics.LEFT | Graphics.TOP);
            else
                g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, Graphics.LEFT | Graphics.TOP);
        }
        catch (final Exception ignored) {
        }
    }

    static void setGraphics(final Graphics g) {
        graphics = g;
    }

    /**
     * Pack layout read here: image count, names, shared palette bytes, then width, height and
     * header CRC per image, then each image's length-prefixed chunk data in name order.
     */
    static void init() {
        graphics = GameCanvas.graphics;
        imageCache = new Hashtable();
        final DataInputStream dis = new DataInputStream(
                GameMidlet.openResource("all.pck")
        );

        try {
            // A count read as negative makes this allocation throw, which the outer catch
            // swallows, leaving the cache empty.
            final String[] names = new String[dis.readShort()];
            for (int i = 0; i < names.length; i++)
                names[i] = dis.readUTF();
            // Written verbatim after the header, so these bytes must already be complete PNG
            // chunks with their own length, type and CRC; the same holds for each image's data.
            final byte[] pal = new byte[dis.readShort()];
            dis.readFully(pal);
            final short[] widths = new short[names.length];
            final short[] heights = new short[names.length];
            final int[] crcs = new int[names.length];
            for (int i = 0; i < names.length; i++) {
                widths[i] = dis.readShort();
                heights[i] = dis.readShort();
                crcs[i] = dis.readInt();
            }

            for (int i = 0; i < names.length; i++) {
                final byte[] img = new byte[dis.readShort()];
                dis.readFully(img);
                // rebuild a complete PNG file around the stored chunk data
                final ByteArrayOutputStream baos = new ByteArrayOutputStream();
                final DataOutputStream dos = new DataOutputStream(baos);
                // PNG signature, then an IHDR chunk of 13 data bytes.
                dos.writeInt(0x89504E47);
                dos.writeInt(0x0D0A1A0A);
                dos.writeInt(13);
                dos.writeInt(0x49484452);
                dos.writeInt(widths[i]);
                dos.writeInt(heights[i]);
                // Bit depth 8, colour type 3 (indexed), default compression and filter, and with
                // the next byte no interlace.
                dos.writeInt(0x08030000);
                dos.writeByte(0);
                // The IHDR CRC comes from the pack rather than being computed, so it must match
                // these exact header bytes.
                dos.writeInt(crcs[i]);
                dos.write(pal);
                dos.write(img);
                // Zero-length IEND chunk with its fixed CRC closes the file.
                dos.writeInt(0);
                dos.writeInt(0x49454E44);
                dos.writeInt(0xAE426082);
                dos.close();
                final byte[] data = baos.toByteArray();
                baos.close();
                try {
                    final Image image = Image.createImage(data, 0, data.length);
                    imageCache.put(names[i], image);
                }
                catch (final Exception ignored) {
                    // a broken picture: the others still load
                }
            }
        }
        catch (final Exception ignored) {
        }
        finally {
            try {
                dis.close();
            }
            catch (final Exception ignored) {
            }
        }
        System.gc();
    }

    /**
     * Any other ending, including no suffix, yields TRANS_NONE.
     */
    private static int getTransform(final String str) {
        if (str.endsWith("_up"))
            return javax.microedition.lcdui.game.Sprite.TRANS_ROT270;
        if (str.endsWith("_dn"))
            return javax.microedition.lcdui.game.Sprite.TRANS_ROT90;
        if (str.endsWith("_lv"))
            return javax.microedition.lcdui.game.Sprite.TRANS_ROT180;
        if (str.endsWith("_mr"))
            return javax.microedition.lcdui.game.Sprite.TRANS_MIRROR;
        return javax.microedition.lcdui.game.Sprite.TRANS_NONE;
    }

    private static boolean needsSwapDimensions(final int transform) {
        return transform == javax.microedition.lcdui.game.Sprite.TRANS_ROT90 || transform == javax.microedition.lcdui.game.Sprite.TRANS_ROT270;
    }

    /**
     * Returns the very same String object on an exact hit, the suffix-stripped key if only that is
     * cached, else null.
     */
    private static String resolveName(final String str) {
        Image img = (Image) imageCache.get(str);
        String key = str;
        if (img == null && str.length() > 3)
            img = (Image) imageCache.get(key = str.substring(0, str.length() - 3));

        return (img == null) ? null : key;
    }

    static Sprite create(final String str) {
        if (imageCache == null)
            return null;

        Sprite sprite8 = null;
        final String resolved = resolveName(str);

        if (resolved != null) {
            // Reference comparison: only a name resolved by stripping its suffix takes the swap,
            // e.g. a 20x10 base with "_up" gives width 10, height 20.
            if (resolved != str && needsSwapDimensions(getTransform(str)))
                sprite8 = new Sprite(str,
                        ((Image) imageCache.get(resolved)).getHeight(),
                        ((Image) imageCache.get(resolved)).getWidth());
            else
                sprite8 = new Sprite(str,
                        ((Image) imageCache.get(resolved)).getWidth(),
                        ((Image) imageCache.get(resolved)).getHeight());
        }
        // Null when neither the name nor its base is cached.
        return sprite8;
    }

    static Sprite createAnimated(final String str) {
        if (imageCache == null)
            return null;

        // Frame names come from the property value for str, split on ';'.
        final String[] strArr = GameMidlet.split(GameMidlet.getProperty(str), ';');

        final String[] resolved = new String[strArr.length];
        int count = 0;
        for (int i = 0; i < resolved.length; i++) {
            resolved[i] = resolveName(strArr[i]);
            if (resolved[i] != null)
                count++;
        }

        // Unresolvable names are dropped, so the sprite may have fewer frames than listed; with
        // none, drawFrame returns without drawing.
        final Sprite sprite = new Sprite(count);
        for (int i = 0; i < resolved.length; i++) {
            if (resolved[i] != null) {
                if (needsSwapDimensions(getTransform(strArr[i])))
                    sprite.addFrame(strArr[i],
                            ((Image) imageCache.get(resolved[i])).getHeight(),
                            ((Image) imageCache.get(resolved[i])).getWidth());
                else
                    sprite.addFrame(strArr[i],
                            ((Image) imageCache.get(resolved[i])).getWidth(),
                            ((Image) imageCache.get(resolved[i])).getHeight());
            }
        }
        return sprite;
    }

    /**
     * Reads the same layout as all.pck but decodes only the image named file, without caching;
     * returns null if the name is absent or reading fails.
     */
    static Image loadFromPack(final String file, final String pack) {
        final DataInputStream dis = new DataInputStream(
                GameMidlet.openResource(pack + ".pck")
        );
        try {
            int idx = -1;
            final String[] names = new String[dis.readShort()];
            for (int i = 0; i < names.length; i++) {
                names[i] = dis.readUTF();
                // With duplicate names the last match wins.
                if (names[i].equals(file))
                    idx = i;
            }

            if (idx != -1) {
                final byte[] pal = new byte[dis.readShort()];
                dis.readFully(pal);
                final short[] widths = new short[names.length];
                final short[] heights = new short[names.length];
                final int[] crcs = new int[names.length];
                for (int i = 0; i < names.length; i++) {
                    widths[i] = dis.readShort();
                    heights[i] = dis.readShort();
                    crcs[i] = dis.readInt();
                }
                // Earlier images are skipped by reading each length-prefixed block into a
                // throwaway buffer.
                for (int i = 0; i < idx; i++)
                    dis.readFully(new byte[dis.readShort()]);
                final byte[] img = new byte[dis.readShort()];
                dis.readFully(img);

                final ByteArrayOutputStream baos = new ByteArrayOutputStream();
                final DataOutputStream dos = new DataOutputStream(baos);
                dos.writeInt(0x89504E47);
                dos.writeInt(0x0D0A1A0A);
                dos.writeInt(13);
                dos.writeInt(0x49484452);
                dos.writeInt(widths[idx]);
                dos.writeInt(heights[idx]);
                dos.writeInt(0x08030000);
                dos.writeByte(0);
                dos.writeInt(crcs[idx]);
                dos.write(pal);
                dos.write(img);
                dos.writeInt(0);
                dos.writeInt(0x49454E44);
                dos.writeInt(0xAE426082);
                dos.close();
                final byte[] data = baos.toByteArray();
                baos.close();
                return Image.createImage(data, 0, data.length);
            }
        }
        catch (final Exception ignored) {
        }
        finally {
            try {
                dis.close();
            }
            catch (final Exception ignored) {
            }
        }
        return null;
    }

    /**
     * Tries a root PNG resource, then a JPG of the same name; returns null if both fail and never
     * touches the cache.
     */
    static Image loadImage(final String str) {
        Image image = null;
        try {
            image = Image.createImage("/" + str + ".png");
        }
        catch (final Exception ignored) {
            try {
                image = Image.createImage("/" + str + ".jpg");
            }
            catch (final Exception ignored2) {
            }
        }
        return image;
    }
}
