/*
 * Lists the account's characters from characterList, each a Hero, and sends selectChar for the
 * highlighted one. updateScroll runs each frame and acts on selectPending and enterPending only
 * once the list has entries, so a flag set before the list arrives waits for it.
 */
package app.battle2;

/** The account's characters; selectPending picks the first, enterPending enters the game. */
public final class PlayerEntity extends Screen {
	public static PlayerEntity instance = new PlayerEntity();
	public static Menu characterList = new Menu();
	public static boolean selectPending, enterPending;
	private int selected;

	public void updateScroll() {
		if (selectPending && characterList.size() > 0) {
			selectPending = false;
			selected = 0;
		}
		if (enterPending && characterList.size() > 0) {
			enterPending = false;
			enter();
		}
	}

	private void enter() {
		PacketSender.instance().selectChar((short) ((Hero) characterList.get(selected)).id);
	}

	public void keyPressed(int keyCode) {
		if (keyCode == -1 && selected > 0) selected--;
		else if (keyCode == -2 && selected < characterList.size() - 1) selected++;
		else if (keyCode == -5 || keyCode == -6) enter();
	}

	public void pointerPressed(int x, int y) {
		// Rows are 24 px from y 30, as renderPage draws them; e.g. y 80 gives row 2.
		int i = (y - 30) / 24;
		if (y >= 30 && i < characterList.size()) {
			selected = i;
			enter();
		}
	}

	public void renderPage(Canvas g) {
		Module.drawText(g, "CHỌN NHÂN VẬT", Game.centerX, 8, 2);
		for (int i = 0; i < characterList.size(); i++) {
			g.setColor(i == selected ? 0x5A4020 : 0x2D1D0C);
			g.fillRect(10, 30 + i * 24, Game.screenWidth - 20, 22);
			Module.drawText(g, ((Hero) characterList.get(i)).name, 16, 33 + i * 24, 0);
		}
	}
}
