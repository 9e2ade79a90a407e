/*
 * One shared flag, reducedIntro, set and read by other code.
 */
package app.battle2;

public final class Platform {
	public static boolean reducedIntro;
}
