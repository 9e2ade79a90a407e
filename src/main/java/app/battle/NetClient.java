/*
 * Builds request bodies and sends them as frames through NetSession. Each method calls begin for a
 * new buffer, writes its fields in a fixed order and calls end with its command number. The
 * methods are synchronized because they all share the bytes and out fields. IOExceptions are
 * ignored: writes go to a byte buffer, and send handles failure on the socket itself.
 */
package app.battle;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** The requests the client sends; each goes out as one frame (see NetSession). */
public final class NetClient {
	private static final NetClient instance = new NetClient();
	/**
	 * Both fields are replaced by each begin, so writes between begin and end belong to one
	 * request.
	 */
	private ByteArrayOutputStream bytes;
	private DataOutputStream out;

	public static NetClient getInstance() {
		return instance;
	}

	private DataOutputStream begin() {
		bytes = new ByteArrayOutputStream();
		out = new DataOutputStream(bytes);
		return out;
	}

	/**
	 * NetSession.send drops the frame silently while not connected.
	 */
	private void end(int cmd) {
		NetSession.getInstance().send(cmd, bytes.toByteArray());
	}

	/**
	 * Fields go in this order: user, pass, mode byte, three strings, an int version and a final
	 * byte.
	 */
	public synchronized void login(String user, String pass, int mode, String k1, String k2, String k3, int version, byte b) {
		try {
			begin().writeUTF(user);
			out.writeUTF(pass);
			out.writeByte(mode);
			out.writeUTF(k1);
			out.writeUTF(k2);
			out.writeUTF(k3);
			out.writeInt(version);
			out.writeByte(b);
			end(1);
		} catch (IOException e) {
		}
	}

	public synchronized void selectChar(short id) {
		try {
			begin().writeShort(id);
			end(2);
		} catch (IOException e) {
		}
	}

	/**
	 * Coordinates are truncated to shorts by the caller.
	 */
	public synchronized void move(short x, short y) {
		try {
			begin().writeShort(x);
			out.writeShort(y);
			end(3);
		} catch (IOException e) {
		}
	}

	public synchronized void useSkill(short skillId, short targetId) {
		try {
			begin().writeShort(skillId);
			out.writeShort(targetId);
			end(4);
		} catch (IOException e) {
		}
	}

	public synchronized void revive(byte mode) {
		try {
			begin().writeByte(mode);
			end(5);
		} catch (IOException e) {
		}
	}

	public synchronized void useItem(short id) {
		try {
			begin().writeShort(id);
			end(6);
		} catch (IOException e) {
		}
	}

	public synchronized void pickItem(short id, int actorType) {
		try {
			begin().writeShort(id);
			out.writeByte(actorType);
			end(7);
		} catch (IOException e) {
		}
	}

	public synchronized void feedPet(short petId, short foodId, byte foodType, byte qty) {
		try {
			begin().writeShort(petId);
			out.writeShort(foodId);
			out.writeByte(foodType);
			out.writeByte(qty);
			end(8);
		} catch (IOException e) {
		}
	}

	/**
	 * The enhance panel uses action 2 for enhancing and action 3 for putting an item in the slot.
	 */
	public synchronized void upgradeAction(byte action, short id, byte x) {
		try {
			begin().writeByte(action);
			out.writeShort(id);
			out.writeByte(x);
			end(9);
		} catch (IOException e) {
		}
	}

	public synchronized void openNpcMenu(short npc, byte b, byte option) {
		try {
			begin().writeShort(npc);
			out.writeByte(b);
			out.writeByte(option);
			end(10);
		} catch (IOException e) {
		}
	}

	public synchronized void talkToNpc(byte npc) {
		try {
			begin().writeByte(npc);
			end(11);
		} catch (IOException e) {
		}
	}

	public synchronized void openGuildStorage(byte b) {
		try {
			begin().writeByte(b);
			end(12);
		} catch (IOException e) {
		}
	}

	public synchronized void sellItem(byte invType, short id, byte qty) {
		try {
			begin().writeByte(invType);
			out.writeShort(id);
			out.writeByte(qty);
			end(13);
		} catch (IOException e) {
		}
	}

	/** An answer to a server dialog (DIALOG): its kind 1-5, the action and the dialog's token. */
	public synchronized void answerDialog(int kind, int action, String token) {
		try {
			begin().writeByte(kind);
			out.writeByte(action);
			out.writeUTF(token);
			end(17);
		} catch (IOException e) {
		}
	}

	public synchronized void changeZone(byte zone) {
		// The zone choice is reported before the frame is built, so it is reported even when the
		// frame is dropped.
		Zone2AutoEntry.onZoneSelect(zone);
		try {
			begin().writeByte(zone);
			end(18);
		} catch (IOException e) {
		}
	}

	public synchronized void replyPrompt(short mobId, byte opcode, byte answer) {
		// Like changeZone, the reply is reported before it is sent.
		Zone2AutoEntry.onJoinReply(mobId, opcode, answer);
		try {
			begin().writeShort(mobId);
			out.writeByte(opcode);
			out.writeByte(answer);
			end(19);
		} catch (IOException e) {
		}
	}

	/** A move of the cup-opening game: 1 open with a ticket, 3 pick a reward slot, 4 reopen, 0 leave. */
	public synchronized void cup(byte op, byte arg) {
		try {
			begin().writeByte(op);
			out.writeByte(arg);
			end(20);
		} catch (IOException e) {
		}
	}
}
