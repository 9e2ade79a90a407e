/*
 * Random integer helper.
 */
package app.auto;

import java.util.Random;

public final class MathUtil {
    private static Random random = new Random();

    public static int random(int min, int max) {
        // Masking clears the sign bit, so the modulo is never negative; e.g. random(3, 5) is 3
        // plus a value from 0 to 2.
        return min + (random.nextInt() & Integer.MAX_VALUE) % (max - min + 1);
    }
}
