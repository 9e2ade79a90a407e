/*
 * Owns the socket to the game server. connect opens it and starts a reader thread; send writes one
 * frame per request; run reads frames and queues each as a Packet on InventoryReader. clear closes
 * the streams, and lost marks the link down and shows a message once. connect, clear and send
 * share one lock, so a frame is never written while the connection is being replaced.
 */
package app.battle2;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/**
 * The connection to the game server. Frames are [byte cmd][unsigned short length][fields].
 * The host is the server list's, or the system property "game.host" when it is set.
 */
public final class PopupManager implements Runnable {
	private static final PopupManager instance = new PopupManager();
	private StreamConnection conn;
	private DataInputStream in;
	private DataOutputStream out;
	private volatile boolean connected;

	public static PopupManager getInstance() {
		return instance;
	}

	/** True while the session is open and waiting for the server's messages. */
	public boolean isReady() {
		return connected;
	}

	public synchronized void connect() throws IOException {
		// Any earlier connection is closed first; its reader then sees conn changed and does not
		// call lost().
		clear();
		String host = System.getProperty("game.host");
		if (host == null) host = Clock.serverList[Game.serverIndex][1];
		conn = (StreamConnection) Connector.open("socket://" + host + ":" + Game.serverPort);
		in = conn.openDataInputStream();
		out = conn.openDataOutputStream();
		connected = true;
		AutoFlag.active = false;
		new Thread(this).start();
	}

	public synchronized void clear() {
		StreamConnection c = conn;
		conn = null;
		connected = false;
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
		if (!connected) return;
		try {
			out.writeByte(cmd);
			// The length is a 16-bit field, so a body must stay under 65536 bytes.
			out.writeShort(body.length);
			out.write(body);
			out.flush();
		} catch (IOException e) {
			lost();
		}
	}

	public void run() {
		// Keeps this thread's own connection so that a failure after a reconnect is not reported
		// against the new one.
		StreamConnection mine = conn;
		DataInputStream din = in;
		try {
			while (true) {
				byte cmd = din.readByte();
				byte[] body = new byte[din.readUnsignedShort()];
				din.readFully(body);
				InventoryReader.getInstance().queue(new Packet(cmd, body));
			}
		} catch (IOException e) {
			if (conn == mine) lost();
		}
	}

	private void lost() {
		// Only the first failure shows the message; connected false then makes later sends return
		// at once.
		if (!connected) return;
		AutoFlag.active = true;
		Game.showBox(new ChatMessage(0, new String[] { "Mat ket noi voi may chu." }));
		connected = false;
	}
}
