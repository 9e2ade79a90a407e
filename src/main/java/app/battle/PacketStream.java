package app.battle;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

/** One message from the server: its command id and its fields. */
public final class PacketStream {
	public byte cmd;
	private final DataInputStream in;

	public PacketStream(byte cmd, byte[] body) {
		this.cmd = cmd;
		in = new DataInputStream(new ByteArrayInputStream(body));
	}

	public DataInputStream input() {
		return in;
	}
}
