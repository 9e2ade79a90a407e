package app.battle2;

/** Set when the connection to the server was lost. */
public final class AutoFlag {
	public static boolean active;
}
