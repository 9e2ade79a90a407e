package app.battle2;

/** Adds to the mod menu the loop tick that the game speed sets. */
public final class MenuExtras {
	public static void addSpeedHint(Menu m) {
		if (HsoModMenu.gameSpeed != 10) m.add(new Button("  (Nhip: " + HsoModMenu.frameTicks + " ms)", 10, HsoModMenu.INSTANCE));
	}
}
