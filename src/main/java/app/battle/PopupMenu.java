package app.battle;

/** The list shown over the game: up/down and fire, or a tap, choose an entry. */
public final class PopupMenu {
	public boolean visible;
	public Menu items;
	public String title;
	public int selected;
	private int top;

	public void open(Menu items, int mode, String title, boolean b, Object x) {
		this.items = items;
		this.title = title;
		selected = 0;
		top = 0;
		visible = true;
	}

	/** Closes the list unanswered; a server dialog's list takes the dialog with it. */
	public void close() {
		visible = false;
		if (GameScreen.dialog != null && items != null && items.size() > 0 && ((MenuEntry) items.get(0)).handler == GameScreen.dialog)
			GameScreen.dialog = GameScreen.commandHandler = null;
	}

	private int rows() {
		return (GameScreen.screenHeight - 40) / 16;
	}

	public void paint(Painter g) {
		if (!visible || items == null) return;
		int w = GameScreen.screenWidth - 16, rows = Math.min(rows(), items.size());
		g.setColor(0x1E1810);
		g.fillRect(8, 10, w, 22 + rows * 16);
		g.setColor(0xDAA520);
		g.drawRect(8, 10, w, 22 + rows * 16);
		MenuListener.drawText(g, title, GameScreen.screenWidth / 2, 12, 2);
		for (int i = 0; i < rows; i++) {
			int y = 30 + i * 16;
			if (top + i == selected) {
				g.setColor(0x5A4020);
				g.fillRect(10, y, w - 4, 16);
			}
			Fonts.tiny.drawString(g, ((MenuEntry) items.get(top + i)).label, 14, y + 1, 0, false);
		}
	}

	/** Game action index: 0 up, 1 down, 5 fire; 6 closes. */
	public void keyPressed(int action) {
		if (action == 0 && selected > 0) selected--;
		else if (action == 1 && selected < items.size() - 1) selected++;
		else if (action == 5) choose(selected);
		else if (action == 6) close();
		if (selected < top) top = selected;
		if (selected >= top + rows()) top = selected - rows() + 1;
	}

	public void pointerPressed(int x, int y) {
		int i = top + (y - 30) / 16;
		if (y >= 30 && i < items.size() && i < top + rows()) choose(i);
		else close();
	}

	private void choose(int i) {
		MenuEntry m = (MenuEntry) items.get(i);
		visible = false;
		m.activate();
	}
}
