package app.battle2;

/**
 * An item of the bag: type 3 = equipment, 4 = consumable, 5, 7 = upgrade material. tier is a
 * piece's +level, subKind its colour, level its lock, subType a consumable's kind (0 HP, 1 MP,
 * 44 mount), variant its template.
 */
public class InventoryItem extends MaterialItem {
	public static Menu items = new Menu();
	public static Menu boxSlots = new Menu();
	public static ObjectMap entities = new ObjectMap();
	public byte subKind, tier;
	public int level, quantity, slot, subType = -1, templateId, variant;
	public String name;
	public String[] description;

	public static MaterialItem findTemplate(int id) {
		return findItem(7, (short) id);
	}

	public static InventoryItem findItem(int type, short id) {
		for (int i = 0; i < items.size(); i++) {
			InventoryItem it = (InventoryItem) items.get(i);
			if (it.type == type && it.id == id) return it;
		}
		return null;
	}
}
