package app.battle;

import javax.microedition.lcdui.Graphics;

/** The game's drawing surface over the device Graphics. */
public final class Painter {
	public static int scale = 1;
	public Graphics g;

	public Painter(Graphics g) {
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
}
