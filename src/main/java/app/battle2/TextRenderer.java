/*
 * Draws a string in a system font and colour, optionally with a one-pixel black shadow, and wraps
 * text into lines that fit a pixel width. Each instance owns its face and colour and sets both on
 * the canvas graphics before each draw.
 */
package app.battle2;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/** A device font with a colour; anchor 0 = left, 1 = right, 2 = centre. */
public final class TextRenderer {
	public static TextRenderer normal = new TextRenderer(Font.SIZE_MEDIUM, 0xFFFFFF);
	public static TextRenderer font = new TextRenderer(Font.SIZE_MEDIUM, 0xFFFFFF);
	public static TextRenderer keyFont = new TextRenderer(Font.SIZE_SMALL, 0xE0D0A0);
	public Font face;
	public int color;

	public TextRenderer(int size, int color) {
		this.face = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, size);
		this.color = color;
	}

	public void drawText(Canvas c, String s, int x, int y, int anchor, boolean shadow) {
		if (s == null) return;
		// Any anchor other than 1 or 2 falls back to left.
		int a = Graphics.TOP | (anchor == 1 ? Graphics.RIGHT : anchor == 2 ? Graphics.HCENTER : Graphics.LEFT);
		c.g.setFont(face);
		// The shadow goes first at (+1, +1) so the coloured text covers it.
		if (shadow) {
			c.g.setColor(0);
			c.g.drawString(s, x + 1, y + 1, a);
		}
		c.g.setColor(color);
		c.g.drawString(s, x, y, a);
	}

	public String[] splitLines(String s, int width) {
		Menu out = new Menu();
		String line = "";
		int start = 0;
		while (true) {
			int sp = s.indexOf(' ', start);
			String word = sp < 0 ? s.substring(start) : s.substring(start, sp);
			String next = line.length() == 0 ? word : line + " " + word;
			// A word only moves to a new line when the current line is non-empty, so a single word
			// wider than width still gets a line of its own.
			if (face.stringWidth(next) > width && line.length() > 0) {
				out.add(line);
				line = word;
			} else {
				line = next;
			}
			if (sp < 0) break;
			start = sp + 1;
		}
		// The last line is always added, so an empty string yields one empty line.
		out.add(line);
		String[] lines = new String[out.size()];
		for (int i = 0; i < lines.length; i++) lines[i] = (String) out.get(i);
		return lines;
	}
}
