/*
 * Drives AutoCupPlayer's decisions directly, with no emulator. nextAction is asked for the next
 * step after each pause, and onServerMessage is fed hand-built replies whose bytes move the job
 * between steps, or leave it where it is when they are out of range. One Screen and one open
 * socket are shared across the tests. Each test starts from a one-item inventory, with paused
 * false, autoOnSetting true and a fresh initialize call.
 */
package app.battle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The cup auto-player's phases on each reply, with the game's connection to a socket of the test's own. */
public class BattleCupRulesTest {
    static final Screen me = new Screen();
    static ServerSocket server;

    @BeforeClass
    public static void connect() throws Exception {
        // Port 0 lets the system pick a free port. The game is pointed at it and connects over the
        // loopback address, and the test never accepts on it.
        server = new ServerSocket(0);
        GameScreen.serverPort = server.getLocalPort();
        System.setProperty("game.host", "127.0.0.1");
        NetSession.getInstance().connect();
        ListScreen table = new ListScreen();
        // The shared Screen is the only item of the current list scene, and it is the same object
        // passed to every nextAction call.
        table.items.add(me);
        GameScreen.currentScene = table;
        InventoryItem.slotList.add("Ly 1");
    }

    @Before
    public void oneTicket() {
        // Runs before every test because tests leave the job stopped or the inventory emptied.
        // withoutATicketTheJobStops shows that this one item is what the job needs in order to
        // run.
        InventoryItem ticket = new InventoryItem();
        ticket.type = 4;
        ticket.id = 52;
        ticket.quantity = 1;
        InventoryItem.inventory = new Menu();
        InventoryItem.inventory.add(ticket);
        AutoCupPlayer.paused = false;
        AutoCupPlayer.autoOnSetting = true;
        AutoCupPlayer.initialize(me);
    }

    /**
     * Each int is cast to a byte, so only its low eight bits reach the packet. Every reply carries
     * the type byte 16.
     */
    static PacketStream packet(int... fields) {
        byte[] b = new byte[fields.length];
        for (int i = 0; i < b.length; i++) b[i] = (byte) fields[i];
        return new PacketStream((byte) 16, b);
    }

    /**
     * Only the action argument varies between calls. The tests expect -1 while a reply is awaited
     * and once the job has stopped.
     */
    static int decide(int action) {
        return AutoCupPlayer.nextAction(me, action, 0, 30, false, true, false, true);
    }

    @Test
    public void phasesFollowTheRepliesAndOutOfRangeBytesAreIgnored() throws Exception {
        Thread.sleep(400);
        assertEquals(1, decide(0));
        // A second byte of 6 is out of range, so the job is still waiting and returns -1. The
        // in-range 0 that follows moves it on to 3.
        AutoCupPlayer.onServerMessage(packet(1, 6, 2));
        Thread.sleep(400);
        assertEquals(-1, decide(1));
        AutoCupPlayer.onServerMessage(packet(1, 0, 2));
        Thread.sleep(400);
        assertEquals(3, decide(1));
        assertTrue(AutoCupPlayer.randomIndex >= 0 && AutoCupPlayer.randomIndex < 5);
        // The fourth byte 7 is out of range and arms no message. With 3, the job expects that
        // exact text with type byte 1 only; other text and another byte are both rejected.
        AutoCupPlayer.onServerMessage(packet(2, 1, 2, 7));
        assertFalse(AutoCupPlayer.isExpectedMessage("Xin chúc mừng", (byte) 1));
        AutoCupPlayer.onServerMessage(packet(2, 1, 2, 3));
        assertTrue(AutoCupPlayer.isExpectedMessage("Xin chúc mừng", (byte) 1));
        assertFalse(AutoCupPlayer.isExpectedMessage("Chúc bạn may mắn lần sau", (byte) 1));
        assertFalse(AutoCupPlayer.isExpectedMessage("Xin chúc mừng", (byte) 2));
        // This longer pause of 1100 ms, instead of 400, comes before the expected step 4. The
        // one-byte reply 0 then ends the job, and later calls return -1.
        Thread.sleep(1100);
        assertEquals(4, decide(0));
        AutoCupPlayer.onServerMessage(packet(0));
        assertFalse(AutoCupPlayer.autoActive);
        assertEquals(-1, decide(0));
    }

    @Test
    public void withoutATicketTheJobStops() throws Exception {
        InventoryItem.inventory = new Menu();
        Thread.sleep(400);
        assertEquals(-1, decide(0));
        assertFalse(AutoCupPlayer.autoActive);
    }

    @Test
    public void withoutAnAnswerTheJobStopsAfterItsWait() throws Exception {
        Thread.sleep(400);
        assertEquals(1, decide(0));
        // Just over ten seconds pass with no reply, after which the job has given up and switched
        // itself off.
        Thread.sleep(10100);
        assertEquals(-1, decide(1));
        assertFalse(AutoCupPlayer.autoActive);
    }

    @Test
    public void commandsAreLeftToTheJobOnlyWhileItRunsUnpaused() {
        // canAct is true for 2 but false for 5, false for anything while paused, and false for -1.
        // None of these calls start the job.
        assertTrue(AutoCupPlayer.canAct(2));
        assertFalse(AutoCupPlayer.canAct(5));
        AutoCupPlayer.paused = true;
        assertFalse(AutoCupPlayer.canAct(2));
        AutoCupPlayer.paused = false;
        assertFalse(AutoCupPlayer.canAct(-1));
        assertFalse(AutoCupPlayer.autoActive);
    }
}
