package app.battle;

public final class SkillList {
	public static Menu learned = new Menu();
}
