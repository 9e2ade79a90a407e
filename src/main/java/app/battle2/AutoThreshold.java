package app.battle2;

/** The game's own potion thresholds, used while the mod's are off. */
public final class AutoThreshold {
	public static int getHpThreshold() {
		return 30;
	}

	public static int getMpThreshold() {
		return 20;
	}
}
