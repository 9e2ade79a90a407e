/*
 * Drives the cup auto-opener's move logic directly, without the emulator. connect points the
 * game's connection at a local ServerSocket and puts a PlayerListScreen holding one player on
 * screen. Before each test, oneTicket gives that player a fresh inventory with a single item and
 * restarts the job. Tests feed replies through onMessage as type-16 packets and read the chosen
 * move from decideMove, with sleeps letting the job's timed phases advance.
 */
package app.auto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The cup auto-opener's phases on each reply, with the game's connection to a socket of the test's own. */
public class AutoOpenerRulesTest {
    static final Player me = new Player();
    static ServerSocket server;

    @BeforeClass
    public static void connect() throws Exception {
        // Port 0 lets the system pick a free port, which is then handed to the game so that its
        // connect reaches this socket.
        server = new ServerSocket(0);
        ChatScreen.defaultPort = server.getLocalPort();
        System.setProperty("game.host", "127.0.0.1");
        ReconnectHelper.getInstance().connect();
        PlayerListScreen table = new PlayerListScreen();
        table.players.add(me);
        ChatScreen.currentScreen = table;
        Item.cups.add("Ly 1");
    }

    @Before
    public void oneTicket() {
        Item ticket = new Item();
        ticket.category = 4;
        ticket.templateId = 52;
        ticket.quantity = 1;
        Item.inventory = new ItemList();
        Item.inventory.add(ticket);
        AutoOpener.paused = false;
        AutoOpener.preferOn = true;
        AutoOpener.start(me);
    }

    static Packet packet(int... fields) {
        byte[] b = new byte[fields.length];
        // Each field is cast to a byte, so only its low 8 bits reach the packet.
        for (int i = 0; i < b.length; i++) b[i] = (byte) fields[i];
        return new Packet((byte) 16, b);
    }

    static int decide(int action) {
        // Only the action varies, so each test compares the returned move alone.
        return AutoOpener.decideMove(me, action, 0, 30, false, true, false, true);
    }

    @Test
    public void phasesFollowTheRepliesAndOutOfRangeBytesAreIgnored() throws Exception {
        Thread.sleep(400);
        assertEquals(1, decide(0));
        AutoOpener.onMessage(packet(1, 6, 2));
        Thread.sleep(400);
        // A reply whose second byte is 6 leaves the job waiting, read here as -1, while the same
        // reply with 0 moves it on to 3.
        assertEquals(-1, decide(1));
        AutoOpener.onMessage(packet(1, 0, 2));
        Thread.sleep(400);
        assertEquals(3, decide(1));
        assertTrue(AutoOpener.randomSlot >= 0 && AutoOpener.randomSlot < 5);
        AutoOpener.onMessage(packet(2, 1, 2, 7));
        // The congratulation check must fail until a reply ending in 3 arrives, and then hold for
        // this text with type 1 but not for other text or for type 2.
        assertFalse(AutoOpener.isCongratsMessage("Xin chúc mừng", (byte) 1));
        AutoOpener.onMessage(packet(2, 1, 2, 3));
        assertTrue(AutoOpener.isCongratsMessage("Xin chúc mừng", (byte) 1));
        assertFalse(AutoOpener.isCongratsMessage("Chúc bạn may mắn lần sau", (byte) 1));
        assertFalse(AutoOpener.isCongratsMessage("Xin chúc mừng", (byte) 2));
        Thread.sleep(1100);
        assertEquals(4, decide(0));
        AutoOpener.onMessage(packet(0));
        // A reply with a one-byte payload stops the job, after which decide(0) returns -1.
        assertFalse(AutoOpener.enabled);
        assertEquals(-1, decide(0));
    }

    @Test
    public void withoutATicketTheJobStops() throws Exception {
        Item.inventory = new ItemList();
        Thread.sleep(400);
        assertEquals(-1, decide(0));
        assertFalse(AutoOpener.enabled);
    }

    @Test
    public void withoutAnAnswerTheJobStopsAfterItsWait() throws Exception {
        Thread.sleep(400);
        assertEquals(1, decide(0));
        Thread.sleep(10100);
        assertEquals(-1, decide(1));
        assertFalse(AutoOpener.enabled);
    }

    @Test
    public void commandsAreLeftToTheJobOnlyWhileItRunsUnpaused() {
        // Command 2 is left to the job and 5 is not; pausing withholds 2 as well, and -1 is
        // refused once paused is cleared.
        assertTrue(AutoOpener.isAllowed(2));
        assertFalse(AutoOpener.isAllowed(5));
        AutoOpener.paused = true;
        assertFalse(AutoOpener.isAllowed(2));
        AutoOpener.paused = false;
        assertFalse(AutoOpener.isAllowed(-1));
        assertFalse(AutoOpener.enabled);
    }
}
