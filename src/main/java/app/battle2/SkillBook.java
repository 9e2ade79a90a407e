/*
 * Holds one shared Menu of skills for other code to fill.
 */
package app.battle2;

public final class SkillBook {
	public static Menu skills = new Menu();
}
