/*
 * Drives AutoOpener directly, with no emulator. The class setup opens a server socket on a free
 * port, points Game and the popup manager's connection at it, and makes the shared Scene part of
 * the current screen. Before each test, the inventory is set to one ticket item and the opener is
 * started on that scene. The tests then feed replies through onServerMessage and read decideAction
 * to see the next step, sleeping between steps so the job can move on. All of this state is static
 * and shared, so each start first resets blocked and preferOn.
 */
package app.battle2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The cup auto-opener's phases on each reply, with the game's connection to a socket of the test's own. */
public class Battle2OpenerRulesTest {
    static final Scene me = new Scene();
    static ServerSocket server;

    @BeforeClass
    public static void connect() throws Exception {
        // Port 0 lets the system pick a free port, which is then given to Game.serverPort so the
        // game connects to this socket.
        server = new ServerSocket(0);
        Game.serverPort = server.getLocalPort();
        System.setProperty("game.host", "127.0.0.1");
        PopupManager.getInstance().connect();
        SlotRef table = new SlotRef();
        table.scenes.add(me);
        Game.currentScreen = table;
        InventoryItem.boxSlots.add("Ly 1");
    }

    @Before
    public void oneTicket() {
        InventoryItem ticket = new InventoryItem();
        ticket.type = 4;
        ticket.id = 52;
        ticket.quantity = 1;
        InventoryItem.items = new Menu();
        InventoryItem.items.add(ticket);
        AutoOpener.blocked = false;
        AutoOpener.preferOn = true;
        AutoOpener.start(me);
    }

    /**
     * Builds a message with command byte 16 whose payload is each int cast to a byte, so a value
     * such as 200 would arrive as -56.
     */
    static Packet packet(int... fields) {
        byte[] b = new byte[fields.length];
        for (int i = 0; i < b.length; i++) b[i] = (byte) fields[i];
        return new Packet((byte) 16, b);
    }

    /**
     * Only the action argument changes between calls, so any change in the result comes from the
     * opener's state.
     */
    static int decide(int action) {
        return AutoOpener.decideAction(me, action, 0, 30, false, true, false, true);
    }

    @Test
    public void phasesFollowTheRepliesAndOutOfRangeBytesAreIgnored() throws Exception {
        Thread.sleep(400);
        // With one ticket and no reply, action 0 gives 1. After the reply 1,6,2, action 1 gives
        // -1. After the reply 1,0,2, action 1 moves on to 3.
        assertEquals(1, decide(0));
        AutoOpener.onServerMessage(packet(1, 6, 2));
        Thread.sleep(400);
        assertEquals(-1, decide(1));
        AutoOpener.onServerMessage(packet(1, 0, 2));
        Thread.sleep(400);
        assertEquals(3, decide(1));
        assertTrue(AutoOpener.randomChoice >= 0 && AutoOpener.randomChoice < 5);
        // A reply ending in 7 leaves the greeting unset. The same reply ending in 3 sets it, after
        // which only the matching text with byte 1 passes.
        AutoOpener.onServerMessage(packet(2, 1, 2, 7));
        assertFalse(AutoOpener.matchesGreeting("Xin chúc mừng", (byte) 1));
        AutoOpener.onServerMessage(packet(2, 1, 2, 3));
        assertTrue(AutoOpener.matchesGreeting("Xin chúc mừng", (byte) 1));
        assertFalse(AutoOpener.matchesGreeting("Chúc bạn may mắn lần sau", (byte) 1));
        assertFalse(AutoOpener.matchesGreeting("Xin chúc mừng", (byte) 2));
        // This wait, 1.1 s, is longer than the earlier 400 ms ones, and step 4 is expected only
        // after it.
        Thread.sleep(1100);
        assertEquals(4, decide(0));
        // A one-byte reply 0 switches the job off, and a stopped job answers -1.
        AutoOpener.onServerMessage(packet(0));
        assertFalse(AutoOpener.enabled);
        assertEquals(-1, decide(0));
    }

    @Test
    public void withoutATicketTheJobStops() throws Exception {
        // Replaces the one-ticket menu from oneTicket with an empty one before the job's first
        // step.
        InventoryItem.items = new Menu();
        Thread.sleep(400);
        assertEquals(-1, decide(0));
        assertFalse(AutoOpener.enabled);
    }

    @Test
    public void withoutAnAnswerTheJobStopsAfterItsWait() throws Exception {
        Thread.sleep(400);
        assertEquals(1, decide(0));
        // With no reply for 10.1 s, the pending step gives -1 and the job disables itself.
        Thread.sleep(10100);
        assertEquals(-1, decide(1));
        assertFalse(AutoOpener.enabled);
    }

    @Test
    public void commandsAreLeftToTheJobOnlyWhileItRunsUnpaused() {
        // Choice 2 passes and choice 5 does not. Setting blocked refuses choice 2 as well, and -1
        // is refused once blocked is cleared again.
        assertTrue(AutoOpener.isChoiceAllowed(2));
        assertFalse(AutoOpener.isChoiceAllowed(5));
        AutoOpener.blocked = true;
        assertFalse(AutoOpener.isChoiceAllowed(2));
        AutoOpener.blocked = false;
        assertFalse(AutoOpener.isChoiceAllowed(-1));
        assertFalse(AutoOpener.enabled);
    }
}
