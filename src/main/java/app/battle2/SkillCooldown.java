/*
 * Holds a cooldown's remaining and max values, with no logic.
 */
package app.battle2;

public final class SkillCooldown {
	public int remaining, max;
}
