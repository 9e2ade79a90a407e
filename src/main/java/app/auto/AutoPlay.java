/*
 * Holds one static counter, step, shared across the package.
 */
package app.auto;

public final class AutoPlay {
    public static int step;
}
