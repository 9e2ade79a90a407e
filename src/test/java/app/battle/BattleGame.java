package app.battle;

import app.Emu;
import app.battle.com.silverknight.TemMidlet;

import org.microemu.DisplayAccess;

/** Starts the stand-in and battle, logs in and enters the map; then drives the game. */
public final class BattleGame {
	public static DisplayAccess d;

	public static DisplayAccess start(String user, String... serverSetting) throws Exception {
		Emu.startServer(serverSetting);
		Emu.start("app.battle.com.silverknight.TemMidlet");
		Emu.waitFor("the login scene", 8000, new Emu.Check() {
			public boolean ok() {
				return TemMidlet.instance != null && GameScreen.currentScene instanceof LoginScene;
			}
		});
		d = Emu.display(TemMidlet.instance);
		Emu.login(d, user, "matkhau");
		Emu.waitFor("the character list", 8000, new Emu.Check() {
			public boolean ok() {
				return GameScreen.currentScene == CharSelectScene.instance;
			}
		});
		Emu.key(d, -5);
		inGame();
		return d;
	}

	public static void inGame() throws Exception {
		Emu.waitFor("the map with its monsters", 8000, new Emu.Check() {
			public boolean ok() {
				return GameScreen.currentScene == GameState.instance() && AutoMod.findNearestMonster(10000) != null;
			}
		});
	}

	/** Closes a shown menu or message and any scene over the map. */
	public static void closeMenu() throws Exception {
		if (GameScreen.popupMenu.visible) Emu.key(d, -7);
		if (GameScreen.currentScene instanceof ItemSlot || GameScreen.currentScene instanceof ListScreen) Emu.key(d, -7);
	}

	public static void openModMenu() throws Exception {
		closeMenu();
		Emu.tap(d, 20, 110);
	}

	public static void openUtilityMenu() throws Exception {
		closeMenu();
		Emu.tap(d, 20, 80);
	}

	/** Chooses the entry of the shown menu whose id (and param, unless -1) match, with the keys. */
	public static void choose(int id, int param) throws Exception {
		if (!GameScreen.popupMenu.visible) throw new AssertionError("no menu shown for " + id);
		Menu items = GameScreen.popupMenu.items;
		for (int i = 0; i < items.size(); i++) {
			MenuEntry m = (MenuEntry) items.get(i);
			if (m.id != id || (param != -1 && m.param != param)) continue;
			for (int k = GameScreen.popupMenu.selected; k < i; k++) Emu.key(d, -2);
			Emu.key(d, -5);
			return;
		}
		throw new AssertionError("no entry " + id + "/" + param + " in " + GameScreen.popupMenu.title);
	}

	/** Chooses the entry of the shown menu whose label starts with prefix. */
	public static void choose(String prefix) throws Exception {
		if (!GameScreen.popupMenu.visible) throw new AssertionError("no menu shown for " + prefix);
		Menu items = GameScreen.popupMenu.items;
		for (int i = 0; i < items.size(); i++) {
			if (!((MenuEntry) items.get(i)).label.startsWith(prefix)) continue;
			for (int k = GameScreen.popupMenu.selected; k < i; k++) Emu.key(d, -2);
			Emu.key(d, -5);
			return;
		}
		throw new AssertionError("no entry " + prefix + " in " + GameScreen.popupMenu.title);
	}

	/** Opens the mod menu and chooses an entry of it. */
	public static void mod(int id) throws Exception {
		openModMenu();
		choose(id, -1);
	}

	/** Walks with the direction keys until the player stands near (x, y). */
	public static void walkTo(int x, int y) throws Exception {
		closeMenu();
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			Hero p = GameState.player;
			int key = p.x < x - 4 ? -4 : p.x > x + 4 ? -3 : p.y < y - 4 ? -2 : p.y > y + 4 ? -1 : 0;
			if (key == 0) return;
			d.keyPressed(key);
			Thread.sleep(30);
			d.keyReleased(key);
		}
		throw new AssertionError("the player did not reach " + x + "," + y);
	}
}
