/*
 * Returns a random int from min to max inclusive; the mask keeps it non-negative.
 */
package app.battle2;

import java.util.Random;

public final class RandomUtil {
	private static Random random = new Random();

	public static int between(int min, int max) {
		return min + (random.nextInt() & Integer.MAX_VALUE) % (max - min + 1);
	}
}
