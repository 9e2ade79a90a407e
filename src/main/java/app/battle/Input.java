package app.battle;

/** The pause between two casts. */
public final class Input {
	private static long openAt;

	public static boolean canAct() {
		return GameClock.now() >= openAt;
	}

	public static void closeFor(int ms) {
		openAt = GameClock.now() + ms;
	}
}
