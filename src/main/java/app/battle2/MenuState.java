package app.battle2;

/** True while the bag is shown over the game. */
public final class MenuState {
	public static boolean active;
}
