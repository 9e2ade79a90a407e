/*
 * Skills by id in a shared table: a negative id gives null, and getRange answers 40 for an unknown
 * skill.
 */
package app.auto;

import java.util.Hashtable;

public final class SkillDb {
    public static Hashtable skills = new Hashtable();

    public static Skill get(int id) {
        return id < 0 ? null : (Skill) skills.get(new Integer(id));
    }

    public static int getRange(int id) {
        Skill s = get(id);
        return s == null ? 40 : s.range;
    }
}
