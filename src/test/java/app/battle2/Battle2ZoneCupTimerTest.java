/*
 * Runs one game, with zone 2 set by a system property to last 8 s, and checks three features. The
 * zone-two manager is driven through mod entry 15, and its popup's status lines are read back. The
 * cup auto opener runs on the cup table screen. A timer closes reward dialogs. Server-side effects
 * are checked through the lines the test server logs. The tests share one session and its record
 * stores, and waitUntil polls for up to 15 s.
 */
package app.battle2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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

/** The zone-two manager, the auto opener and the response timer, against the stand-in (zone 2 lasts 8 s there). */
public class Battle2ZoneCupTimerTest {
    static DisplayAccess d;

    @BeforeClass
    public static void start() throws Exception {
        d = Battle2Game.start("cungthu2", "-Dzone2.seconds=8");
    }

    static void waitUntil(String what, Emu.Check c) throws Exception {
        Emu.waitFor(what, 15000, c);
    }

    /**
     * Opens the zone menu through mod entry 15 only when the popup is hidden or has another title,
     * then picks the action.
     */
    static void zoneMenu(int action) throws Exception {
        if (!"TỰ VÀO KHU 2".equals(Game.popups.title) || !Game.popups.visible) Battle2Game.mod(15);
        Battle2Game.choose(action, -1);
    }

    static String zoneStatus() throws Exception {
        if (!Game.popups.visible || !"TỰ VÀO KHU 2".equals(Game.popups.title)) Battle2Game.mod(15);
        // Item 6 of the zone popup holds the status line, and item 5 holds the purchase line read
        // further down.
        return ((Button) Game.popups.items.get(6)).text;
    }

    static void inZone(final int zone) throws Exception {
        waitUntil("zone index " + zone, new Emu.Check() {
            public boolean ok() {
                return ZoneInfo.currentZone == zone;
            }
        });
    }

