/*
 * Starts one game session for the whole class and checks skill bar 2 and the target switch through
 * taps and keys. Digit keys and slot taps cast skills, which the test server logs. The assign menu
 * writes skill ids into SkillBar2.skillSlots, the auto button flips HsoModMenu flags, and the
 * target switch changes GameWorld.target on a timer and stores its options in the target_switch
 * record store. Casts are checked by counting log lines first and then waiting for more. The
 * session and its static state carry over between tests, so most tests first close the menu or
 * walk to a set position.
 */
package app.battle2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.Emu;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayAccess;

/** Skill bar 2 and the target switch, in the running game against the stand-in. */
public class Battle2SkillBarTest {
    static DisplayAccess d;

    @BeforeClass
    public static void start() throws Exception {
        d = Battle2Game.start("thuongthu2");
    }

    /**
     * Looks up a monster in GameWorld by id.
     */
    static MobEntity monster(int id) {
        return GameWorld.find(id);
    }

    /** Taps a monster on the screen, which makes it the target. */
    static void target(MobEntity c) throws Exception {
        Battle2Game.closeMenu();
        // Turns world coordinates into screen ones by subtracting the camera offset, then taps 8
        // pixels above that point.
        Emu.tap(d, c.posX - WorldScreen.camX, c.posY - WorldScreen.camY - 8);
        assertTrue(GameWorld.target == c);
    }


    @Test
    public void aDigitKeyCastsItsSlotAtTheTargetAndTheCooldownHolds() throws Exception {
        Battle2Game.walkTo(240, 200);
        target(monster(101));
        String cast = "casts Loc xoay at Soi xam 101";
        int casts = Emu.count(cast);
        // Key '2' uses slot index 1, whose cooldown is then checked. A second press while the
        // cooldown runs must add no cast within 500 ms.
        Emu.key(d, '2');
        Emu.waitForMore(cast, casts);
        assertTrue(SkillBar.cooldowns[1].remaining > 0);
        Emu.key(d, '2');
        Thread.sleep(500);
        assertEquals(casts + 1, Emu.count(cast));
    }

    @Test
    public void tappingASlotCastsItsSkill() throws Exception {
        Battle2Game.closeMenu();
        int casts = Emu.count("casts Hoi phuc");
        // Taps the point SkillBar2 gives for slot 2 and waits for one more logged heal cast.
        Emu.tap(d, SkillBar2.slotX(2), SkillBar2.slotY(2));
        Emu.waitForMore("casts Hoi phuc", casts);
    }

    @Test
    public void assignMenuPutsASkillInASlotAndClearsIt() throws Exception {
        Battle2Game.closeMenu();
        // The point 112,68 from the slot area opens the assign menu with the asserted title.
        Emu.tap(d, SkillBar2.slotAreaX() + 112, SkillBar2.slotAreaY() + 68);
        assertEquals("GÁN 10 SKILL", Game.popups.title);
        // Each pair of calls picks a slot, then an action. The asserts expect action 2 to write
        // skill 0 there, action 3 to write -1, and action 4 to hide the popup.
        Battle2Game.choose(1, 9);
        Battle2Game.choose(2, 0);
        assertEquals(0, SkillBar2.skillSlots[9]);
        assertEquals(-1, SkillBar2.skillSlots[0]);
        Battle2Game.choose(1, 9);
        Battle2Game.choose(3, 0);
        assertEquals(-1, SkillBar2.skillSlots[9]);
        Battle2Game.choose(1, 0);
        Battle2Game.choose(2, 0);
        assertEquals(0, SkillBar2.skillSlots[0]);
        Battle2Game.choose(4, 0);
        assertFalse(Game.popups.visible);
    }

    @Test
    public void autoButtonTogglesAutoAttackWhichCastsTheSlotsInTurn() throws Exception {
        Battle2Game.walkTo(240, 200);
        int whirls = Emu.count("casts Loc xoay"), heals = Emu.count("casts Hoi phuc");
        // The point 46,68 from the slot area is the auto button. One tap sets both flags, and both
        // skills must then be cast. A second tap clears autoAttack and sets autoMode to 0.
        Emu.tap(d, SkillBar2.slotAreaX() + 46, SkillBar2.slotAreaY() + 68);
        assertTrue(HsoModMenu.autoAttack && HsoModMenu.autoCombat);
        Emu.waitForMore("casts Loc xoay", whirls);
        Emu.waitForMore("casts Hoi phuc", heals);
        Emu.tap(d, SkillBar2.slotAreaX() + 46, SkillBar2.slotAreaY() + 68);
        assertFalse(HsoModMenu.autoAttack);
        assertEquals(0, SkillBar.autoMode);
    }

    @Test
    public void onlyLearnedSkillsInReachAreCastable() throws Exception {
        // Skill 3 is not learned. With monster 105 as target, skill 1 is out of reach but skill 2
        // is not. With the mob from findNearestMob(120) as target, skill 1 is in reach again.
        assertFalse(SkillBar2.hasSkill(3));
        MobEntity far = monster(105);
        GameWorld.target = far;
        assertFalse(SkillBar2.isSkillTargetable(1));
        assertTrue(SkillBar2.isSkillTargetable(2));
        GameWorld.target = HsoModMenu.findNearestMob(120);
        assertTrue(SkillBar2.isSkillTargetable(1));
    }

    @Test
    public void targetSwitchMovesTheTargetEveryNSecondsUnlessAKeyIsHeld() throws Exception {
        Battle2Game.walkTo(300, 215);
        Battle2Game.openModMenu();
        Battle2Game.choose("Chuyển mục tiêu");
        assertEquals("Chuyển mục tiêu", Game.popups.title);
        // Option 1 is toggled only when the switch is off, so the test starts from the same point
        // whatever state was saved.
        if (!TargetSwitch.autoEnabled) Battle2Game.choose(1, 0);
        Battle2Game.choose(2, 1);
        assertTrue(TargetSwitch.autoEnabled);
        // After the choices above, record 1 must begin with two bytes that are both 1.
        RecordStore rs = RecordStore.openRecordStore("target_switch", false);
        byte[] saved = rs.getRecord(1);
        rs.closeRecordStore();
        assertEquals(1, saved[0]);
        assertEquals(1, saved[1]);
        Battle2Game.choose(3, 0);
        assertTrue(Game.currentScreen == Game.gameScreen && !Game.popups.visible);

        final MobEntity first = monster(101);
        target(first);
        // Waits up to 4 s for the switch to move away from the tapped monster.
        Emu.waitFor("another target", 4000, new Emu.Check() {
            public boolean ok() {
                return GameWorld.target != null && GameWorld.target != first;
            }
        });
        MobEntity second = GameWorld.target;
        // While key -1 is held, 2.5 s must pass with the target unchanged.
        d.keyPressed(-1);
        Thread.sleep(2500);
        assertTrue(GameWorld.target == second);
        d.keyReleased(-1);
        Battle2Game.openModMenu();
        Battle2Game.choose("Chuyển mục tiêu");
        // Option 1 turns the switch off again, so later tests keep the targets they set.
        Battle2Game.choose(1, 0);
        assertFalse(TargetSwitch.autoEnabled);
        Battle2Game.closeMenu();
    }
}
