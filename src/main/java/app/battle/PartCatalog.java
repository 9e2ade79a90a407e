package app.battle;

/**
 * Equipment part names, a key byte array and a releasable singleton.
 */
public final class PartCatalog {
	private static PartCatalog instance;

	// Key bytes (placeholder).
	private byte[] encodedBytes = {75, 69, 89, 95, 80, 76, 65, 67, 69, 72, 79, 76, 68};
	public static final String[] partNames = {"leg", "body", "head", "hat", "eye", "hair", "wing"};

	/**
	 * Drops the shared instance so the next use starts fresh, and requests a collection.
	 */
	public static void releaseInstance() {
		instance = null;
		System.gc();
	}
}
