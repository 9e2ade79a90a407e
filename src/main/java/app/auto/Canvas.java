/*
 * Wraps a device Graphics so game code draws through one object. Most methods pass straight
 * through to it, while fillBand sets its own dark colour first and drawRegion skips images that
 * failed to load.
 */
package app.auto;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** The game's drawing surface over the device Graphics. */
public final class Canvas {
    public static int scale = 1;
    public Graphics g;

    public Canvas(Graphics g) {
        this.g = g;
    }

    public void setColor(int color) {
        g.setColor(color);
    }

    public void fillRect(int x, int y, int w, int h) {
        g.fillRect(x, y, w, h);
    }

    public void drawRect(int x, int y, int w, int h) {
        g.drawRect(x, y, w, h);
    }

    // A dark band behind scrolling text.
    public void fillBand(int x, int y, int w, int h) {
        // This leaves the device colour set to the band colour, so later drawing must set its own
        // colour first.
        g.setColor(0x1A1410);
        g.fillRect(x, y, w, h);
    }

    public void drawRegion(GameImage img, int sx, int sy, int w, int h, int transform, int x, int y, int anchor) {
        // If either the wrapper or its image is null, nothing is drawn and nothing is thrown.
        if (img != null && img.image != null) g.drawRegion(img.image, sx, sy, w, h, transform, x, y, anchor);
    }

    public void drawImage(Image img, int x, int y, int anchor) {
        g.drawImage(img, x, y, anchor);
    }
}
