/*
 * Runs the upgrade screen. onPacket handles the server's ENCHANT messages: op 0 opens a fresh
 * screen, any other op updates the slot item's tier and material and, on a result, sets
 * pendingState 2 so a done note shows until stateTime, 800 ms on. The "Cuong hoa" button sends the
 * upgrade and waits with pendingState 1, "Auto" toggles HsoModMenu's upgrade loop that
 * updateScroll ticks each frame, and "Dong" stops it and returns to the game. The bag list holds
 * only type-3 items.
 */
package app.battle2;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * The upgrade screen: an equipment item in the slot, an optional material, and the upgrade command.
 * Up/down choose an item of the bag and fire puts it in the slot.
 */
public final class UpgradeSlot extends Screen {
	public static InventoryItem target;
	public static MaterialItem material;
	public static boolean hasMaterial, busy;
	/** 0 = idle, 1 = waiting for the server, 2 = showing a result, after which resumeState follows. */
	public static int pendingState, resumeState;
	/**
	 * Material template ids; matCounts holds their counts at the same index.
	 */
	public static int[] matIds = { 4, 12, 13, 14 };
	public static int[] matCounts = new int[4];
	public int state, offsetY;
	public long stateTime;
	public Button button, leftButton, rightButton;
	public Menu buttons = new Menu();
	private int chosen;

	public UpgradeSlot() {
		// One handler routes all three buttons to command by id: 1 Auto, 2 upgrade, 3 close.
		Module handler = new Module() {
			public void onMenuAction(int id, int param) {
				command(id);
			}
		};
		button = new Button("Auto", 1, handler);
		leftButton = new Button("Cuong hoa", 2, handler);
		rightButton = new Button("Dong", 3, handler);
		// pointerPressed checks these buttons before the bag rows.
		buttons.add(leftButton);
		buttons.add(rightButton);
		// Puts the HUD bar at the bottom edge, full width, compact on screens under 200 px tall.
		HudBar.hudX = 0;
		HudBar.hudY = Game.screenHeight;
		HudBar.barWidth = Game.screenWidth;
		HudBar.compact = Game.screenHeight < 200;
	}

	/** ENCHANT: byte op; 0 opens the screen; 1 = short itemId, byte level, short materialId, boolean result. */
	public static void onPacket(DataInputStream in) throws IOException {
		if (in.readByte() == 0) {
			pendingState = 0;
			Game.currentScreen = new UpgradeSlot();
			return;
		}
		// Looked up in inventory type 3; when absent, target is null and the level is read but not
		// applied.
		target = InventoryItem.findItem(3, in.readShort());
		byte level = in.readByte();
		if (target != null) target.tier = level;
		int materialId = in.readShort();
		// A negative material id means no material.
		material = materialId < 0 ? null : InventoryItem.findTemplate(materialId);
		hasMaterial = material != null;
		if (in.readBoolean()) {
			pendingState = 2;
			resumeState = 0;
			// The done note lasts 800 ms, and stateTime is only set when this screen is current.
			if (Game.currentScreen instanceof UpgradeSlot) ((UpgradeSlot) Game.currentScreen).stateTime = Clock.now() + 800;
		} else if (pendingState == 1) {
			pendingState = 0;
		}
	}

	/**
	 * Rebuilt from the bag on every call, so keys, taps and paint see the current items.
	 */
	private static Menu equipment() {
		Menu list = new Menu();
		for (int i = 0; i < InventoryItem.items.size(); i++) {
			InventoryItem it = (InventoryItem) InventoryItem.items.get(i);
			if (it.type == 3) list.add(it);
		}
		return list;
	}

	public void updateScroll() {
		HsoModMenu.tickUpgradeItem(this);
		// Once the note time passes, pendingState takes resumeState, which onPacket sets to 0.
		if (pendingState == 2 && Clock.now() >= stateTime) pendingState = resumeState;
	}

	private void command(int id) {
		if (id == 1) {
			HsoModMenu.toggleUpgrade();
		} else if (id == 2) {
			if (target == null) {
				Game.showMessage("Chua dat do vao o cuong hoa!");
				return;
			}
			// Action 2 carries id 0 and the currency type; the slot item itself is not in the
			// request.
			pendingState = 1;
			PacketSender.instance().sendUpgrade((byte) 2, (short) 0, (byte) HsoModMenu.currencyType);
		} else if (id == 3) {
			HsoModMenu.stopUpgrade(null);
			target = null;
			Game.gameScreen.open();
		}
	}

	public void keyPressed(int keyCode) {
		int n = equipment().size();
		// Fire puts the chosen item in the slot with action 3; -7 closes as the "Dong" button
		// does. n is recounted each key, so the chosen < n check covers a bag that shrank.
		if (keyCode == -1 && chosen > 0) chosen--;
		else if (keyCode == -2 && chosen < n - 1) chosen++;
		else if ((keyCode == -5 || keyCode == -6) && chosen < n)
			PacketSender.instance().sendUpgrade((byte) 3, (short) ((InventoryItem) equipment().get(chosen)).id, (byte) 3);
		else if (keyCode == -7) command(3);
	}

	public void pointerPressed(int x, int y) {
		for (int i = 0; i < buttons.size(); i++) {
			Button b = (Button) buttons.get(i);
			if (b.contains(x, y)) {
				b.press();
				return;
			}
		}
		// Bag rows are 16 px from y 74, as renderPage draws them; e.g. y 106 picks row 2 and acts
		// as key -5.
		int row = (y - 74) / 16;
		if (y >= 74 && row < equipment().size()) {
			chosen = row;
			keyPressed(-5);
		}
	}

	public void renderPage(Canvas g) {
		int w = Game.screenWidth;
		g.setColor(0x1E1810);
		g.fillRect(0, 0, w, Game.screenHeight);
		Module.drawText(g, "CUONG HOA", w / 2, 4, 2);
		TextRenderer.keyFont.drawText(g, "Do: " + (target == null ? "(trong)" : target.name + " +" + target.tier), 6, 24, 0, false);
		TextRenderer.keyFont.drawText(g, "Da: " + (hasMaterial ? HsoModMenu.getUpgradeMatName(material.id) : "(trong)") + (pendingState == 2 ? "  Xong!" : ""), 6, 40, 0, false);
		String counts = "";
		// Each material shows its first four name characters and its count.
		for (int i = 0; i < matIds.length; i++) counts += HsoModMenu.getUpgradeMatName(matIds[i]).substring(0, 4) + ":" + matCounts[i] + " ";
		TextRenderer.keyFont.drawText(g, counts, 6, 56, 0, false);
		Menu eq = equipment();
		// Rows stop 40 px above the bottom, where the buttons are drawn.
		for (int i = 0; i < eq.size() && 74 + i * 16 < Game.screenHeight - 40; i++) {
			InventoryItem it = (InventoryItem) eq.get(i);
			if (i == chosen) {
				g.setColor(0x5A4020);
				g.fillRect(4, 74 + i * 16, w - 8, 16);
			}
			TextRenderer.keyFont.drawText(g, it.name + " +" + it.tier, 8, 74 + i * 16, 0, false);
		}
		rightButton.draw(w - Button.width / 2 - 2, Game.screenHeight - 40, null, rightButton.text);
		for (int i = 0; i < buttons.size(); i++) {
			Button b = (Button) buttons.get(i);
			b.paint(g, b.x, b.y);
		}
	}
}
