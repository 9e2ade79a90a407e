package app.auto;

/**
 * One shared static list named skills.
 */
public final class SkillInventory {
    public static ItemList skills = new ItemList();
}
