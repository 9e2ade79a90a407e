package app.battle2;

/** An item's id and type; refresh picks the HUD's HP (0) or MP (1) potion. */
public class MaterialItem {
	public static InventoryItem[] quickItems = new InventoryItem[2];
	public int id, type;

	public static void refresh(byte slot, boolean b) {
		quickItems[slot] = slot == 0 ? HsoModMenu.findHealItem() : HsoModMenu.findManaItem();
	}
}
