package app.battle2;

/** The own character's skills, cooldowns and potion buttons, and its move state. */
public final class SkillBar {
	public static SkillCooldown[] cooldowns = new SkillCooldown[0];
	public static SkillSlot[][] slotGrid = { new SkillSlot[5] };
	public static PotionSlot[] slots = { new PotionSlot(), new PotionSlot() };
	public static int activeRow, selectedIndex;
	public static int[] skillLevel = new int[0];
	public static int[] skillOffset = new int[0];
	/** castMode 1 = the walk auto attack pulls, 2 = walking to a tapped spot, to aim for aimTicks more frames; autoMode 1 = holding the return point. */
	public static int castMode, aimX, aimY, aimTicks, autoMode, returnX, returnY;
}
