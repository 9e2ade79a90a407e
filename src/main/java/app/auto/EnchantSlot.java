package app.auto;

/** The enchant screen: an item, a scroll, and the enchant command. */
public final class EnchantSlot extends Screen {
    public static boolean busy, scrollPlaced;
    public static int stage, nextStage;
    public static Item targetItem;
    public static Scroll placedScroll;
    public static int[] slotIds = { 4, 12, 13, 14 };
    public static int[] levels = new int[4];
    public int state, waitUntil, offsetY;
    public MenuItem mainLabel, leftLabel, rightLabel;
    public ItemList items = new ItemList();
}
