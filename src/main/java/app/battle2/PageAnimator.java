/*
 * Reveals text one character per update() after start() splits it into lines that fit width w;
 * paint draws only as many characters as have been revealed so far.
 */
package app.battle2;

/** Text that types itself out, one character a frame. */
public final class PageAnimator {
	public Object content;
	private String[] lines;
	private int x, y, shown, total;
	private TextRenderer font;

	public void start(String text, int mode, int x, int y, int w, TextRenderer font) {
		this.content = text;
		this.font = font;
		this.lines = font.splitLines(text, w);
		this.x = x;
		this.y = y;
		this.shown = 0;
		this.total = text.length();
	}

	public void update() {
		if (shown < total) shown++;
	}

	public boolean isFinished() {
		return shown >= total;
	}

	public void paint(Canvas g) {
		int left = shown;
		for (int i = 0; i < lines.length && left > 0; i++) {
			String s = lines[i].length() > left ? lines[i].substring(0, left) : lines[i];
			font.drawText(g, s, x, y + i * Game.lineHeight, 0, true);
			// The +1 counts the space that splitLines dropped at the break, keeping the count in
			// step with text.length().
			left -= lines[i].length() + 1;
		}
	}
}
