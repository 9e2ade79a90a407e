/*
 * Builds each client request body with a DataOutputStream and hands it to PopupManager, which
 * frames it with its command id. Every sending method calls begin() for a fresh buffer, writes its
 * fields in a fixed order and ends with end(cmd). begin() and end() share the bytes and out
 * fields, which is why the public methods are synchronized: two requests cannot write into one
 * buffer. Field order and widths must match what the server reads.
 */
package app.battle2;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** The requests the client sends; each goes out as one frame (see PopupManager). */
public final class PacketSender {
	/**
	 * The single shared sender, reached through instance().
	 */
	private static final PacketSender instance = new PacketSender();
	private ByteArrayOutputStream bytes;
	private DataOutputStream out;

	public static PacketSender instance() {
		return instance;
	}

	/**
	 * A new buffer every time, so no bytes of an earlier request carry over.
	 */
	private DataOutputStream begin() {
		bytes = new ByteArrayOutputStream();
		out = new DataOutputStream(bytes);
		return out;
	}

	/**
	 * PopupManager.send drops the body while not connected.
	 */
	private void end(int cmd) {
		PopupManager.getInstance().send(cmd, bytes.toByteArray());
	}

	/**
	 * Body: UTF user, UTF pass, byte mode, three UTFs, int version, byte b. writeUTF throws
	 * UTFDataFormatException past 65535 encoded bytes; end(1) is then never reached and nothing is
	 * sent.
	 */
	public synchronized void login(String user, String pass, Integer mode, String k1, String k2, String k3, int version, byte b) {
		try {
			begin().writeUTF(user);
			out.writeUTF(pass);
			out.writeByte(mode.intValue());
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

	public synchronized void reviveTo(byte mode) {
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

	/**
	 * kind goes out as its low 8 bits; e.g. 300 is sent as 44.
	 */
	public synchronized void attack(short id, int kind) {
		try {
			begin().writeShort(id);
			out.writeByte(kind);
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

	public synchronized void sendUpgrade(byte action, short id, byte x) {
		try {
			begin().writeByte(action);
			out.writeShort(id);
			out.writeByte(x);
			end(9);
		} catch (IOException e) {
		}
	}

	public synchronized void openNpc(short npc, byte b, byte option) {
		try {
			begin().writeShort(npc);
			out.writeByte(b);
			out.writeByte(option);
			end(10);
		} catch (IOException e) {
		}
	}

	public synchronized void sendNpcCommand(byte npc) {
		try {
			begin().writeByte(npc);
			end(11);
		} catch (IOException e) {
		}
	}

	public synchronized void openVault(byte b) {
		try {
			begin().writeByte(b);
			end(12);
		} catch (IOException e) {
		}
	}

	public synchronized void tradeItem(byte invType, short id, byte qty) {
		try {
			begin().writeByte(invType);
			out.writeShort(id);
			out.writeByte(qty);
			end(13);
		} catch (IOException e) {
		}
	}

	public synchronized void requestZone(byte zone) {
		// ZoneTwoManager is told before the frame is built, so it hears of the zone even when the
		// send is dropped.
		ZoneTwoManager.onRegionChanged(zone);
		try {
			begin().writeByte(zone);
			end(18);
		} catch (IOException e) {
		}
	}

	public synchronized void answerPrompt(short mobId, byte opcode, byte answer) {
		// As in requestZone, ZoneTwoManager sees the answer whether or not the frame goes out.
		ZoneTwoManager.onServerReply(mobId, opcode, answer);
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

	public synchronized void requestEntityInfo(short id) {
		try {
			begin().writeShort(id);
			end(14);
		} catch (IOException e) {
		}
	}

	public synchronized void requestEffectImage(byte type, short id) {
		try {
			begin().writeByte(type);
			out.writeShort(id);
			end(15);
		} catch (IOException e) {
		}
	}

	public synchronized void requestPortal(short id) {
		try {
			begin().writeShort(id);
			end(16);
		} catch (IOException e) {
		}
	}

	/** An action of the context menu on a named player: its option 1-5, the choice, the player's name. */
	private void targetAction(int option, int choice, String target) {
		// Command 21 for all six methods below, which call it only from inside their own lock;
		// option 4 serves both the enchant and the cancel.
		try {
			begin().writeByte(option);
			out.writeByte(choice);
			out.writeUTF(target);
			end(21);
		} catch (IOException e) {
		}
	}

	public synchronized void sendItemAction(byte choice, String target) {
		targetAction(1, choice, target);
	}

	public synchronized void sendInvite(byte choice, String target) {
		targetAction(2, choice, target);
	}

	public synchronized void sendCombine(byte choice, String target, byte b, short s, int i) {
		targetAction(3, choice, target);
	}

	public synchronized void sendEnchant(byte choice, String target) {
		targetAction(4, choice, target);
	}

	public synchronized void sendEnchantCancel(String target, byte b) {
		// Option 4 with the choice fixed at 2 for the named player.
		targetAction(4, 2, target);
	}

	public synchronized void sendSocket(byte choice, String target) {
		targetAction(5, choice, target);
	}
}
