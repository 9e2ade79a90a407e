/*
 * Drives the running battle game through its display to check the skill hotkey panel. Digit keys
 * and slot taps cast skills at the tapped target, the assign popup fills and clears slots, and the
 * auto button toggles auto-attack. The target switch moves the target on a timer and saves its
 * setting to a record store. One game session is started for the whole class and shared through
 * the static display, so each test first closes menus or walks to a known spot instead of relying
 * on what an earlier test left. A count of a logged phrase, taken before an action, lets each wait
 * react only to new casts.
 */
package app.battle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.Emu;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayAccess;

/** The 10 skill hotkeys and the target switch, in the running game against the stand-in. */
public class BattleSkillHotkeysTest {
    /**
     * Display of the one game started in start; every tap and key in the class goes through it.
     */
    static DisplayAccess d;

    @BeforeClass
    public static void start() throws Exception {
        // JUnit runs this once before any test, so all tests share this account's session, already
        // in the map.
        d = BattleGame.start("thuongthu");
    }

    static Monster monster(int id) {
        return GameState.find(id);
    }

    /** Taps a monster on the screen, which makes it the target. */
    static void target(Monster c) throws Exception {
        BattleGame.closeMenu();
        // Map coordinates minus the camera give screen coordinates, and the tap lands 8 pixels
        // above the monster's position; closing menus first keeps the tap from hitting a popup.
        Emu.tap(d, c.x - GameState.camX, c.y - GameState.camY - 8);
        assertTrue(GameState.target == c);
    }


    @Test
    public void aDigitKeyCastsItsSlotAtTheTargetAndTheCooldownHolds() throws Exception {
        BattleGame.walkTo(240, 200);
        target(monster(101));
        String cast = "casts Loc xoay at Soi xam 101";
        // Counting first makes the wait below pass only on a new cast, not on one logged by an
        // earlier test.
        int casts = Emu.count(cast);
        Emu.key(d, '2');
        Emu.waitForMore(cast, casts);
        // Right after the cast from key '2', the cooldown at index 1 must be running.
        assertTrue(GameData.cooldowns[1].remaining > 0);
        Emu.key(d, '2');
        // The second press comes while that cooldown runs, so half a second later the count must
        // have grown by the first cast only.
        Thread.sleep(500);
        assertEquals(casts + 1, Emu.count(cast));
    }

    @Test
    public void tappingASlotCastsItsSkill() throws Exception {
        BattleGame.closeMenu();
        int casts = Emu.count("casts Hoi phuc");
        // Tapping slot index 2 at its on-screen position must log a new heal cast.
        Emu.tap(d, SkillHotkeys.slotX(2), SkillHotkeys.slotY(2));
        Emu.waitForMore("casts Hoi phuc", casts);
    }

    @Test
    public void assignMenuPutsASkillInASlotAndClearsIt() throws Exception {
        BattleGame.closeMenu();
        // The point 112,68 inside the panel opens the assign menu for ten slots; 46,68 is the auto
        // button used in the next test.
        Emu.tap(d, SkillHotkeys.panelX() + 112, SkillHotkeys.panelY() + 68);
        assertEquals("GÁN 10 SKILL", GameScreen.popupMenu.title);
        // Entry 1 with arg 9 picks slot 9 and entry 2 with arg 0 puts skill 0 there, after which
        // slot 0 must read -1, so the asserts expect a skill to sit in one slot at a time.
        BattleGame.choose(1, 9);
        BattleGame.choose(2, 0);
        assertEquals(0, SkillHotkeys.slotSkills[9]);
        assertEquals(-1, SkillHotkeys.slotSkills[0]);
        BattleGame.choose(1, 9);
        // Entry 3 clears the picked slot back to -1.
        BattleGame.choose(3, 0);
        assertEquals(-1, SkillHotkeys.slotSkills[9]);
        // Skill 0 goes back into slot 0, restoring the layout that the other tests cast from.
        BattleGame.choose(1, 0);
        BattleGame.choose(2, 0);
        assertEquals(0, SkillHotkeys.slotSkills[0]);
        BattleGame.choose(4, 0);
        assertFalse(GameScreen.popupMenu.visible);
    }

