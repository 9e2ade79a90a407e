/*
 * Runs the enhance panel scene, with its state kept in statics so that onPacket can update it
 * whatever scene is current. Op 0 replaces the scene with a new panel. Other packets set the
 * slot's item, its level and the stone. A result sets state 2 for 800 ms, after which update goes
 * back to resumeState. The confirm command sets state 1 until a reply comes. The equipment list is
 * rebuilt from the bag on each key press, tap and frame, so chosen indexes the bag's type-3 items
 * in bag order.
 */
package app.battle;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * The enhance panel: an equipment item in the slot, an optional stone, and the enhance command.
 * Up/down choose an item of the bag and fire puts it in the slot.
 */
public final class ItemSlot extends Scene {
	public static InventoryItem targetItem;
	public static EquipItem stone;
	public static boolean stoneSet, autoMode;
	/** 0 = idle, 1 = waiting for the server, 2 = showing a result, after which resumeState follows. */
	public static int state, resumeState;
	/**
	 * Stone ids whose names and counts render lists; each index lines up with materialCounts.
	 */
	public static int[] materialSlots = { 4, 12, 13, 14 };
	public static int[] materialCounts = new int[4];
	public int page, offsetY;
	public long stateTime;
	public MenuEntry autoButton, confirmButton, closeButton;
	public Menu buttons = new Menu();
	private int chosen;

	/**
	 * Each of the three buttons calls command with its id. Only confirm and close are put in
	 * buttons, so pointerPressed and render never reach autoButton through this list.
	 */
	public ItemSlot() {
		MenuListener handler = new MenuListener() {
			public void onMenuAction(int id, int param) {
				command(id);
			}
		};
		autoButton = new MenuEntry("Auto", 1, handler);
		confirmButton = new MenuEntry("Cuong hoa", 2, handler);
		closeButton = new MenuEntry("Dong", 3, handler);
		buttons.add(confirmButton);
		buttons.add(closeButton);
		BarLayout.left = 0;
		BarLayout.top = GameScreen.screenHeight;
		BarLayout.width = GameScreen.screenWidth;
		// The bar layout uses the full screen width, starts at the bottom edge and is compact
		// below 200 pixels of height.
		BarLayout.compact = GameScreen.screenHeight < 200;
	}

	/** ENCHANT: byte op; 0 opens the panel; 1 = short itemId, byte level, short stoneId, boolean result. */
	public static void onPacket(DataInputStream in) throws IOException {
		// Op 0 opens a fresh panel with state reset; chosen starts at 0 in the new instance.
		if (in.readByte() == 0) {
			state = 0;
			GameScreen.currentScene = new ItemSlot();
			return;
		}
		// The item is looked up among type-3 bag entries. Its level is written only when it is
		// found, but the level byte is read either way to keep the stream in step.
		targetItem = InventoryItem.find(3, in.readShort());
		byte level = in.readByte();
		if (targetItem != null) targetItem.level = level;
		int stoneId = in.readShort();
		// A negative stone id means no stone, and stoneSet follows whether the lookup found one.
		stone = stoneId < 0 ? null : InventoryItem.lookup(stoneId);
		stoneSet = stone != null;
		// On a result, "Xong!" shows until 800 ms from now, but only if the panel is the current
		// scene. Otherwise, a reply only ends the wait of state 1.
		if (in.readBoolean()) {
			state = 2;
			resumeState = 0;
			if (GameScreen.currentScene instanceof ItemSlot) ((ItemSlot) GameScreen.currentScene).stateTime = GameClock.now() + 800;
		} else if (state == 1) {
			state = 0;
		}
	}

	private static Menu equipment() {
		Menu list = new Menu();
		for (int i = 0; i < InventoryItem.inventory.size(); i++) {
			InventoryItem it = (InventoryItem) InventoryItem.inventory.get(i);
			if (it.type == 3) list.add(it);
		}
		return list;
	}

