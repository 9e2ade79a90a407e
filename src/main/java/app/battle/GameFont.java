/*
 * Wraps a system font and a colour and draws strings through a Painter; with shadow, a black copy
 * is drawn one pixel down-right first.
 */
package app.battle;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/** A device font with a colour; anchor 0 = left, 1 = right, 2 = centre. */
public final class GameFont {
	public Font font;
	public int color;

	public GameFont(int size, int color) {
		this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, size);
		this.color = color;
	}

	public void drawString(Painter p, String s, int x, int y, int anchor, boolean shadow) {
		// A null string draws nothing.
		if (s == null) return;
		// Text is always top-anchored; any anchor other than 1 or 2 draws left-aligned.
		int a = Graphics.TOP | (anchor == 1 ? Graphics.RIGHT : anchor == 2 ? Graphics.HCENTER : Graphics.LEFT);
		p.g.setFont(font);
		if (shadow) {
			p.g.setColor(0);
			p.g.drawString(s, x + 1, y + 1, a);
		}
		p.g.setColor(color);
		p.g.drawString(s, x, y, a);
	}
}
