/*
 * Holds a guild's name and a flag for not having joined it.
 */
package app.auto;

public final class Guild {
    public String name;
    public boolean notJoined;
}
