package app.auto;

/** An inventory entry's id and category; load picks the HUD's HP (0) or MP (1) potion. */
public class Scroll {
    public static Item[] quickItems = new Item[2];
    public int id, category;

    public static void load(byte type, boolean b) {
        quickItems[type] = type == 0 ? AutoMod.findHpPotion() : AutoMod.findMpPotion();
    }
}
