package app.auto;

/** Set when the connection to the server was lost. */
public final class ReconnectState {
    public static boolean active;
}
