/*
 * Runs the map scene and keeps the map's shared state in statics: the player, the target, the unit
 * list, the map size and the camera. update counts cooldowns down, updates the units and the
 * player, then centres the camera on the player. handleInput and pointerPressed turn keys and taps
 * into steps, attacks, the menu or a walk target in GameData. render draws the map edge, the
 * units, the player and the HUD at the camera offsets from the last update, plus a bag overlay
 * while Modes.active is on. Units update and render even while player is null.
 */
package app.battle;

/** The map with the own character, the units around it and the HUD. */
public final class GameState extends Scene {
	private static final GameState instance = new GameState();
	public static Hero player;
	public static Monster target;
	/**
	 * Every element is cast to Monster by find, update, pointerPressed and render, so only Monster
	 * objects (or subclasses) may be added.
	 */
	public static Menu units = new Menu();
	public static int mapId, mapWidth, mapHeight, zone, camX, camY;
	public static String mapName;
	/** The own character's look: one item code per part of PartCatalog.partNames. */
	public static ItemCode[] parts = new ItemCode[0];
	/**
	 * Time of the previous update; 0 means there has been none, so the first update counts no
	 * elapsed time.
	 */
	private static long lastTick;

	public static GameState instance() {
		return instance;
	}

	/**
	 * Linear search over units: the first unit with the id wins, and null is returned when none
	 * matches.
	 */
	public static Monster find(int id) {
		for (int i = 0; i < units.size(); i++) {
			Monster m = (Monster) units.get(i);
			if (m.id == id) return m;
		}
		return null;
	}

	/** The game's own menu (left soft key). */
	public void openMenu() {
		Menu menu = new Menu("MENU");
		menu.add(new MenuEntry("Hành trang", 1, handler));
		// SkillHotkeys adds its own entries between the bag entry and the mod entry.
		SkillHotkeys.appendMenuItems(menu);
		menu.add(new MenuEntry("Menu Mod", 2, handler));
		menu.add(new MenuEntry("Đóng", 3, handler));
		GameScreen.popupMenu.open(menu, 2, "MENU", false, null);
	}

	private final MenuListener handler = new MenuListener() {
		public void onMenuAction(int id, int param) {
			// The assignment inside the condition flips Modes.active on every id 1, but sorts the
			// bag only when it turns on; id 3 has no branch and does nothing here.
			if (id == 1 && (Modes.active = !Modes.active)) AutoMod.sortInventory(InventoryItem.inventory);
			else if (id == 2) AutoMod.showMainMenu();
		}
	};

	public void update() {
		long now = GameClock.now();
		// For example, ticks at 1000 and 1033 ms give 33.
		int elapsed = lastTick == 0 ? 0 : (int) (now - lastTick);
		lastTick = now;
		for (int i = 0; i < GameData.cooldowns.length; i++) {
			Cooldown c = GameData.cooldowns[i];
			// Null slots and finished cooldowns are skipped, and the clamp keeps remaining from
			// going below 0.
			if (c != null && c.remaining > 0) c.remaining = Math.max(0, c.remaining - elapsed);
		}
		for (int i = 0; i < GameData.potionCooldowns.length; i++) {
			Cooldown c = GameData.potionCooldowns[i];
			// Potion cooldowns are recomputed from their start time rather than counted down;
			// duration 5000 started 1200 ms ago gives 3800. Every entry must be non-null.
			c.remaining = (int) Math.max(0, c.duration - (now - c.startTime));
		}
		for (int i = 0; i < units.size(); i++) ((Monster) units.get(i)).update();
		if (player == null) return;
		player.update();
		// Puts the player at the screen centre; with x 400 and width 240, camX is 280.
		camX = player.x - GameScreen.screenWidth / 2;
		camY = player.y - GameScreen.screenHeight / 2;
	}

