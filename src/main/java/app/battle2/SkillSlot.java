package app.battle2;

/** An entry of a skill row; slotKind 0 = a skill. */
public final class SkillSlot {
	public int slotKind, skillId = -1;

	public void setup(int skillId, int slotKind, byte b) {
		this.skillId = skillId;
		this.slotKind = slotKind;
	}
}
