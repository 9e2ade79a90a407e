/*
 * Finds Skill objects by id in a shared Hashtable; getRange gives 40 for a negative or unknown id.
 */
package app.battle2;

import java.util.Hashtable;

public final class SkillTable {
	public static Hashtable skills = new Hashtable();

	public static Skill getSkill(int id) {
		return id < 0 ? null : (Skill) skills.get(new Integer(id));
	}

	public static int getRange(int id) {
		Skill s = getSkill(id);
		return s == null ? 40 : s.range;
	}
}
