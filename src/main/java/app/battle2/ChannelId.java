/*
 * Holds one shared Integer whose value is 0.
 */
package app.battle2;

public final class ChannelId {
	public static Integer primary = new Integer(0);
}
