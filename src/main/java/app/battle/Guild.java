/*
 * Holds a guild's name and an empty flag, with no behaviour.
 */
package app.battle;

public final class Guild {
	public String name;
	public boolean empty;
}
