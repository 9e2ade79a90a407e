package app.auto;

/** An entry of a skill page; kind 0 = a skill. */
public final class SkillSlot {
    public int kind, skillId = -1;

    public void set(int skillId, int kind, byte b) {
        this.skillId = skillId;
        this.kind = kind;
    }
}