	public void handleInput() {
		if (player == null || player.state == 4) return;
		// When both keyHeld[3] and keyHeld[4] are held, keyHeld[3] wins; the same goes for
		// keyHeld[1] over keyHeld[2].
		int dx = GameScreen.keyHeld[3] ? -1 : GameScreen.keyHeld[4] ? 1 : 0;
		int dy = GameScreen.keyHeld[1] ? -1 : GameScreen.keyHeld[2] ? 1 : 0;
		if (dx != 0 || dy != 0) {
			// A manual step cancels a tap walk. Diagonally the target is offset by (3, 3), about 4
			// away, so stepTo moves 3*3/4 = 2 on each axis.
			GameData.moveMode = 0;
			player.stepTo(player.x + dx * 3, player.y + dy * 3, 3);
		}
		if (GameScreen.keyPressed[5]) {
			// A new target is chosen only when there is none or it is in state 4. attack then
			// steps toward it or casts at it.
			if (target == null || target.state == 4) target = AutoMod.findNearestMonster(200);
			player.attack();
		}
		if (GameScreen.keyPressed[6]) openMenu();
	}

	/** A tap on a monster targets it, on an item picks it up, on an NPC talks to it; elsewhere walks there. */
	public void pointerPressed(int px, int py) {
		if (player == null) return;
		int wx = px + camX, wy = py + camY;
		for (int i = 0; i < units.size(); i++) {
			Monster m = (Monster) units.get(i);
			// Hit box is 12 pixels either side of the unit and from 24 above to 4 below its y. The
			// first unit in list order wins, and a hit on actorType 6 uses up the tap without
			// doing anything.
			if (Math.abs(m.x - wx) > 12 || wy < m.y - 24 || wy > m.y + 4) continue;
			if (m.actorType == 1) target = m;
			else if (m.actorType == 2) NetClient.getInstance().talkToNpc((byte) m.id);
			else if (m.actorType != 6) NetClient.getInstance().pickItem((short) m.id, m.actorType);
			return;
		}
		// No unit was hit, so a walk begins. Hero.update steps toward the point and counts
		// moveTimer down once per update.
		GameData.moveMode = 2;
		GameData.moveTargetX = wx;
		GameData.moveTargetY = wy;
		GameData.moveTimer = 300;
	}

	public void render(Painter g) {
		g.setColor(0x2E5A1E);
		g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
		g.setColor(0x6A5030);
		g.drawRect(-camX, -camY, mapWidth, mapHeight);
		for (int i = 0; i < units.size(); i++) ((Monster) units.get(i)).render(g);
		if (player == null) return;
		player.render(g);
		for (int i = 0; i < parts.length; i++) {
			// One 2x2 dot per look part above the head, its colour shifted by the part's category.
			g.setColor(0x404040 + parts[i].category * 0x010203);
			g.fillRect(player.x - camX - 6 + i * 2, player.y - camY - 24, 2, 2);
		}
		int w = 70;
		g.setColor(0x401010);
		g.fillRect(4, 4, w, 6);
		g.setColor(0xE03030);
		// Bar width follows hp: 30 of 120 with w 70 gives 17. With maxHp 0 the bar is empty, which
		// avoids dividing by zero.
		g.fillRect(4, 4, player.maxHp > 0 ? w * player.hp / player.maxHp : 0, 6);
		g.setColor(0x101040);
		g.fillRect(4, 12, w, 6);
		g.setColor(0x3060E0);
		g.fillRect(4, 12, player.maxMp > 0 ? w * player.mp / player.maxMp : 0, 6);
		// zone is 0-based, so zone 0 shows as "khu 1".
		Fonts.tiny.drawString(g, mapName + " - khu " + (zone + 1), GameScreen.screenWidth - 2, 18, 1, true);
		if (!Modes.active) return;
		g.setColor(0x1E1810);
		g.fillRect(20, 30, GameScreen.screenWidth - 40, GameScreen.screenHeight - 60);
		int y = 34;
		// Part lines stop at the shorter of the two arrays. Bag lines continue below them until 44
		// pixels above the bottom; type 3 shows +level, others show xquantity.
		for (int i = 0; i < parts.length && i < PartCatalog.partNames.length; i++, y += 14)
			Fonts.tiny.drawString(g, PartCatalog.partNames[i] + ": " + parts[i].category + "/" + parts[i].index + " cap " + parts[i].level, 24, y, 0, false);
		for (int i = 0; i < InventoryItem.inventory.size() && y < GameScreen.screenHeight - 44; i++, y += 14) {
			InventoryItem it = (InventoryItem) InventoryItem.inventory.get(i);
			Fonts.tiny.drawString(g, it.name + (it.type == 3 ? " +" + it.level : " x" + it.quantity), 24, y, 0, false);
		}
	}
}