    @Test
    public void autoButtonTogglesAutoAttackWhichCastsTheSlotsInTurn() throws Exception {
        BattleGame.walkTo(240, 200);
        int whirls = Emu.count("casts Loc xoay"), heals = Emu.count("casts Hoi phuc");
        Emu.tap(d, SkillHotkeys.panelX() + 46, SkillHotkeys.panelY() + 68);
        // One tap must turn on both auto-attack and the master switch.
        assertTrue(AutoMod.autoAttack && AutoMod.autoMaster);
        Emu.waitForMore("casts Loc xoay", whirls);
        // Both a whirl and a heal must be logged, so auto mode goes through more than one slot.
        Emu.waitForMore("casts Hoi phuc", heals);
        Emu.tap(d, SkillHotkeys.panelX() + 46, SkillHotkeys.panelY() + 68);
        assertFalse(AutoMod.autoAttack);
        // Turning auto off must also reset the attack mode to 0.
        assertEquals(0, GameData.attackMode);
    }

    @Test
    public void onlyLearnedSkillsInReachAreCastable() throws Exception {
        assertFalse(SkillHotkeys.isSkillOwned(3));
        Monster far = monster(105);
        // The far monster is set as target directly, without a tap, so only the reach check
        // decides: slot 1 fails on it while slot 2, the heal, stays castable.
        GameState.target = far;
        assertFalse(SkillHotkeys.isCastableNow(1));
        assertTrue(SkillHotkeys.isCastableNow(2));
        // The nearest monster within 120 is in reach, so slot 1 becomes castable.
        GameState.target = AutoMod.findNearestMonster(120);
        assertTrue(SkillHotkeys.isCastableNow(1));
    }

    @Test
    public void targetSwitchMovesTheTargetEveryNSecondsUnlessAKeyIsHeld() throws Exception {
        BattleGame.walkTo(300, 215);
        BattleGame.openModMenu();
        BattleGame.choose("Chuyển mục tiêu");
        assertEquals("Chuyển mục tiêu", GameScreen.popupMenu.title);
        // Entry 1 toggles the switch, so it is chosen only when the switch is off and the test
        // works from either state.
        if (!TargetSwitch.autoEnabled) BattleGame.choose(1, 0);
        BattleGame.choose(2, 1);
        assertTrue(TargetSwitch.autoEnabled);
        // The choice is written to record 1 of the target_switch store straight away: byte 0 holds
        // the on flag and byte 1 the value chosen with entry 2, arg 1.
        RecordStore rs = RecordStore.openRecordStore("target_switch", false);
        byte[] saved = rs.getRecord(1);
        rs.closeRecordStore();
        assertEquals(1, saved[0]);
        assertEquals(1, saved[1]);
        // Entry 3 goes back to the parent menu, titled MENU.
        BattleGame.choose(3, 0);
        assertEquals("MENU", GameScreen.popupMenu.title);

        final Monster first = monster(101);
        target(first);
        // Within 4 seconds the switch must move the target off the first monster.
        Emu.waitFor("another target", 4000, new Emu.Check() {
            public boolean ok() {
                return GameState.target != null && GameState.target != first;
            }
        });
        Monster second = GameState.target;
        // While a key is held the switch must not act, so the target must stay the same for 2.5 s.
        d.keyPressed(-1);
        Thread.sleep(2500);
        assertTrue(GameState.target == second);
        d.keyReleased(-1);
        BattleGame.openModMenu();
        BattleGame.choose("Chuyển mục tiêu");
        // Entry 1 turns the switch off again so it cannot retarget during later tests.
        BattleGame.choose(1, 0);
        assertFalse(TargetSwitch.autoEnabled);
        BattleGame.closeMenu();
    }
}
