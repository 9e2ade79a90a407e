package app.battle;

/** Set when the connection to the server was lost. */
public final class ClientFlags {
	public static boolean disconnected;
}
