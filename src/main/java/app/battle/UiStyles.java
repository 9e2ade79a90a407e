package app.battle;

public final class UiStyles {
	public static UiStyle small = new UiStyle(0xFFD540);
}
