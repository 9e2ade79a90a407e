package app.battle;

/** An item of the bag: type 3 = equipment, 4 = consumable, 5, 7 = enhance stone. */
public class InventoryItem extends EquipItem {
	public static Menu inventory = new Menu();
	public static Menu slotList = new Menu();
	public static Wearing wearing = new Wearing();
	/** level: a piece's enhance level; color: its colour (0 white, 1 green, 2 yellow, 3 purple). */
	public byte level, color;
	public int kind = -1, quantity, lockState, slot, templateId;
	public String name;
	public String[] options;

	public static EquipItem lookup(int id) {
		return find(7, (short) id);
	}

	public static InventoryItem find(int type, short id) {
		for (int i = 0; i < inventory.size(); i++) {
			InventoryItem it = (InventoryItem) inventory.get(i);
			if (it.type == type && it.id == id) return it;
		}
		return null;
	}
}
