/*
 * Lists the account's characters and sends the one picked by key or tap to the server. Each of
 * autoSelect and autoEnter acts once, on the first update after the list has entries.
 */
package app.battle;

/** The account's characters; autoSelect picks the first, autoEnter enters the game. */
public final class CharSelectScene extends Scene {
	public static CharSelectScene instance = new CharSelectScene();
	public static Menu characters = new Menu();
	public static boolean autoSelect, autoEnter;
	private int selected;

	public void update() {
		if (autoSelect && characters.size() > 0) {
			// The flags are cleared once used, so each acts once per setting and waits while the
			// list is empty.
			autoSelect = false;
			selected = 0;
		}
		if (autoEnter && characters.size() > 0) {
			autoEnter = false;
			enter();
		}
	}

	private void enter() {
		NetClient.getInstance().selectChar((short) ((Hero) characters.get(selected)).charId);
	}

	public void keyPressed(int keyCode) {
		if (keyCode == -1 && selected > 0) selected--;
		else if (keyCode == -2 && selected < characters.size() - 1) selected++;
		else if (keyCode == -5 || keyCode == -6) enter();
	}

	public void pointerPressed(int x, int y) {
		// Rows are 24 px from y 30: a tap at y 80 gives (80 - 30) / 24 = 2. Taps above y 30 are
		// rejected by the check, since integer division would map them to 0.
		int i = (y - 30) / 24;
		if (y >= 30 && i < characters.size()) {
			selected = i;
			enter();
		}
	}

	public void render(Painter g) {
		MenuListener.drawText(g, "CHỌN NHÂN VẬT", GameScreen.screenWidth / 2, 8, 2);
		for (int i = 0; i < characters.size(); i++) {
			g.setColor(i == selected ? 0x5A4020 : 0x2D1D0C);
			g.fillRect(10, 30 + i * 24, GameScreen.screenWidth - 20, 22);
			MenuListener.drawText(g, ((Hero) characters.get(i)).name, 16, 33 + i * 24, 0);
		}
	}
}
