/*
 * Milliseconds since this class loaded serve as the game clock; it also holds two server tables.
 */
package app.battle;

public final class GameClock {
	public static String[][] primaryServers = { { "GameServer", "sv.gameserver.example" } };
	public static String[][] backupServers = { { "GameServer", "sv.gameserver.example" } };
	private static final long START = System.currentTimeMillis();

	/** Milliseconds since the game started. */
	public static long now() {
		return System.currentTimeMillis() - START;
	}
}
