/*
 * Exercises zone-2 auto-join, the cup auto-opener and gift messages in one game session for the
 * character xathu, started once with zone 2 lasting 8 seconds. zoneMenu and zoneStatus open the
 * zone menu through mod entry 15 when it is not already showing, then pick an action or read the
 * status line. inZone and waitUntil poll the game's state for up to 15 seconds. Tests seed record
 * stores, drive menus and keys, and check server log counts and the bytes the job saves.
 */
package app.auto;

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

/** Zone-2 auto-join, the cup auto-opener and the gift messages, against the stand-in (zone 2 lasts 8 s there). */
public class AutoZoneCupGiftTest {
    static DisplayAccess d;

    @BeforeClass
    public static void start() throws Exception {
        d = AutoGame.start("xathu", "-Dzone2.seconds=8");
    }

    static void waitUntil(String what, Emu.Check c) throws Exception {
        Emu.waitFor(what, 15000, c);
    }

    static void zoneMenu(int action) throws Exception {
        // The menu is reopened only when the titled menu is not visible, so several actions can
        // run in a row on the same open menu.
        if (!"TỰ VÀO KHU 2".equals(ChatScreen.menuHost.title) || !ChatScreen.menuHost.visible) AutoGame.mod(15);
        AutoGame.choose(action, -1);
    }

    static String zoneStatus() throws Exception {
        if (!ChatScreen.menuHost.visible || !"TỰ VÀO KHU 2".equals(ChatScreen.menuHost.title)) AutoGame.mod(15);
        // Item 6 of the zone menu carries the status text, and item 5 carries the purchase line.
        return ((MenuItem) ChatScreen.menuHost.items.get(6)).text;
    }

    static void inZone(final int zone) throws Exception {
        waitUntil("zone index " + zone, new Emu.Check() {
            public boolean ok() {
                return Zone.current == zone;
            }
        });
    }

