/*
 * Checks the whole start of the battle game in one test. The server and game start, and a fire
 * press on the login scene stays there. Logging in lists the character and choosing it enters the
 * map. The character's seven look parts must arrive with the expected categories and level, and
 * the mod menu must open and turn on auto-attack.
 */
package app.battle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.Emu;
import app.battle.com.silverknight.TemMidlet;

import org.junit.Test;
import org.microemu.DisplayAccess;

public class BattleStartTest {
	@Test
	public void logsInEntersTheMapAndOpensTheModMenu() throws Exception {
		Emu.startServer();
		Emu.start("app.battle.com.silverknight.TemMidlet");
		Emu.waitFor("the login scene", 8000, new Emu.Check() {
			public boolean ok() {
				return TemMidlet.instance != null && GameScreen.currentScene instanceof LoginScene;
			}
		});
		DisplayAccess d = Emu.display(TemMidlet.instance);
		// The BattleGame helpers used later in the test read the display from this field.
		BattleGame.d = d;

		Emu.key(d, -5);
		assertTrue(GameScreen.currentScene instanceof LoginScene);

		Emu.login(d, "kiemsi", "matkhau");
		Emu.waitFor("the character list", 8000, new Emu.Check() {
			public boolean ok() {
				return GameScreen.currentScene == CharSelectScene.instance;
			}
		});
		assertEquals("kiemsi", ((Hero) CharSelectScene.characters.get(0)).name);
		Emu.key(d, -5);
		BattleGame.inGame();
		Emu.waitForServer("[kiemsi] chose character");

		Emu.waitFor("the character's look", 3000, new Emu.Check() {
			public boolean ok() {
				return GameState.parts.length == 7;
			}
		});
		// Expected category of each of the seven parts, in order; each part must also be at level
		// 40.
		int[] categories = { 50, 0, 2, 71, 93, 104, 113 };
		for (int i = 0; i < 7; i++) {
			assertEquals(categories[i], GameState.parts[i].category);
			assertEquals(40, GameState.parts[i].level);
		}

		BattleGame.openModMenu();
		assertTrue(GameScreen.popupMenu.visible);
		assertEquals("MOD HSO - MODDER", GameScreen.popupMenu.title);
		BattleGame.choose(2, -1);
		assertTrue(AutoMod.autoAttack);
	}
}
