package app.battle;

/** A menu-entry handler: each MenuEntry it creates calls back onMenuAction(id, param). */
public class MenuListener {
	public static void drawText(Painter g, String s, int x, int y, int anchor) {
		Fonts.small.drawString(g, s, x, y, anchor, true);
	}

	public void onMenuAction(int id, int param) {
	}
}