    static int today() {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT+07:00"));
        // Builds a day number in GMT+7 as year*10000 + month*100 + day. Calendar months start at
        // 0, so the third month adds 3*100.
        return c.get(Calendar.YEAR) * 10000 + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH);
    }

    @Test
    public void zoneTwoIsJoinedWithinTheDailyCapsAndRetryGoesAgain() throws Exception {
        // The record is keyed by host, player name and id, and its store name is the hex of that
        // key's hashCode.
        String key = "sv.game.example:" + GameWorld.player.name + ":" + GameWorld.player.id;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Writes a byte 1, the key in writeUTF form, the day before today, then the ints 1 and 5.
        out.writeByte(1);
        out.writeUTF(key);
        out.writeInt(today() - 1);
        out.writeInt(1);
        out.writeInt(5);
        RecordStore rs = RecordStore.openRecordStore("java_z2_" + Integer.toHexString(key.hashCode()), true);
        rs.addRecord(bytes.toByteArray(), 0, bytes.size());
        rs.closeRecordStore();

        // Actions 3 and then 1 must leave both enabled and autoUseTicket true.
        zoneMenu(3);
        zoneMenu(1);
        assertTrue(ZoneTwoManager.enabled && ZoneTwoManager.autoUseTicket);
        Battle2Game.closeMenu();
        Emu.waitForServer("enters zone 2 for the ticket");
        // ZoneInfo index 1 is the zone the server logs as zone 2.
        inZone(1);
        assertEquals("Đang ở khu 2", zoneStatus());
        String bought = ((Button) Game.popups.items.get(5)).text;
        assertTrue(bought, bought.startsWith("Đã tự mua: 1;"));

        int declines = Emu.count("declines zone 2");
        // Action 2 is followed by the end of zone time and a new decline. The status must then
        // show the daily-limit text.
        zoneMenu(2);
        Battle2Game.closeMenu();
        Emu.waitForServer("zone 2 time is up");
        Emu.waitForMore("declines zone 2", declines);
        assertTrue(zoneStatus().startsWith("Không tự mua: Đã chạm hạn mức hôm nay"));

        // Actions 4, 5 and 7 lead to an entry paid with 5 gems. The saved config is 6 bytes long,
        // with 2 at index 4 and 10 at index 5.
        zoneMenu(4);
        zoneMenu(5);
        zoneMenu(7);
        Battle2Game.closeMenu();
        Emu.waitForServer("enters zone 2 for 5 gems");
        inZone(1);
        RecordStore cfg = RecordStore.openRecordStore("java_z2_config", false);
        byte[] saved = cfg.getRecord(1);
        cfg.closeRecordStore();
        assertEquals(6, saved.length);
        assertEquals(2, saved[4]);
        assertEquals(10, saved[5]);
        // After actions 2, 4 and 5, the character ends up back at index 0. Action 7 on its own
        // must then bring another entry.
        zoneMenu(2);
        zoneMenu(4);
        zoneMenu(5);
        Battle2Game.closeMenu();
        inZone(0);
        int entries = Emu.count("enters zone 2");
        zoneMenu(7);
        Battle2Game.closeMenu();
        Emu.waitForMore("enters zone 2", entries);
        inZone(1);
        // Actions 1 and 3 must end with the manager disabled.
        zoneMenu(1);
        zoneMenu(3);
        assertFalse(ZoneTwoManager.enabled);
        Battle2Game.closeMenu();
        inZone(0);
    }

    @Test
    public void aNoToTheZonePromptKeepsTheCharacterWhereItIs() throws Exception {
        inZone(0);
        int declines = Emu.count("declines zone 2");
        zoneMenu(1);
        Battle2Game.closeMenu();
        // A pending message with a cancel button is taken as the zone prompt. Key -7 must bring a
        // logged decline and keep the character at index 0.
        waitUntil("the zone prompt", new Emu.Check() {
            public boolean ok() {
                return Game.pendingMessage != null && Game.pendingMessage.cancelButton != null;
            }
        });
        Emu.key(d, -7);
        waitUntil("the refusal", new Emu.Check() {
            public boolean ok() {
                return Emu.count("declines zone 2") > declines;
            }
        });
        assertEquals(0, ZoneInfo.currentZone);
        assertEquals("Bạn đã hủy vào khu 2", zoneStatus());
        zoneMenu(1);
        Battle2Game.closeMenu();
    }

    @Test
    public void theCupAutoOpenerPlaysUntilTheTicketsRunOut() throws Exception {
        Battle2Game.openUtilityMenu();
        // Utility entries 213, then 252 with -44, must open the cup table screen.
        Battle2Game.choose(213, -1);
        Battle2Game.choose(252, -44);
        waitUntil("the cup table", new Emu.Check() {
            public boolean ok() {
                return Game.currentScreen instanceof SlotRef;
            }
        });
        SlotRef table = (SlotRef) Game.currentScreen;
        // The selected scene on the table must be the player's own.
        Scene own = (Scene) table.scenes.get(table.selectedIndex);
        assertEquals(GameWorld.player.name, own.name);
        Thread.sleep(200);
        // Taps the middle of the panel, 45 pixels above the bottom of the scene's content, which
        // must start the opener.
        Emu.tap(d, HudBar.panelX + HudBar.panelWidth / 2, HudBar.panelY + own.contentHeight - 45);
        assertTrue(AutoOpener.enabled);
        waitUntil("the tickets to run out", new Emu.Check() {
            public boolean ok() {
                return !AutoOpener.enabled;
            }
        });
        // The server must log exactly three cup openings and three reward picks, and no dialog may
        // be left open.
        assertEquals(3, Emu.count("opens cup 0 with a ticket"));
        assertEquals(3, Emu.count("picks reward"));
        assertNull(Game.pendingMessage);
        Emu.key(d, -7);
    }

    /**
     * Opens utility entry 213, chooses 251 with 1, chooses 252 with the npc id, then waits for a
     * message to appear.
     */
    static void talkTo(int npcId) throws Exception {
        Battle2Game.openUtilityMenu();
        Battle2Game.choose(213, -1);
        Battle2Game.choose(251, 1);
        Battle2Game.choose(252, npcId);
        waitUntil("a message", new Emu.Check() {
            public boolean ok() {
                return Game.pendingMessage != null;
            }
        });
    }

    @Test
    public void rewardDialogsCloseAfterASecondAndOthersStay() throws Exception {
        // For ids -61, -3 and -36, the message must still be the same one at 600 ms and be gone
        // within 2 s after that.
        int[] gifts = { -61, -3, -36 };
        for (int i = 0; i < gifts.length; i++) {
            talkTo(gifts[i]);
            final ChatMessage gift = Game.pendingMessage;
            Thread.sleep(600);
            assertTrue(Game.pendingMessage == gift);
            Emu.waitFor("the gift message to close", 2000, new Emu.Check() {
                public boolean ok() {
                    return Game.pendingMessage == null;
                }
            });
        }
        // The message for -4 must still be open after 2 s and close only on key -5.
        talkTo(-4);
        Thread.sleep(2000);
        assertTrue(Game.pendingMessage != null);
        Emu.key(d, -5);
        assertNull(Game.pendingMessage);
    }
}
