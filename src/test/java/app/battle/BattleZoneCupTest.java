/*
 * Drives the battle game against a server whose zone 2 sessions last 8 seconds, to check automatic
 * zone-2 entry and the cup auto-player. The zone helpers reopen the zone menu only when it is
 * hidden or another menu is shown, so a test can chain several choices and read the status lines.
 * The first test seeds a daily usage record in a record store before turning entry on. It then
 * checks that ticket use, the daily cap, gem payment and retry each bring the expected server
 * lines, zone index and saved config bytes. The other tests cover refusing the prompt, the cup
 * opener running out of tickets, and a choice dialog closed without an answer.
 */
package app.battle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.Emu;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.TimeZone;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayAccess;

/** Zone-2 auto entry and the cup auto-player, against the stand-in (zone 2 lasts 8 s there). */
public class BattleZoneCupTest {
    static DisplayAccess d;

    @BeforeClass
    public static void start() throws Exception {
        // The extra setting makes zone 2 end within the waits used here.
        d = BattleGame.start("cungthu", "-Dzone2.seconds=8");
    }

    static void waitUntil(String what, Emu.Check c) throws Exception {
        // Every wait in this class allows 15 seconds, longer than one 8-second zone session.
        Emu.waitFor(what, 15000, c);
    }

    static void zoneMenu(int action) throws Exception {
        // Entry 15 of the mod menu opens the zone menu, which is reopened only when needed so
        // several choices can follow one another.
        if (!"TỰ VÀO KHU 2".equals(GameScreen.popupMenu.title) || !GameScreen.popupMenu.visible) BattleGame.mod(15);
        BattleGame.choose(action, -1);
    }

    static String zoneStatus() throws Exception {
        if (!GameScreen.popupMenu.visible || !"TỰ VÀO KHU 2".equals(GameScreen.popupMenu.title)) BattleGame.mod(15);
        // The seventh entry of the zone menu carries the current status text; the sixth, read in
        // the first test, reports purchases.
        return ((MenuEntry) GameScreen.popupMenu.items.get(6)).label;
    }

    static void inZone(final int zone) throws Exception {
        waitUntil("zone index " + zone, new Emu.Check() {
            public boolean ok() {
                // Index 1 is zone 2 and 0 the normal zone, as the status lines checked below
                // confirm.
                return GameState.zone == zone;
            }
        });
    }

