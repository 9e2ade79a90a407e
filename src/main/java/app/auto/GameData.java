package app.auto;

/** The own character's skills: learned levels, cooldowns and skill pages. */
public final class GameData {
    public static int anchorX, anchorY;
    public static int autoMode;
    public static int currentPage;
    public static Cooldown[] cooldowns = new Cooldown[0];
    public static int[] skillLevels = new int[0];
    public static int[] skillBonusLevels = new int[0];
    public static SkillSlot[][] skillPages = { new SkillSlot[5] };
}