    static int today() {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT+07:00"));
        // Builds a yyyymmdd number in GMT+7; for example, month 3 and day 9 add 300 and 9 to the
        // year times 10000.
        return c.get(Calendar.YEAR) * 10000 + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH);
    }

    @Test
    public void zoneTwoIsJoinedWithinTheDailyCapsAndRetryGoesAgain() throws Exception {
        // The per-character store is named java_z2_ followed by the hex hashCode of this key; its
        // record holds a leading byte 1, the key, yesterday's day stamp and two ints.
        String key = "sv.game.example:" + GameScreen.player.name + ":" + GameScreen.player.id;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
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
        // Actions 3 and then 1 must leave both auto-join and ticket use switched on.
        assertTrue(ZoneAutoJoin.autoJoinEnabled && ZoneAutoJoin.autoUseTicket);
        AutoGame.closeMenu();
        Emu.waitForServer("enters zone 2 for the ticket");
        inZone(1);
        assertEquals("Đang ở khu 2", zoneStatus());
        String bought = ((MenuItem) ChatScreen.menuHost.items.get(5)).text;
        assertTrue(bought, bought.startsWith("Đã tự mua: 1;"));

        int declines = Emu.count("declines zone 2");
        // After action 2 and the end of the 8-second zone, a new refusal must appear and the
        // status must say that today's limit was reached.
        zoneMenu(2);
        AutoGame.closeMenu();
        Emu.waitForServer("zone 2 time is up");
        Emu.waitForMore("declines zone 2", declines);
        assertTrue(zoneStatus().startsWith("Không tự mua: Đã chạm hạn mức hôm nay"));

        zoneMenu(4);
        zoneMenu(5);
        zoneMenu(7);
        AutoGame.closeMenu();
        Emu.waitForServer("enters zone 2 for 5 gems");
        inZone(1);
        RecordStore cfg = RecordStore.openRecordStore("java_z2_config", false);
        byte[] saved = cfg.getRecord(1);
        cfg.closeRecordStore();
        // After actions 4, 5 and 7, the zone config record must be 6 bytes long, with 2 and 10 in
        // its last two positions.
        assertEquals(6, saved.length);
        assertEquals(2, saved[4]);
        assertEquals(10, saved[5]);
        zoneMenu(2);
        zoneMenu(4);
        zoneMenu(5);
        AutoGame.closeMenu();
        inZone(0);
        // Entries are counted before action 7, so the next join shows up as a new one.
        int entries = Emu.count("enters zone 2");
        zoneMenu(7);
        AutoGame.closeMenu();
        Emu.waitForMore("enters zone 2", entries);
        inZone(1);
        zoneMenu(1);
        zoneMenu(3);
        assertFalse(ZoneAutoJoin.autoJoinEnabled);
        AutoGame.closeMenu();
        inZone(0);
    }

    @Test
    public void aNoToTheZonePromptKeepsTheCharacterWhereItIs() throws Exception {
        inZone(0);
        int declines = Emu.count("declines zone 2");
        zoneMenu(1);
        AutoGame.closeMenu();
        waitUntil("the zone prompt", new Emu.Check() {
            public boolean ok() {
                return ChatScreen.pendingMessage != null && ChatScreen.pendingMessage.rightButton != null;
            }
        });
        // Key -7 answers the prompt that has a right button; the server must log this as a refusal
        // while the zone stays at 0.
        Emu.key(d, -7);
        waitUntil("the refusal", new Emu.Check() {
            public boolean ok() {
                return Emu.count("declines zone 2") > declines;
            }
        });
        assertEquals(0, Zone.current);
        assertEquals("Bạn đã hủy vào khu 2", zoneStatus());
        zoneMenu(1);
        AutoGame.closeMenu();
    }

    @Test
    public void theCupAutoOpenerPlaysUntilTheTicketsRunOut() throws Exception {
        AutoGame.openUtilityMenu();
        AutoGame.choose(213, -1);
        // Utility entry 213, then entry 252 with -44, opens the cup table with the player
        // selected.
        AutoGame.choose(252, -44);
        waitUntil("the cup table", new Emu.Check() {
            public boolean ok() {
                return ChatScreen.currentScreen instanceof PlayerListScreen;
            }
        });
        PlayerListScreen table = (PlayerListScreen) ChatScreen.currentScreen;
        assertTrue(table.players.get(table.selectedIndex) == GameScreen.player);
        Thread.sleep(200);
        // The tap, at the panel's horizontal centre and 45 pixels above panelY plus the player's
        // height, switches the opener on.
        Emu.tap(d, HudLayout.hudX + PlayerHud.panelX + PlayerHud.panelWidth / 2, PlayerHud.panelY + GameScreen.player.height - 45);
        assertTrue(AutoOpener.enabled);
        waitUntil("the tickets to run out", new Emu.Check() {
            public boolean ok() {
                return !AutoOpener.enabled;
            }
        });
        // Three opens and three reward picks, with no message left open, must precede the job
        // switching itself off.
        assertEquals(3, Emu.count("opens cup 0 with a ticket"));
        assertEquals(3, Emu.count("picks reward"));
        assertNull(ChatScreen.pendingMessage);
        Emu.key(d, -7);
    }

    static void talkTo(int npcId) throws Exception {
        AutoGame.openUtilityMenu();
        AutoGame.choose(213, -1);
        AutoGame.choose(251, 1);
        AutoGame.choose(252, npcId);
        waitUntil("a message", new Emu.Check() {
            public boolean ok() {
                return ChatScreen.pendingMessage != null;
            }
        });
    }

    @Test
    public void giftMessagesCloseAfterASecondAndOthersStay() throws Exception {
        // Messages from these three ids must still be open at 600 ms and close by themselves
        // within two more seconds, while the message from -4 stays until key -5.
        int[] gifts = { -60, -3, -36 };
        for (int i = 0; i < gifts.length; i++) {
            talkTo(gifts[i]);
            final Message gift = ChatScreen.pendingMessage;
            Thread.sleep(600);
            assertTrue(ChatScreen.pendingMessage == gift);
            Emu.waitFor("the gift message to close", 2000, new Emu.Check() {
                public boolean ok() {
                    return ChatScreen.pendingMessage == null;
                }
            });
        }
        talkTo(-4);
        Thread.sleep(2000);
        assertTrue(ChatScreen.pendingMessage != null);
        Emu.key(d, -5);
        assertNull(ChatScreen.pendingMessage);
    }

    @Test
    public void aChoiceDialogClosedUnansweredLeavesSkillsAndZoneTwoFree() throws Exception {
        inZone(0);
        // The choice dialog from -5 is closed with -7 without an answer; a skill cast and a zone-2
        // request made afterwards must still go through.
        AutoGameSideTest.talkTo(-5);
        Emu.key(d, -7);
        AutoGame.walkTo(240, 200);
        Character wolf = GameScreen.find(101);
        Emu.tap(d, wolf.posX - GameScreen.camX, wolf.posY - GameScreen.camY - 8);
        int casts = Emu.count("casts Loc xoay at Soi xam 101");
        Emu.key(d, '2');
        Emu.waitForMore("casts Loc xoay at Soi xam 101", casts);
        int asks = Emu.count("asks for zone 2");
        zoneMenu(1);
        AutoGame.closeMenu();
        Emu.waitForMore("asks for zone 2", asks);
        waitUntil("the zone prompt", new Emu.Check() {
            public boolean ok() {
                return ChatScreen.pendingMessage != null && ChatScreen.pendingMessage.rightButton != null;
            }
        });
        Emu.key(d, -7);
        zoneMenu(1);
        AutoGame.closeMenu();
    }
}
