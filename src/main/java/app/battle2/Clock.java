/*
 * Counts milliseconds from class load and holds two tables of server name and host.
 */
package app.battle2;

public final class Clock {
	public static String[][] serverList = { { "GameServer", "sv.demoserver.example" } };
	public static String[][] serverListBackup = { { "GameServer", "sv.demoserver.example" } };
	/**
	 * This is fixed when the class loads, so now() starts near zero.
	 */
	private static final long START = System.currentTimeMillis();

	/** Milliseconds since the game started. */
	public static long now() {
		return System.currentTimeMillis() - START;
	}
}
