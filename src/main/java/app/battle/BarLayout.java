package app.battle;

/**
 * Where the bottom bar of a panel stands: width/left/top for the enhance panel, barWidth/barX/barY
 * for the own panel at the cup table.
 */
public final class BarLayout {
	public static int width, left, top;
	public static boolean compact;
	public static int barWidth, barX, barY;
}
