/*
 * Shows a Menu of Button entries as a scrolling list over the game. show resets the selection and
 * scroll, keys and taps move or pick, and choose hides the list before pressing the Button, so a
 * Button that opens another list leaves it visible.
 */
package app.battle2;

/** The list shown over the game: up/down and fire, or a tap, choose an entry. */
public final class MenuPopup {
	public boolean visible;
	public Menu items;
	public String title;
	public int selected;
	/**
	 * Index of the first visible row.
	 */
	private int top;

	public void show(Menu items, int mode, String title, boolean b, Object x) {
		this.items = items;
		this.title = title;
		selected = 0;
		top = 0;
		visible = true;
	}

	private int rows() {
		// Rows that fit below the title; e.g. height 320 and lineHeight 14 give (320 - 40) / 14 =
		// 20.
		return (Game.screenHeight - 40) / Game.lineHeight;
	}

	public void paint(Canvas g) {
		if (!visible || items == null) return;
		int w = Game.screenWidth - 16, rows = Math.min(rows(), items.size());
		g.setColor(0x1E1810);
		g.fillRect(8, 10, w, 22 + rows * Game.lineHeight);
		g.setColor(0xDAA520);
		g.drawRect(8, 10, w, 22 + rows * Game.lineHeight);
		Module.drawText(g, title, Game.screenWidth / 2, 12, 2);
		for (int i = 0; i < rows; i++) {
			int y = 30 + i * Game.lineHeight;
			if (top + i == selected) {
				g.setColor(0x5A4020);
				g.fillRect(10, y, w - 4, Game.lineHeight);
			}
			TextRenderer.keyFont.drawText(g, ((Button) items.get(top + i)).text, 14, y + 1, 0, false);
		}
	}

	/** Key index: 1 up, 2 down, 5 fire, 7 closes. */
	public void keyPressed(int key) {
		if (key == 1 && selected > 0) selected--;
		else if (key == 2 && selected < items.size() - 1) selected++;
		else if (key == 5) choose(selected);
		else if (key == 6 || key == 7) Game.closeMenu();
		// Keeps selected between top and top + rows - 1; e.g. with 20 rows and selected 25, top
		// becomes 6.
		if (selected < top) top = selected;
		if (selected >= top + rows()) top = selected - rows() + 1;
	}

	public void pointerPressed(int x, int y) {
		// Rows start at y 30; a tap above them or past the last shown row closes the list.
		int i = top + (y - 30) / Game.lineHeight;
		if (y >= 30 && i < items.size() && i < top + rows()) choose(i);
		else Game.closeMenu();
	}

	private void choose(int i) {
		Button b = (Button) items.get(i);
		visible = false;
		b.press();
	}
}
