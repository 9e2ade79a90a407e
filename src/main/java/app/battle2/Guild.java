/*
 * Holds a guild's name and a banned flag. Entering a map or a guild packet gives the player a new
 * Guild.
 */
package app.battle2;

public final class Guild {
	public String name;
	public boolean banned;
}