	public void update() {
		AutoMod.updateEnhanceButtons(this);
		// Ends the result display once its time is reached.
		if (state == 2 && GameClock.now() >= stateTime) state = resumeState;
	}

	private void command(int id) {
		if (id == 1) {
			AutoMod.showEnhanceStatus();
		} else if (id == 2) {
			if (targetItem == null) {
				GameScreen.showMessage("Chua dat do vao o cuong hoa!");
				return;
			}
			// State 1 waits for the server; onPacket clears it.
			state = 1;
			NetClient.getInstance().upgradeAction((byte) 2, (short) 0, (byte) AutoMod.enhanceCurrency);
		} else if (id == 3) {
			AutoMod.stopEnhance(null);
			targetItem = null;
			GameScreen.currentScene = GameState.instance();
		}
	}

	public void keyPressed(int keyCode) {
		// n is recounted from the bag on each key. The check chosen < n keeps fire from reading an
		// empty list.
		int n = equipment().size();
		if (keyCode == -1 && chosen > 0) chosen--;
		else if (keyCode == -2 && chosen < n - 1) chosen++;
		else if ((keyCode == -5 || keyCode == -6) && chosen < n)
			NetClient.getInstance().upgradeAction((byte) 3, (short) ((InventoryItem) equipment().get(chosen)).id, (byte) 3);
		else if (keyCode == -7) command(3);
	}

	public void pointerPressed(int x, int y) {
		for (int i = 0; i < buttons.size(); i++) {
			MenuEntry b = (MenuEntry) buttons.get(i);
			if (b.contains(x, y)) {
				b.activate();
				return;
			}
		}
		// Rows are 16 pixels tall from y 74, so y 106 gives row 2. The y >= 74 check is needed
		// because integer division rounds toward zero: y 60 would also give row 0.
		int row = (y - 74) / 16;
		if (y >= 74 && row < equipment().size()) {
			chosen = row;
			keyPressed(-5);
		}
	}

	public void render(Painter g) {
		int w = GameScreen.screenWidth;
		g.setColor(0x1E1810);
		g.fillRect(0, 0, w, GameScreen.screenHeight);
		MenuListener.drawText(g, "CUONG HOA", w / 2, 4, 2);
		Fonts.tiny.drawString(g, "Do: " + (targetItem == null ? "(trong)" : targetItem.name + " +" + targetItem.level), 6, 24, 0, false);
		Fonts.tiny.drawString(g, "Da: " + (stoneSet ? AutoMod.getEnhanceStoneName(stone.id) : "(trong)") + (state == 2 ? "  Xong!" : ""), 6, 40, 0, false);
		String counts = "";
		// Each stone name must be at least four characters long, or substring throws.
		for (int i = 0; i < materialSlots.length; i++) counts += AutoMod.getEnhanceStoneName(materialSlots[i]).substring(0, 4) + ":" + materialCounts[i] + " ";
		Fonts.tiny.drawString(g, counts, 6, 56, 0, false);
		Menu eq = equipment();
		// Rows stop 40 pixels above the bottom, where the buttons are.
		for (int i = 0; i < eq.size() && 74 + i * 16 < GameScreen.screenHeight - 40; i++) {
			InventoryItem it = (InventoryItem) eq.get(i);
			if (i == chosen) {
				g.setColor(0x5A4020);
				g.fillRect(4, 74 + i * 16, w - 8, 16);
			}
			Fonts.tiny.drawString(g, it.name + " +" + it.level, 8, 74 + i * 16, 0, false);
		}
		// The close button is re-placed every frame at the bottom right, taking the button's own
		// label.
		closeButton.place(w - MenuEntry.width / 2 - 2, GameScreen.screenHeight - 40, null, closeButton.label);
		for (int i = 0; i < buttons.size(); i++) {
			MenuEntry b = (MenuEntry) buttons.get(i);
			b.draw(g, b.x, b.y);
		}
	}
}
