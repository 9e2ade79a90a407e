package app.battle2;

/** A part of the game that owns buttons: each Button it creates calls back onMenuAction(id, data). */
public class Module {
	public static void drawText(Canvas g, String s, int x, int y, int anchor) {
		TextRenderer.font.drawText(g, s, x, y, anchor, true);
	}

	public void onMenuAction(int id, int data) {
	}
}
