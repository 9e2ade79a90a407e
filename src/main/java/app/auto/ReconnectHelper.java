/*
 * Keeps one socket session to the game server. connect closes any earlier session, opens the
 * socket and starts a reader thread. That thread cuts the stream into frames and queues them for
 * PacketReader. send writes frames from the game side under the object lock, and a read or write
 * failure marks the session lost and shows a message box once.
 */
package app.auto;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/**
 * The connection to the game server. Frames are [byte cmd][unsigned short length][fields].
 * The host is the server list's, or the system property "game.host" when it is set.
 */
public final class ReconnectHelper implements Runnable {
    /**
     * One shared instance; every session reuses it, and connect swaps its streams.
     */
    private static final ReconnectHelper instance = new ReconnectHelper();
    private StreamConnection conn;
    private DataInputStream in;
    private DataOutputStream out;
    /**
     * Volatile because the reader thread and the game thread both read and write them.
     */
    private volatile boolean connected, waiting;

    public static ReconnectHelper getInstance() {
        return instance;
    }

    /** The open session, or null before the first login. */
    public static ReconnectHelper current() {
        return instance.conn != null ? instance : null;
    }

    public boolean isConnected() {
        return connected;
    }

    /** True while the session is open and waiting for the server's messages. */
    public boolean isWaiting() {
        return waiting;
    }

    public synchronized void connect() throws IOException {
        // The old session is closed first, so its reader thread fails and finds conn changed.
        cancel();
        String host = System.getProperty("game.host");
        // Without the property, the host is column 1 of row defaultServerIndex in
        // TimeUtil.serverList.
        if (host == null) host = TimeUtil.serverList[ChatScreen.defaultServerIndex][1];
        conn = (StreamConnection) Connector.open("socket://" + host + ":" + ChatScreen.defaultPort);
        in = conn.openDataInputStream();
        out = conn.openDataOutputStream();
        // The flags are set before the reader thread starts, so a failure it hits at once is still
        // reported.
        connected = waiting = true;
        ReconnectState.active = false;
        new Thread(this).start();
    }

    public synchronized void cancel() {
        StreamConnection c = conn;
        conn = null;
        connected = waiting = false;
        try {
            if (c != null) {
                in.close();
                out.close();
                c.close();
            }
        } catch (IOException e) {
        }
    }

    public synchronized void send(int cmd, byte[] body) {
        // Frames sent while disconnected are dropped without notice.
        if (!connected) return;
        try {
            out.writeByte(cmd);
            // The length goes out as 16 bits, matching the reader's readUnsignedShort.
            out.writeShort(body.length);
            out.write(body);
            out.flush();
        } catch (IOException e) {
            lost();
        }
    }

    public void run() {
        // The connection and stream are captured at start, so this thread keeps reading its own
        // session even after connect replaces the fields.
        StreamConnection mine = conn;
        DataInputStream din = in;
        try {
            while (true) {
                byte cmd = din.readByte();
                byte[] body = new byte[din.readUnsignedShort()];
                din.readFully(body);
                // Packets are only queued here; GameScreen's loop dispatches them on the game
                // thread.
                PacketReader.getInstance().queue(new Packet(cmd, body));
            }
        } catch (IOException e) {
            // Only the current session reports a loss; a session closed by cancel or replaced by
            // connect ends quietly.
            if (conn == mine) lost();
        }
    }

    private void lost() {
        // Clearing connected below makes the message show once per session.
        if (!connected) return;
        ReconnectState.active = true;
        ChatScreen.showBox(new Message(0, new String[] { "Mat ket noi voi may chu." }));
        waiting = false;
        connected = false;
    }
}
