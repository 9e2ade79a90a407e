/*
 * Runs the in-world view: updateScroll advances the world each tick, handleInput and the key and
 * pointer callbacks turn input into steps, targets, aims and packets, and renderPage draws the
 * result. Queued additions and removals in SpriteLists are applied to GameWorld.mobList before any
 * unit updates. The camera offset set at the end of updateScroll is what pointerPressed and
 * renderPage both use to convert between screen and world coordinates. Every field is static, so
 * this state is shared by all calls.
 */
package app.battle2;

/** The world view: the map with the own character, the units, the portals and the HUD. */
public final class WorldScreen extends Screen {
	/**
	 * World-to-screen offset, set at the end of each updateScroll so the own character sits at
	 * (Game.centerX, Game.centerY); taps add it and drawing subtracts it.
	 */
	public static int camX, camY;
	/**
	 * A lastTick of 0 means no tick has run yet, so the first elapsed time is 0 rather than the
	 * whole clock value; lastEvict limits how often cache eviction runs.
	 */
	private static long lastTick, lastEvict;
	/**
	 * Only one effect is tracked at a time: -1 means none, and each showEffect call replaces the
	 * previous one.
	 */
	private static int effectId = -1, effectTarget;
	private static long effectUntil;

	/** Shows the world view, closing what stands over it. */
	public void open() {
		Game.closeMenu();
		Game.currentScreen = this;
	}

	/** A skill effect on a unit (EFFECT): its image shows for 600 ms. */
	public static void showEffect(int id, int targetId) {
		// The image is preloaded so renderPage can fetch it; a call at 10000 ms keeps the effect
		// visible until 10600.
		EffectImageCache.preload((short) id, 0);
		effectId = id;
		effectTarget = targetId;
		effectUntil = Clock.now() + 600;
	}

	public void updateScroll() {
		// Both queues are drained before updateAll, so a unit queued this tick is updated at once
		// and a queued removal is flagged destroyed before the list update runs.
		while (SpriteLists.addQueue.size() > 0) {
			GameWorld.mobList.add(SpriteLists.addQueue.get(0));
			SpriteLists.addQueue.removeAt(0);
		}
		while (SpriteLists.removeQueue.size() > 0) {
			((GameObject) SpriteLists.removeQueue.get(0)).destroyed = true;
			SpriteLists.removeQueue.removeAt(0);
		}
		GameWorld.mobList.updateAll();
		if (GameWorld.target != null && GameWorld.target.destroyed) GameWorld.target = null;
		GameMap map = Game.currentMap;
		if (map != null) {
			map.portals.updateAll();
			for (int i = 0; i < map.tiles.size(); i++) ((TileAnimation) map.tiles.get(i)).advanceFrame();
		}
		long now = Clock.now();
		// Stale effect images are evicted at most once every 5000 ms, not on every tick.
		if (now - lastEvict > 5000) {
			lastEvict = now;
			EffectImageCache.evictStale();
		}
		// Milliseconds since the previous tick; ticks at 1000 and 1040 give 40.
		int elapsed = lastTick == 0 ? 0 : (int) (now - lastTick);
		lastTick = now;
		for (int i = 0; i < SkillBar.cooldowns.length; i++) {
			SkillCooldown c = SkillBar.cooldowns[i];
			// Cooldowns count down by the real elapsed time and clamp at 0, so remaining 30 with
			// elapsed 40 becomes 0, not -10.
			if (c != null && c.remaining > 0) c.remaining = Math.max(0, c.remaining - elapsed);
		}
		for (int i = 0; i < SkillBar.slots.length; i++) SkillBar.slots[i].tick(now);
		Hero me = GameWorld.player;
		if (me == null) return;
		// A missing or dead (state 4) target clears the character's targetId before its own update
		// runs.
		if (GameWorld.target == null || GameWorld.target.state == 4) me.targetId = -1;
		me.update();
		// With posX 300 and centerX 120, camX is 180, so the character is drawn at screen x 120.
		camX = me.posX - Game.centerX;
		camY = me.posY - Game.centerY;
	}

	public void handleInput() {
		Hero me = GameWorld.player;
		if (me == null || me.state == 4) return;
		// Left (index 3) beats right (4), and up (1) beats down (2), when both are held; each step
		// moves 3 units and resets cast mode.
		int dx = Game.keyDown[3] ? -1 : Game.keyDown[4] ? 1 : 0;
		int dy = Game.keyDown[1] ? -1 : Game.keyDown[2] ? 1 : 0;
		if (dx != 0 || dy != 0) {
			SkillBar.castMode = 0;
			me.stepTo(me.posX + dx * 3, me.posY + dy * 3, 3);
		}
		if (Game.keyPressed[5]) {
			// Only a missing or dead target is replaced with the nearest mob within 200; a live
			// target is kept and attacked.
			if (GameWorld.target == null || GameWorld.target.state == 4) GameWorld.target = HsoModMenu.findNearestMob(200);
			me.attack();
		}
	}

	/** '*' shows or hides the bag. */
	public void keyPressed(int keyCode) {
		// The assignment inside the condition flips the bag flag, so the inventory is sorted only
		// when the bag opens.
		if (keyCode == '*' && (MenuState.active = !MenuState.active)) HsoModMenu.sortInventory(InventoryItem.items);
	}

