package app.battle2;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

/** One message from the server: its command id and its fields. */
public final class Packet {
	public byte cmd;
	private final DataInputStream in;

	public Packet(byte cmd, byte[] body) {
		this.cmd = cmd;
		in = new DataInputStream(new ByteArrayInputStream(body));
	}

	public DataInputStream stream() {
		return in;
	}
}
