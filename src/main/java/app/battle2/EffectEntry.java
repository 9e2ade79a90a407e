/*
 * Pairs a cached effect image with a lastUsed number; an image packet later fills image in place.
 */
package app.battle2;

public final class EffectEntry {
	public GameImage image;
	public int lastUsed;
}
