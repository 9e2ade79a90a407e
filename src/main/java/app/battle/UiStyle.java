package app.battle;

public final class UiStyle {
	public int color;

	public UiStyle(int color) {
		this.color = color;
	}
}
