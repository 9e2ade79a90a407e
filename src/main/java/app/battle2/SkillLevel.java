/*
 * Holds one skill level's MP cost and cooldown in milliseconds.
 */
package app.battle2;

public final class SkillLevel {
	public int mpCost, cooldownMs;
}
