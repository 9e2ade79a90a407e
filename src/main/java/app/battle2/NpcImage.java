/*
 * Holds one loaded NPC image for the NpcImages cache.
 */
package app.battle2;

public final class NpcImage {
	public GameImage image;
}
