package app.battle;

import java.util.Hashtable;

public final class SkillRegistry {
	public static Hashtable skills = new Hashtable();

	public static Skill get(int id) {
		return id < 0 ? null : (Skill) skills.get(new Integer(id));
	}

	public static int range(int id) {
		Skill s = get(id);
		return s == null ? 40 : s.range;
	}
}
