/*
 * One static quickStart flag, shared across the client.
 */
package app.auto;

public final class Settings {
    public static boolean quickStart;
}
