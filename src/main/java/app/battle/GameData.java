package app.battle;

/** The own character's skills, cooldowns and move state. */
public final class GameData {
	public static Cooldown[] potionCooldowns = { new Cooldown(), new Cooldown() };
	public static Cooldown[] cooldowns = new Cooldown[0];
	public static SkillSlot[][] skillBars = { new SkillSlot[5] };
	public static int currentBar;
	public static int[] skillLevels = new int[0];
	public static int[] skillBonusLevels = new int[0];
	/** Walking to moveTarget for moveTimer more ticks: 1 = pulled by auto attack, 2 = to a tapped spot. */
	public static int moveMode, moveTargetX, moveTargetY, moveTimer;
	/** 1 = hold the anchor while fighting. */
	public static int attackMode, anchorX, anchorY;
}
