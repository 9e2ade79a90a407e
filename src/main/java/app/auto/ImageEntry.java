/*
 * Pairs a cached image with an int lastUsed stamp.
 */
package app.auto;

public final class ImageEntry {
    public GameImage image;
    public int lastUsed;
}