	/** A tap on a monster targets it, on a player opens its menu, on an NPC talks, on an item picks it up; elsewhere walks. */
	public void pointerPressed(int x, int y) {
		Hero me = GameWorld.player;
		if (me == null) return;
		// A tap at (10, 20) with the camera at (180, 90) lands on world (190, 110).
		int wx = x + camX, wy = y + camY;
		for (int i = 0; i < GameWorld.mobList.size(); i++) {
			MobEntity m = (MobEntity) GameWorld.mobList.get(i);
			// The hit box spans 12 units either side of the unit and runs from 24 above to 4 below
			// its position, so a unit at (100, 200) is hit by world (110, 190); the first match in
			// list order handles the tap.
			if (Math.abs(m.posX - wx) > 12 || wy < m.posY - 24 || wy > m.posY + 4) continue;
			if (m.kind == 1) GameWorld.target = m;
			else if (m.kind == 6) playerMenu(m);
			else if (m.kind == 2) PacketSender.instance().sendNpcCommand((byte) m.id);
			else PacketSender.instance().attack((short) m.id, m.kind);
			return;
		}
		// A tap on no unit becomes an aim point with cast mode 2 and 300 aim ticks.
		SkillBar.castMode = 2;
		SkillBar.aimX = wx;
		SkillBar.aimY = wy;
		SkillBar.aimTicks = 300;
	}

	/** The context menu on another player; the info of the player is asked for too. */
	private void playerMenu(MobEntity other) {
		// Every button shares one MenuItemAction that carries the player's name; the buttons
		// differ only in their id and arg pairs.
		EntityInfo.getOrRequest((short) other.id);
		MenuItemAction actions = new MenuItemAction(0, 0, other.name, other.name);
		Menu menu = new Menu(other.name);
		menu.add(new Button("Xem vật phẩm", 1, 0, actions));
		menu.add(new Button("Mời vào nhóm", 2, 1, actions));
		menu.add(new Button("Giao dịch", 3, 1, actions));
		menu.add(new Button("Cường hóa giúp", 4, 1, actions));
		menu.add(new Button("Hủy cường hóa", 4, 2, actions));
		menu.add(new Button("Khảm ngọc giúp", 5, 1, actions));
		Game.popups.show(menu, 2, other.name, false, null);
	}

	public void renderPage(Canvas g) {
		g.setColor(0x2E5A1E);
		g.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
		GameMap map = Game.currentMap;
		if (map != null) {
			g.setColor(0x6A5030);
			g.drawRect(-camX, -camY, map.width, map.height);
			// Only the tiles are drawn through the translation; it is undone before portals and
			// units are drawn.
			g.g.translate(-camX, -camY);
			for (int i = 0; i < map.tiles.size(); i++) ((TileAnimation) map.tiles.get(i)).draw(g);
			g.g.translate(camX, camY);
			map.portals.drawAll(g);
		}
		GameWorld.mobList.drawAll(g);
		Hero me = GameWorld.player;
		if (me == null) return;
		me.paint(g);
		// The own character is checked first and any other id goes through GameWorld.find; a null
		// result skips the effect.
		MobEntity on = effectTarget == me.id ? me : GameWorld.find(effectTarget);
		if (effectId >= 0 && Clock.now() < effectUntil && on != null) {
			EffectEntry fx = EffectImageCache.getImage((short) effectId, 0);
			if (fx.image != null) g.drawImage(fx.image, on.posX - camX, on.posY - camY - 10, 3);
		}
		int w = 70;
		g.setColor(0x401010);
		g.fillRect(4, 4, w, 6);
		g.setColor(0xE03030);
		// The multiply runs before the divide, so hp 35 of 70 fills 35 of 70 px; maxHp 0 gives an
		// empty bar instead of a division by zero.
		g.fillRect(4, 4, me.maxHp > 0 ? w * me.hp / me.maxHp : 0, 6);
		g.setColor(0x101040);
		g.fillRect(4, 12, w, 6);
		g.setColor(0x3060E0);
		g.fillRect(4, 12, me.maxMp > 0 ? w * me.mp / me.maxMp : 0, 6);
		if (map != null) TextRenderer.keyFont.drawText(g, map.name + " - khu " + (ZoneInfo.currentZone + 1), Game.screenWidth - 2, 18, 1, true);
		if (!MenuState.active) return;
		g.setColor(0x1E1810);
		g.fillRect(20, 30, Game.screenWidth - 40, Game.screenHeight - 60);
		// Rows are 14 px apart starting at y 34 and stop before screenHeight - 44; at height 320,
		// rows 0 to 17 fit, since 34 + 17*14 = 272 < 276.
		for (int i = 0; i < InventoryItem.items.size() && 34 + i * 14 < Game.screenHeight - 44; i++) {
			InventoryItem it = (InventoryItem) InventoryItem.items.get(i);
			TextRenderer.keyFont.drawText(g, it.name + (it.type == 3 ? " +" + it.tier : " x" + it.quantity), 24, 34 + i * 14, 0, false);
		}
	}
}
