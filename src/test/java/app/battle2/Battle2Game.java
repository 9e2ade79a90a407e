package app.battle2;

import app.Emu;
import app.battle2.com.silverknight.TemMidlet;

import org.microemu.DisplayAccess;

/** Starts the stand-in and battle2, logs in and enters the map; then drives the game. */
public final class Battle2Game {
    public static DisplayAccess d;

    public static DisplayAccess start(String user, String... serverSetting) throws Exception {
        Emu.startServer(serverSetting);
        Emu.start("app.battle2.com.silverknight.TemMidlet");
        Emu.waitFor("the login screen", 8000, new Emu.Check() {
            public boolean ok() {
                return TemMidlet.instance != null && Game.currentScreen instanceof LoginScreen;
            }
        });
        d = Emu.display(TemMidlet.instance);
        Emu.login(d, user, "matkhau");
        Emu.waitFor("the character list", 8000, new Emu.Check() {
            public boolean ok() {
                return Game.currentScreen == PlayerEntity.instance;
            }
        });
        Emu.key(d, -5);
        skipIntro();
        inGame();
        return d;
    }

    /** A new character first sees the intro; fire skips it. */
    public static void skipIntro() throws Exception {
        Emu.waitFor("the intro", 8000, new Emu.Check() {
            public boolean ok() {
                return Game.currentScreen instanceof StoryPageView;
            }
        });
        Emu.key(d, -5);
    }

    public static void inGame() throws Exception {
        Emu.waitFor("the map with its monsters", 8000, new Emu.Check() {
            public boolean ok() {
                return Game.currentScreen == Game.gameScreen && HsoModMenu.findNearestMob(10000) != null;
            }
        });
    }

    public static void openModMenu() throws Exception {
        closeMenu();
        Emu.tap(d, 20, 110);
    }

    public static void openUtilityMenu() throws Exception {
        closeMenu();
        Emu.tap(d, 20, 80);
    }

    /** Closes a shown menu and any screen over the map. */
    public static void closeMenu() throws Exception {
        if (Game.popups.visible) Emu.key(d, -7);
        if (Game.currentScreen instanceof UpgradeSlot) Emu.key(d, -7);
    }

    /** Chooses the entry of the shown menu whose id (and arg, unless -1) match, with the keys. */
    public static void choose(int id, int arg) throws Exception {
        if (!Game.popups.visible) throw new AssertionError("no menu shown for " + id);
        Menu items = Game.popups.items;
        for (int i = 0; i < items.size(); i++) {
            Button m = (Button) items.get(i);
            if (m.id != id || (arg != -1 && m.data != arg)) continue;
            for (int k = Game.popups.selected; k < i; k++) Emu.key(d, -2);
            Emu.key(d, -5);
            return;
        }
        throw new AssertionError("no entry " + id + "/" + arg + " in " + Game.popups.title);
    }

    /** Chooses the entry of the shown menu whose text starts with prefix. */
    public static void choose(String prefix) throws Exception {
        if (!Game.popups.visible) throw new AssertionError("no menu shown for " + prefix);
        Menu items = Game.popups.items;
        for (int i = 0; i < items.size(); i++) {
            if (!((Button) items.get(i)).text.startsWith(prefix)) continue;
            for (int k = Game.popups.selected; k < i; k++) Emu.key(d, -2);
            Emu.key(d, -5);
            return;
        }
        throw new AssertionError("no entry " + prefix + " in " + Game.popups.title);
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
            Hero p = GameWorld.player;
            int key = p.posX < x - 4 ? -4 : p.posX > x + 4 ? -3 : p.posY < y - 4 ? -2 : p.posY > y + 4 ? -1 : 0;
            if (key == 0) return;
            d.keyPressed(key);
            Thread.sleep(30);
            d.keyReleased(key);
        }
        throw new AssertionError("the player did not reach " + x + "," + y);
    }

}
