package app.battle2;

/**
 * Where the bottom bar of a panel stands: hudX/hudY/barWidth for the upgrade screen,
 * panelX/panelY/panelWidth for the own panel at the cup table.
 */
public final class HudBar {
	public static int hudX, hudY, barWidth;
	public static boolean compact;
	public static int panelX, panelY, panelWidth;
}
