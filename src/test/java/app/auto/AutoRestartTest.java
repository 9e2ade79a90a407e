package app.auto;

import static org.junit.Assert.assertEquals;

import app.Emu;

import java.io.File;

import javax.microedition.midlet.MIDlet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.microemu.DisplayAccess;

/** Settings that must come back when the program starts again: each run is a new class loader over file record stores. */
public class AutoRestartTest {
    @Rule
    public TemporaryFolder home = new TemporaryFolder();

    static void waitForScreen(final MIDlet m, final String name) throws Exception {
        Emu.waitFor("the " + name, 10000, new Emu.Check() {
            public boolean ok() throws Exception {
                Object screen = Emu.field(m, "app.auto.ChatScreen", "currentScreen");
                return screen != null && screen.getClass().getSimpleName().equals(name);
            }
        });
    }

    static MIDlet enterGame(File dir, String user) throws Exception {
        MIDlet m = Emu.startFresh("app.com.silverknight.TemMidlet", dir);
        DisplayAccess d = Emu.display(m);
        waitForScreen(m, "LoginScreen");
        Emu.login(d, user, "matkhau");
        waitForScreen(m, "CharSelectScreen");
        Emu.key(d, -5);
        waitForScreen(m, "GameScreen");
        return m;
    }

    @Test
    public void settingsAndTheSkillBarComeBackAfterARestart() throws Exception {
        Emu.startServer();
        MIDlet first = enterGame(home.getRoot(), "phapsu");
        assertEquals(Boolean.FALSE, Emu.field(first, "app.auto.AutoMod", "autoMaster"));
        Emu.tap(Emu.display(first), 20, 55);
        assertEquals(Boolean.TRUE, Emu.field(first, "app.auto.AutoMod", "autoMaster"));
        DisplayAccess d = Emu.display(first);
        Emu.tap(d, 128, 200);
        for (int i = 0; i < 9; i++) Emu.key(d, -2);
        Emu.key(d, -5);
        Emu.key(d, -5);
        assertEquals(0, ((int[]) Emu.field(first, "app.auto.SkillBar", "slots"))[9]);

        final MIDlet second = Emu.startFresh("app.com.silverknight.TemMidlet", home.getRoot());
        Emu.waitFor("the saved settings", 10000, new Emu.Check() {
            public boolean ok() throws Exception {
                return Boolean.TRUE.equals(Emu.field(second, "app.auto.AutoMod", "autoMaster"));
            }
        });
        DisplayAccess d2 = Emu.display(second);
        waitForScreen(second, "LoginScreen");
        Emu.login(d2, "phapsu", "matkhau");
        waitForScreen(second, "CharSelectScreen");
        Emu.key(d2, -5);
        waitForScreen(second, "GameScreen");
        Emu.waitFor("the skill bar of the character", 5000, new Emu.Check() {
            public boolean ok() throws Exception {
                return ((int[]) Emu.field(second, "app.auto.SkillBar", "slots"))[9] == 0;
            }
        });
    }
}
