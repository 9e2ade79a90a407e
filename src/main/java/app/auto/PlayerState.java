package app.auto;

/** The own character's move state (1 = pulled by auto attack, 2 = walking to a tapped spot) and the HP/MP button cooldowns. */
public final class PlayerState {
    public static QuickCooldown[] cooldowns = { new QuickCooldown(), new QuickCooldown() };
    public static int moveState;
    public static int moveTargetX, moveTargetY;
    public static int moveFrames;
}
