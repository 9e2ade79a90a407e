package app.battle;

/** An entry of a skill bar; type 0 = a skill. */
public final class SkillSlot {
	public int type, skillId = -1;

	public void set(int skillId, int type, byte b) {
		this.skillId = skillId;
		this.type = type;
	}
}
