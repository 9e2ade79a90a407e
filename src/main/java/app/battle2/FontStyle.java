package app.battle2;

public final class FontStyle {
	public static FontStyle small = new FontStyle(0xFFD540);
	/** The target frame is shown. */
	public static boolean hasTarget;
	public int color;

	public FontStyle(int color) {
		this.color = color;
	}
}
