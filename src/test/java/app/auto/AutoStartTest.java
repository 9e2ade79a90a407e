package app.auto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.Emu;
import app.com.silverknight.TemMidlet;

import org.junit.Test;
import org.microemu.DisplayAccess;

/**
 * Walks a fresh game from the login screen to the map and the mod menu. An empty login submit must
 * leave the login screen in place, and the account's login must list its character. The intro page
 * must scroll by itself and lead to game state 1 when its action is tapped, and the mod menu's
 * entry 2 must switch auto attack on.
 */
public class AutoStartTest {
    @Test
    public void logsInEntersTheMapAndOpensTheModMenu() throws Exception {
        Emu.startServer();
        Emu.start("app.com.silverknight.TemMidlet");
        Emu.waitFor("the login screen", 8000, new Emu.Check() {
            public boolean ok() {
                return TemMidlet.instance != null && ChatScreen.currentScreen instanceof LoginScreen;
            }
        });
        DisplayAccess d = Emu.display(TemMidlet.instance);
        AutoGame.d = d;

        Emu.key(d, -5);
        assertTrue(ChatScreen.currentScreen instanceof LoginScreen);

        Emu.login(d, "hiepsi", "matkhau");
        Emu.waitFor("the character list", 8000, new Emu.Check() {
            public boolean ok() {
                return ChatScreen.currentScreen == CharSelectScreen.instance;
            }
        });
        assertEquals("hiepsi", ((Player) CharSelectScreen.characters.get(0)).name);
        Emu.key(d, -5);
        Emu.waitFor("the intro", 8000, new Emu.Check() {
            public boolean ok() {
                return ChatScreen.currentScreen instanceof PageDialog;
            }
        });
        PageDialog intro = (PageDialog) ChatScreen.currentScreen;
        // scrollOffset is private, so it is read reflectively; a rise after 300 ms shows that the
        // page scrolls without input.
        java.lang.reflect.Field scroll = PageDialog.class.getDeclaredField("scrollOffset");
        scroll.setAccessible(true);
        int at = scroll.getInt(intro);
        Thread.sleep(300);
        assertTrue(scroll.getInt(intro) > at);
        assertEquals(0, Game.instance.state);
        Emu.tap(d, intro.actionItem.x, intro.actionItem.y);
        AutoGame.inGame();
        assertEquals(1, Game.instance.state);
        // The server log must show both the account being created and the character being chosen.
        Emu.waitForServer("[hiepsi] account made at its first login");
        Emu.waitForServer("[hiepsi] chose character");

        AutoGame.openModMenu();
        assertTrue(ChatScreen.menuHost.visible);
        assertEquals("MOD HSO - TOOLKIT", ChatScreen.menuHost.title);
        AutoGame.choose(2, -1);
        assertTrue(AutoMod.autoAttack);
    }
}
