/*
 * Holds one shared static id, pendingId, for other code.
 */
package app.battle2;

public final class NpcTarget {
	public static int pendingId;
}
