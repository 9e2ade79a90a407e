package app.battle;

/** True while the bag is shown over the game. */
public final class Modes {
	public static boolean active;
}
