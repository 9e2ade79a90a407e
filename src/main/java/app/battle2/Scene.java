package app.battle2;

/** A player's panel at the cup table. */
public final class Scene {
	public int id, contentHeight = 40;
	public String name;
}
