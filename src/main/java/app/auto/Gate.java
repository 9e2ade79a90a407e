/*
 * Holds one shared timestamp that blocks casts until closeFor's milliseconds have passed.
 */
package app.auto;

/** The pause between two casts. */
public final class Gate {
    private static long openAt;

    public static boolean isOpen() {
        return TimeUtil.now() >= openAt;
    }

    public static void closeFor(int ms) {
        openAt = TimeUtil.now() + ms;
    }
}
