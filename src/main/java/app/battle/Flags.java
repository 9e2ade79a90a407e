/*
 * Two shared values: a targetLocked flag and a loginMode number.
 */
package app.battle;

public final class Flags {
	public static boolean targetLocked;
	public static int loginMode;
}
