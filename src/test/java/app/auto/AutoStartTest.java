package app.auto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.Emu;
import app.com.silverknight.TemMidlet;

import org.junit.Test;
import org.microemu.DisplayAccess;

public class AutoStartTest {
    @Test
    public void logsInEntersTheMapAndOpensTheModMenu() throws Exception {
        Emu.startServer();
        Emu.start("app.com.silverknight.TemMidlet");
        Emu.waitFor("the login screen", 5000, new Emu.Check() {
            public boolean ok() {
                return TemMidlet.instance != null && ChatScreen.currentScreen instanceof LoginScreen;
            }
        });
        final DisplayAccess d = Emu.display(TemMidlet.instance);

        Emu.key(d, -5);
        assertTrue(ChatScreen.currentScreen instanceof LoginScreen);

        Emu.type(d, "hiepsi");
        Emu.key(d, -2);
        Emu.type(d, "matkhau");
        Emu.key(d, -5);
        Emu.waitFor("the character list", 5000, new Emu.Check() {
            public boolean ok() {
                return ChatScreen.currentScreen == CharSelectScreen.instance;
            }
        });
        assertEquals("hiepsi", ((Player) CharSelectScreen.characters.get(0)).name);

        Emu.key(d, -5);
        Emu.waitFor("the map with its monsters", 5000, new Emu.Check() {
            public boolean ok() {
                return ChatScreen.currentScreen == GameScreen.getInstance() && AutoMod.findNearestMonster(10000) != null;
            }
        });

        Emu.tap(d, 20, 110);
        assertTrue(ChatScreen.menuHost.visible);
        assertEquals("MOD HSO - TOOLKIT", ChatScreen.menuHost.title);
        assertTrue(((MenuItem) ChatScreen.menuHost.items.get(1)).text.startsWith("Tu Dong Danh"));

        Emu.key(d, -2);
        Emu.key(d, -5);
        assertTrue(AutoMod.autoAttack);
    }
}