    static int today() {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT+07:00"));
        // Day as year × 10000 + month × 100 + day, with the month made 1-based because Calendar
        // counts from 0; the zone is fixed at GMT+7 so the result does not depend on the machine.
        return c.get(Calendar.YEAR) * 10000 + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH);
    }

    @Test
    public void zoneTwoIsJoinedWithinTheDailyCapsAndRetryGoesAgain() throws Exception {
        // The store name below comes from this key's hashCode in hex, so the record is tied to the
        // server, the character name and the character id.
        String key = "sv.game.example:" + GameState.player.name + ":" + GameState.player.charId;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The record is a version byte, the key, a day, then two ints; the day is today() - 1,
        // which can never equal today.
        out.writeByte(1);
        out.writeUTF(key);
        out.writeInt(today() - 1);
        out.writeInt(1);
        out.writeInt(5);
        RecordStore rs = RecordStore.openRecordStore("java_z2_" + Integer.toHexString(key.hashCode()), true);
        rs.addRecord(bytes.toByteArray(), 0, bytes.size());
        rs.closeRecordStore();

        zoneMenu(3);
        zoneMenu(1);
        // After actions 3 and 1, both entry and ticket use must be on.
        assertTrue(Zone2AutoEntry.enabled && Zone2AutoEntry.autoUseTicket);
        BattleGame.closeMenu();
        Emu.waitForServer("enters zone 2 for the ticket");
        inZone(1);
        assertEquals("Đang ở khu 2", zoneStatus());
        String bought = ((MenuEntry) GameScreen.popupMenu.items.get(5)).label;
        // The purchase line must report one automatic purchase.
        assertTrue(bought, bought.startsWith("Đã tự mua: 1;"));

        int declines = Emu.count("declines zone 2");
        zoneMenu(2);
        BattleGame.closeMenu();
        // Once the session times out, a later entry must be declined, and the status must begin
        // with the text saying today's cap is reached.
        Emu.waitForServer("zone 2 time is up");
        Emu.waitForMore("declines zone 2", declines);
        assertTrue(zoneStatus().startsWith("Không tự mua: Đã chạm hạn mức hôm nay"));

        // Actions 4, 5 and 7 must lead to an entry paid with 5 gems.
        zoneMenu(4);
        zoneMenu(5);
        zoneMenu(7);
        BattleGame.closeMenu();
        Emu.waitForServer("enters zone 2 for 5 gems");
        inZone(1);
        // The zone settings live in record 1 of java_z2_config: six bytes, with 2 and 10 at the
        // last two places after these choices.
        RecordStore cfg = RecordStore.openRecordStore("java_z2_config", false);
        byte[] saved = cfg.getRecord(1);
        cfg.closeRecordStore();
        assertEquals(6, saved.length);
        assertEquals(2, saved[4]);
        assertEquals(10, saved[5]);
        zoneMenu(2);
        zoneMenu(4);
        zoneMenu(5);
        BattleGame.closeMenu();
        inZone(0);
        // Once back in zone 0, action 7 alone must bring a new entry, which the count taken here
        // tells apart from the earlier ones.
        int entries = Emu.count("enters zone 2");
        zoneMenu(7);
        BattleGame.closeMenu();
        Emu.waitForMore("enters zone 2", entries);
        inZone(1);
        // Actions 1 and 3, the reverse of the start, must leave entry off.
        zoneMenu(1);
        zoneMenu(3);
        assertFalse(Zone2AutoEntry.enabled);
        BattleGame.closeMenu();
        inZone(0);
    }

    @Test
    public void aNoToTheZonePromptKeepsTheCharacterWhereItIs() throws Exception {
        inZone(0);
        int declines = Emu.count("declines zone 2");
        zoneMenu(1);
        BattleGame.closeMenu();
        waitUntil("the zone prompt", new Emu.Check() {
            public boolean ok() {
                // The prompt counts as shown once the dialog has a right command; key -7 then
                // answers no.
                return GameScreen.messageDialog != null && GameScreen.messageDialog.rightCommand != null;
            }
        });
        Emu.key(d, -7);
        waitUntil("the refusal", new Emu.Check() {
            public boolean ok() {
                return Emu.count("declines zone 2") > declines;
            }
        });
        assertEquals(0, GameState.zone);
        // The status must record that the player cancelled, and action 1 below turns entry off
        // again.
        assertEquals("Bạn đã hủy vào khu 2", zoneStatus());
        zoneMenu(1);
        BattleGame.closeMenu();
    }

    @Test
    public void theCupAutoOpenerPlaysUntilTheTicketsRunOut() throws Exception {
        BattleGame.mod(16);
        assertEquals("AUTO MỞ LY", GameScreen.popupMenu.title);
        BattleGame.openUtilityMenu();
        // The cup table is reached through the utility menu, entry 213 and then 252 with arg -44.
        BattleGame.choose(213, -1);
        BattleGame.choose(252, -44);
        waitUntil("the cup table", new Emu.Check() {
            public boolean ok() {
                return GameScreen.currentScene instanceof ListScreen;
            }
        });
        ListScreen table = (ListScreen) GameScreen.currentScene;
        // The selected row of the table must be the player's own.
        Screen own = (Screen) table.items.elementAt(table.selectedIndex);
        assertEquals(GameState.player.name, own.name);
        Thread.sleep(200);
        // The pause lets the table draw; the tap hits the horizontal middle of the bar, 45 pixels
        // above the bottom of the row's panel, which starts the auto-player.
        Emu.tap(d, BarLayout.barX + BarLayout.barWidth / 2, BarLayout.barY + own.panelHeight - 45);
        assertTrue(AutoCupPlayer.autoActive);
        waitUntil("the tickets to run out", new Emu.Check() {
            public boolean ok() {
                return !AutoCupPlayer.autoActive;
            }
        });
        // The player must stop on its own after three openings with a ticket and three reward
        // picks, leaving no dialog open.
        assertEquals(3, Emu.count("opens cup 0 with a ticket"));
        assertEquals(3, Emu.count("picks reward"));
        assertTrue(GameScreen.messageDialog == null);
        Emu.key(d, -7);
    }

    @Test
    public void aChoiceDialogClosedUnansweredLeavesSkillsAndZoneTwoFree() throws Exception {
        inZone(0);
        BattleGame.openUtilityMenu();
        BattleGame.choose(213, -1);
        // Arg -5 of entry 252 brings up a choice dialog together with a menu; -7 closes it without
        // an answer.
        BattleGame.choose(252, -5);
        waitUntil("the dialog", new Emu.Check() {
            public boolean ok() {
                return GameScreen.dialog != null && GameScreen.popupMenu.visible;
            }
        });
        Emu.key(d, -7);
        BattleGame.walkTo(240, 200);
        Monster wolf = GameState.find(101);
        Emu.tap(d, wolf.x - GameState.camX, wolf.y - GameState.camY - 8);
        int casts = Emu.count("casts Loc xoay at Soi xam 101");
        // A new cast shows that the unanswered dialog does not block skills.
        Emu.key(d, '2');
        Emu.waitForMore("casts Loc xoay at Soi xam 101", casts);
        // A new zone-2 request shows that zone entry is not blocked either; the prompt is then
        // declined and entry turned off.
        int asks = Emu.count("asks for zone 2");
        zoneMenu(1);
        BattleGame.closeMenu();
        Emu.waitForMore("asks for zone 2", asks);
        waitUntil("the zone prompt", new Emu.Check() {
            public boolean ok() {
                return GameScreen.messageDialog != null && GameScreen.messageDialog.rightCommand != null;
            }
        });
        Emu.key(d, -7);
        zoneMenu(1);
        BattleGame.closeMenu();
    }
}
