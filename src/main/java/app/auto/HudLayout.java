package app.auto;

/** Where the HUD's HP/MP panel stands; laid out by the game screen. */
public final class HudLayout {
    public static int hudX, hudY, barWidth;
    public static boolean compact;
}
