package app.battle;

/** A player's panel at the cup table. */
public final class Screen {
	public int id, panelHeight = 40;
	public String name;
}
