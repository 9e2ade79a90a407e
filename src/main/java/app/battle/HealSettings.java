package app.battle;

/** The game's own potion thresholds, used while the mod's are off. */
public final class HealSettings {
	public static int hpPercent() {
		return 30;
	}

	public static int mpPercent() {
		return 20;
	}
}
