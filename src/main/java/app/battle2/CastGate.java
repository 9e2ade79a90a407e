package app.battle2;

/** The pause between two casts. */
public final class CastGate {
	private static long openAt;

	public static boolean isReady() {
		return Clock.now() >= openAt;
	}

	public static void closeFor(int ms) {
		openAt = Clock.now() + ms;
	}
}
