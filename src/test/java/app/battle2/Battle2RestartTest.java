/*
 * Checks that settings survive a restart by running the whole MIDlet twice over the same temporary
 * folder. The first run logs in, turns auto combat on with a tap, and puts skill 0 into slot 9
 * with the keys. It then turns the zone-two job on through menu entries 15, 3 and 1, and waits for
 * the test server to log the zone entry. The second run is a fresh start on that folder. It must
 * show auto combat on before login, slot 9 still 0 in the world, the zone-two job enabled, and
 * another zone decline logged. Because every run has its own class loader, state is read by name
 * through Emu.field.
 */
package app.battle2;

import static org.junit.Assert.assertEquals;

import app.Emu;

import java.io.File;

import javax.microedition.midlet.MIDlet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.microemu.DisplayAccess;

/** Settings that must come back when the program starts again: each run is a new class loader over file record stores. */
public class Battle2RestartTest {
    @Rule
    public TemporaryFolder home = new TemporaryFolder();

    /**
     * Polls for up to 10 s until Game.currentScreen in this MIDlet's loader is non-null and its
     * simple class name equals name.
     */
    static void waitForScreen(final MIDlet m, final String name) throws Exception {
        Emu.waitFor("the " + name, 10000, new Emu.Check() {
            public boolean ok() throws Exception {
                Object screen = Emu.field(m, "app.battle2.Game", "currentScreen");
                return screen != null && screen.getClass().getSimpleName().equals(name);
            }
        });
    }

    /**
     * Starts a fresh MIDlet over dir and presses key -5 through the character and story screens
     * into the world. Each key waits for the screen before it, so no key reaches the wrong screen.
     */
    static MIDlet enterGame(File dir, String user) throws Exception {
        MIDlet m = Emu.startFresh("app.battle2.com.silverknight.TemMidlet", dir);
        DisplayAccess d = Emu.display(m);
        waitForScreen(m, "LoginScreen");
        Emu.login(d, user, "matkhau");
        waitForScreen(m, "PlayerEntity");
        Emu.key(d, -5);
        waitForScreen(m, "StoryPageView");
        Emu.key(d, -5);
        waitForScreen(m, "WorldScreen");
        return m;
    }

    /** Chooses the entry with this id in the menu the MIDlet shows, with the keys. */
    static void choose(MIDlet m, int id) throws Exception {
        Object host = Emu.field(m, "app.battle2.Game", "popups");
        // The popup host's public items field holds a list object, and that list's private items
        // Vector is opened by reflection.
        Object list = host.getClass().getField("items").get(host);
        java.lang.reflect.Field f = list.getClass().getDeclaredField("items");
        f.setAccessible(true);
        java.util.Vector items = (java.util.Vector) f.get(list);
        for (int i = 0; i < items.size(); i++) {
            Object item = items.elementAt(i);
            if (item.getClass().getField("id").getInt(item) != id) continue;
            // Sends key -2 once for each step from the host's selected index up to i, then key -5.
            // When the selection is already at or past i, no -2 is sent.
            for (int k = host.getClass().getField("selected").getInt(host); k < i; k++) Emu.key(Emu.display(m), -2);
            Emu.key(Emu.display(m), -5);
            return;
        }
        // Reached only when no entry in the Vector has this id.
        throw new AssertionError("no entry " + id);
    }

    @Test
    public void settingsSkillBarAndZoneQuotaComeBackAfterARestart() throws Exception {
        Emu.startServer();
        MIDlet first = enterGame(home.getRoot(), "dauthu2");
        assertEquals(Boolean.FALSE, Emu.field(first, "app.battle2.HsoModMenu", "autoCombat"));
        // The tap at 20,55 must flip autoCombat from false to true.
        Emu.tap(Emu.display(first), 20, 55);
        assertEquals(Boolean.TRUE, Emu.field(first, "app.battle2.HsoModMenu", "autoCombat"));
        DisplayAccess d = Emu.display(first);
        // The tap, nine presses of key -2 and two of -5 must leave skillSlots[9] at 0.
        Emu.tap(d, 128, 200);
        for (int i = 0; i < 9; i++) Emu.key(d, -2);
        Emu.key(d, -5);
        Emu.key(d, -5);
        assertEquals(0, ((int[]) Emu.field(first, "app.battle2.SkillBar2", "skillSlots"))[9]);
        Emu.key(d, -7);
        Emu.tap(d, 20, 110);
        choose(first, 15);
        choose(first, 3);
        choose(first, 1);
        Emu.key(d, -7);
        // Declines are counted only after the entry is logged, so the second run must add at least
        // one decline past this count.
        Emu.waitForServer("[dauthu2] enters zone 2");
        int declines = Emu.count("[dauthu2] declines zone 2");

        // Same folder, new class loader: only what the first run wrote to its record stores can
        // carry over.
        final MIDlet second = Emu.startFresh("app.battle2.com.silverknight.TemMidlet", home.getRoot());
        // autoCombat is awaited before any login, so it must come from the stored settings alone.
        Emu.waitFor("the saved settings", 10000, new Emu.Check() {
            public boolean ok() throws Exception {
                return Boolean.TRUE.equals(Emu.field(second, "app.battle2.HsoModMenu", "autoCombat"));
            }
        });
        DisplayAccess d2 = Emu.display(second);
        waitForScreen(second, "LoginScreen");
        Emu.login(d2, "dauthu2", "matkhau");
        waitForScreen(second, "PlayerEntity");
        Emu.key(d2, -5);
        waitForScreen(second, "WorldScreen");
        // Polls the slot for up to 5 s after the world screen appears.
        Emu.waitFor("the skill bar of the character", 5000, new Emu.Check() {
            public boolean ok() throws Exception {
                return ((int[]) Emu.field(second, "app.battle2.SkillBar2", "skillSlots"))[9] == 0;
            }
        });
        assertEquals(Boolean.TRUE, Emu.field(second, "app.battle2.ZoneTwoManager", "enabled"));
        Emu.waitForMore("[dauthu2] declines zone 2", declines);
    }
}
