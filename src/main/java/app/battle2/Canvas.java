/*
 * Forwards colour, rectangle, clip and image calls to a device Graphics. Both image calls skip a
 * null GameImage, so an image that failed to load is simply not drawn.
 */
package app.battle2;

import javax.microedition.lcdui.Graphics;

/** The game's drawing surface over the device Graphics; unit divides pointer coordinates. */
public final class Canvas {
	public static int unit = 1;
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

	public void setClip(int x, int y, int w, int h) {
		g.setClip(x, y, w, h);
	}

	public void drawImage(GameImage img, int x, int y, int anchor) {
		if (img != null) g.drawImage(img.image, x, y, anchor);
	}

	public void drawRegion(GameImage img, int sx, int sy, int w, int h, int transform, int x, int y, int anchor) {
		if (img != null) g.drawRegion(img.image, sx, sy, w, h, transform, x, y, anchor);
	}
}
