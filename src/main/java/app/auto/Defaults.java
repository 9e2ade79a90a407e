package app.auto;

/** The game's own potion thresholds, used while the mod's are off. */
public final class Defaults {
    public static int defaultHpThreshold() {
        return 30;
    }

    public static int defaultMpThreshold() {
        return 20;
    }
}
