/*
 * Milliseconds since this class loaded serve as the clock; serverList column 1 gives
 * ReconnectHelper its host.
 */
package app.auto;

public final class TimeUtil {
    public static String[][] defaultServers = { { "GameServer", "sv.gameserver.example" } };
    public static String[][] serverList = { { "GameServer", "sv.gameserver.example" } };
    private static final long START = System.currentTimeMillis();

    /** Milliseconds since the game started. */
    public static long now() {
        return System.currentTimeMillis() - START;
    }
}
