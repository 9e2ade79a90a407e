package app.battle;

/** An item's id and type; refreshSlots picks the HUD's HP (0) or MP (1) potion. */
public class EquipItem {
	public static InventoryItem[] quickItems = new InventoryItem[2];
	public int id, type;

	public static void refreshSlots(byte slot, boolean b) {
		quickItems[slot] = slot == 0 ? AutoMod.findHpPotion() : AutoMod.findMpPotion();
	}
}
