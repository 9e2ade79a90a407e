package app.battle;

public final class SkillLevel {
	public int mpCost, cooldownMs;
}
