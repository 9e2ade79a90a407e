/*
 * Runs the game with the character satthu and drives the skill bar and the target switch through
 * taps and keys. It checks the cast lines the server counts and the static state of SkillBar,
 * GameData, AutoMod and TargetSwitch. All tests share one session opened in start, so most of them
 * first close the menu or walk to a fixed spot before acting.
 */
package app.auto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.Emu;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayAccess;

/** The 10-slot skill bar and the target switch, in the running game against the stand-in. */
public class AutoSkillBarTest {
    static DisplayAccess d;

    @BeforeClass
    public static void start() throws Exception {
        d = AutoGame.start("satthu");
    }

    static Character monster(int id) {
        return GameScreen.find(id);
    }

    /** Taps a monster on the screen, which makes it the target. */
    static void target(Character c) throws Exception {
        AutoGame.closeMenu();
        // Screen coordinates are the world position minus the camera offset, with the tap 8 pixels
        // above the monster's position.
        Emu.tap(d, c.posX - GameScreen.camX, c.posY - GameScreen.camY - 8);
        assertTrue(GameScreen.target == c);
    }


    @Test
    public void aDigitKeyCastsItsSlotAtTheTargetAndTheCooldownHolds() throws Exception {
        AutoGame.walkTo(240, 200);
        target(monster(101));
        String cast = "casts Loc xoay at Soi xam 101";
        int casts = Emu.count(cast);
        // Digit key 2 fires slot index 1, whose cooldown is checked next; a second press during
        // that cooldown must leave the count at one more than before.
        Emu.key(d, '2');
        Emu.waitForMore(cast, casts);
        assertTrue(GameData.cooldowns[1].remaining > 0);
        Emu.key(d, '2');
        Thread.sleep(500);
        assertEquals(casts + 1, Emu.count(cast));
    }

    @Test
    public void tappingASlotCastsItsSkill() throws Exception {
        AutoGame.closeMenu();
        int casts = Emu.count("casts Hoi phuc");
        Emu.tap(d, SkillBar.getSlotX(2), SkillBar.getSlotY(2));
        Emu.waitForMore("casts Hoi phuc", casts);
    }

    @Test
    public void assignMenuPutsASkillInASlotAndClearsIt() throws Exception {
        AutoGame.closeMenu();
        // The point 112 right of and 68 below the bar's origin opens the assignment menu.
        Emu.tap(d, SkillBar.getBarX() + 112, SkillBar.getBarY() + 68);
        assertEquals("GÁN 10 SKILL", ChatScreen.menuHost.title);
        AutoGame.choose(1, 9);
        AutoGame.choose(2, 0);
        assertEquals(0, SkillBar.slots[9]);
        // Putting skill 0 in slot 9 must empty slot 0, so the following steps clear slot 9 and put
        // skill 0 back in slot 0 before entry 4 closes the menu.
        assertEquals(-1, SkillBar.slots[0]);
        AutoGame.choose(1, 9);
        AutoGame.choose(3, 0);
        assertEquals(-1, SkillBar.slots[9]);
        AutoGame.choose(1, 0);
        AutoGame.choose(2, 0);
        assertEquals(0, SkillBar.slots[0]);
        AutoGame.choose(4, 0);
        assertFalse(ChatScreen.menuHost.visible);
    }

    @Test
    public void autoButtonTogglesAutoAttackWhichCastsTheSlotsInTurn() throws Exception {
        AutoGame.walkTo(240, 200);
        int whirls = Emu.count("casts Loc xoay"), heals = Emu.count("casts Hoi phuc");
        // The point 46 right of and 68 below the bar's origin toggles auto attack; while it is on,
        // both assigned skills must be cast in turn.
        Emu.tap(d, SkillBar.getBarX() + 46, SkillBar.getBarY() + 68);
        assertTrue(AutoMod.autoAttack && AutoMod.autoMaster);
        Emu.waitForMore("casts Loc xoay", whirls);
        Emu.waitForMore("casts Hoi phuc", heals);
        Emu.tap(d, SkillBar.getBarX() + 46, SkillBar.getBarY() + 68);
        assertFalse(AutoMod.autoAttack);
        assertEquals(0, GameData.autoMode);
    }

    @Test
    public void onlyLearnedSkillsInReachAreCastable() throws Exception {
        assertFalse(SkillBar.hasSkill(3));
        Character far = monster(105);
        GameScreen.target = far;
        assertFalse(SkillBar.isCastable(1));
        // With the far monster 105 as target, slot 1 is out of reach while slot 2 still casts;
        // targeting the nearest monster within 120 makes slot 1 castable.
        assertTrue(SkillBar.isCastable(2));
        GameScreen.target = AutoMod.findNearestMonster(120);
        assertTrue(SkillBar.isCastable(1));
    }

    @Test
    public void targetSwitchMovesTheTargetEveryNSecondsUnlessAKeyIsHeld() throws Exception {
        AutoGame.walkTo(300, 215);
        AutoGame.openModMenu();
        AutoGame.choose("Chuyển mục tiêu");
        assertEquals("Chuyển mục tiêu", ChatScreen.menuHost.title);
        if (!TargetSwitch.autoEnabled) AutoGame.choose(1, 0);
        AutoGame.choose(2, 1);
        assertTrue(TargetSwitch.autoEnabled);
        // After these menu choices, record 1 of the target_switch store must hold 1 and 1 in its
        // first two bytes.
        RecordStore rs = RecordStore.openRecordStore("target_switch", false);
        byte[] saved = rs.getRecord(1);
        rs.closeRecordStore();
        assertEquals(1, saved[0]);
        assertEquals(1, saved[1]);
        AutoGame.choose(3, 0);
        assertEquals("MOD HSO - TOOLKIT", ChatScreen.menuHost.title);

        final Character first = monster(101);
        target(first);
        Emu.waitFor("another target", 4000, new Emu.Check() {
            public boolean ok() {
                return GameScreen.target != null && GameScreen.target != first;
            }
        });
        Character second = GameScreen.target;
        // Holding key -1 for 2.5 seconds must keep the target that the switch last chose.
        d.keyPressed(-1);
        Thread.sleep(2500);
        assertTrue(GameScreen.target == second);
        d.keyReleased(-1);
        AutoGame.openModMenu();
        AutoGame.choose("Chuyển mục tiêu");
        AutoGame.choose(1, 0);
        assertFalse(TargetSwitch.autoEnabled);
        AutoGame.closeMenu();
    }
}
