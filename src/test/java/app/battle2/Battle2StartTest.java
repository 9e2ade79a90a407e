/*
 * Takes one fresh game from launch to the mod menu. The MIDlet must reach the login screen, and
 * key -5 there must not leave it. After login, the character list must show the account as its
 * first entry. The intro story must scroll on its own, and tapping its soft button must move
 * GameWorld mode from 0 to 1. The test server must then log the account's creation and its chosen
 * character, and entry 2 of the mod menu must turn auto attack on. The display is also handed to
 * Battle2Game for its helpers.
 */
package app.battle2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.Emu;
import app.battle2.com.silverknight.TemMidlet;

import org.junit.Test;
import org.microemu.DisplayAccess;

public class Battle2StartTest {
    @Test
    public void logsInEntersTheMapAndOpensTheModMenu() throws Exception {
        Emu.startServer();
        Emu.start("app.battle2.com.silverknight.TemMidlet");
        Emu.waitFor("the login screen", 8000, new Emu.Check() {
            public boolean ok() {
                return TemMidlet.instance != null && Game.currentScreen instanceof LoginScreen;
            }
        });
        DisplayAccess d = Emu.display(TemMidlet.instance);
        Battle2Game.d = d;

        Emu.key(d, -5);
        // Key -5 with no credentials entered must leave the login screen showing.
        assertTrue(Game.currentScreen instanceof LoginScreen);

        Emu.login(d, "phapsu2", "matkhau");
        Emu.waitFor("the character list", 8000, new Emu.Check() {
            public boolean ok() {
                return Game.currentScreen == PlayerEntity.instance;
            }
        });
        assertEquals("phapsu2", ((Hero) PlayerEntity.characterList.get(0)).name);
        Emu.key(d, -5);
        Emu.waitFor("the intro", 8000, new Emu.Check() {
            public boolean ok() {
                return Game.currentScreen instanceof StoryPageView;
            }
        });
        StoryPageView intro = (StoryPageView) Game.currentScreen;
        // scrollOffset is private, so it is read by reflection. It must grow within 300 ms with no
        // input.
        java.lang.reflect.Field scroll = StoryPageView.class.getDeclaredField("scrollOffset");
        scroll.setAccessible(true);
        int at = scroll.getInt(intro);
        Thread.sleep(300);
        assertTrue(scroll.getInt(intro) > at);
        assertEquals(0, GameWorld.current.mode);
        Emu.tap(d, intro.softButton.x, intro.softButton.y);
        Battle2Game.inGame();
        assertEquals(1, GameWorld.current.mode);
        Emu.waitForServer("[phapsu2] account made at its first login");
        Emu.waitForServer("[phapsu2] chose character");

        Battle2Game.openModMenu();
        assertTrue(Game.popups.visible);
        assertEquals("MOD HSO - DEMO", Game.popups.title);
        // Entry 2 of the mod menu must switch autoAttack on.
        Battle2Game.choose(2, -1);
        assertTrue(HsoModMenu.autoAttack);
    }
}
