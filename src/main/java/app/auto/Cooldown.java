/*
 * Stores one cooldown's remaining and total time. GameScreen counts remaining down in
 * milliseconds.
 */
package app.auto;

public final class Cooldown {
    public int remaining, total;
}
