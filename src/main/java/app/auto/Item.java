/*
 * Item records kept in a shared static inventory, with lookups that scan that inventory by
 * category and id.
 */
package app.auto;

/** An item: category 3 = equipment, 4 = consumable, 5, 7 = enchant scroll. */
public class Item extends Scroll {
    public static ItemList inventory = new ItemList();
    public static ItemList cups = new ItemList();
    public static ObjectMap petRegistry = new ObjectMap();
    public byte subCategory;
    public String name;
    public String[] tooltipLines;
    public int potionType = -1, bound, slot, templateId, quantity, level, kind;

    public static Scroll findById(int id) {
        // The int id is narrowed to short before matching, and only category 7 entries of the
        // inventory are searched.
        return findItem(7, (short) id);
    }

    public static Item findItem(int category, short id) {
        // Linear scan of inventory alone, so cups is never searched; the first match wins and null
        // means none.
        for (int i = 0; i < inventory.size(); i++) {
            Item it = (Item) inventory.get(i);
            if (it.category == category && it.id == id) return it;
        }
        return null;
    }
}
