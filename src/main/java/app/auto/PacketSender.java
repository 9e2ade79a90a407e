/*
 * Builds each client request in a fresh byte buffer and hands it, with its command id, to
 * ReconnectHelper.send. Every public method is synchronized because begin() and end() share the
 * bytes and out fields: begin() replaces them, the method writes its fields with DataOutputStream,
 * and end() sends what was written. A write failure is swallowed, and since end() is skipped the
 * request is not sent. Command ids run from 1 to 20, one per request, except that all dialog
 * answers share 17 and differ in their first byte.
 */
package app.auto;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** The requests the client sends; each goes out as one frame (see ReconnectHelper). */
public final class PacketSender {
    private static final PacketSender instance = new PacketSender();
    private ByteArrayOutputStream bytes;
    private DataOutputStream out;

    public static PacketSender getInstance() {
        return instance;
    }

    /**
     * Must open every request; the new buffer keeps an earlier request's bytes out of this one.
     */
    private DataOutputStream begin() {
        bytes = new ByteArrayOutputStream();
        out = new DataOutputStream(bytes);
        return out;
    }

    /**
     * Sends the whole buffer written since the last begin().
     */
    private void end(int cmd) {
        ReconnectHelper.getInstance().send(cmd, bytes.toByteArray());
    }

    /**
     * Strings go as writeUTF, a 2-byte length then modified UTF-8; the server is sent as its index
     * byte.
     */
    public synchronized void sendLogin(String account, String password, ServerType server, String k1, String k2, String k3, int version, byte b) {
        try {
            begin().writeUTF(account);
            out.writeUTF(password);
            out.writeByte(server.index);
            out.writeUTF(k1);
            out.writeUTF(k2);
            out.writeUTF(k3);
            out.writeInt(version);
            out.writeByte(b);
            end(1);
        } catch (IOException e) {
        }
    }

    public synchronized void sendSelectChar(short id) {
        try {
            begin().writeShort(id);
            end(2);
        } catch (IOException e) {
        }
    }

    public synchronized void sendMove(short x, short y) {
        try {
            begin().writeShort(x);
            out.writeShort(y);
            end(3);
        } catch (IOException e) {
        }
    }

    public synchronized void sendUseSkill(short skillId, short targetId) {
        try {
            begin().writeShort(skillId);
            out.writeShort(targetId);
            end(4);
        } catch (IOException e) {
        }
    }

    public synchronized void sendRevive(byte mode) {
        try {
            begin().writeByte(mode);
            end(5);
        } catch (IOException e) {
        }
    }

    public synchronized void sendUseItem(short id) {
        try {
            begin().writeShort(id);
            end(6);
        } catch (IOException e) {
        }
    }

    public synchronized void sendInteract(short entityId, int kind) {
        try {
            begin().writeShort(entityId);
            out.writeByte(kind);
            end(7);
        } catch (IOException e) {
        }
    }

    public synchronized void sendPetFeed(short petId, short foodId, byte category, byte count) {
        try {
            begin().writeShort(petId);
            out.writeShort(foodId);
            out.writeByte(category);
            out.writeByte(count);
            end(8);
        } catch (IOException e) {
        }
    }

    public synchronized void sendEnchantAction(byte action, short scrollId, byte b) {
        try {
            begin().writeByte(action);
            out.writeShort(scrollId);
            out.writeByte(b);
            end(9);
        } catch (IOException e) {
        }
    }

    public synchronized void sendOpenMenu(short npcId, byte b, byte option) {
        try {
            begin().writeShort(npcId);
            out.writeByte(b);
            out.writeByte(option);
            end(10);
        } catch (IOException e) {
        }
    }

    /**
     * npcId is a single byte here, unlike the short id in sendOpenMenu.
     */
    public synchronized void sendSelectOption(byte npcId) {
        try {
            begin().writeByte(npcId);
            end(11);
        } catch (IOException e) {
        }
    }

    public synchronized void sendOpenVault(byte b) {
        try {
            begin().writeByte(b);
            end(12);
        } catch (IOException e) {
        }
    }

    public synchronized void sendItemAction(byte category, short itemId, byte action) {
        try {
            begin().writeByte(category);
            out.writeShort(itemId);
            out.writeByte(action);
            end(13);
        } catch (IOException e) {
        }
    }

    public synchronized void requestCharInfo(short playerId) {
        try {
            begin().writeShort(playerId);
            end(14);
        } catch (IOException e) {
        }
    }

    public synchronized void requestImage(byte type, short imageId) {
        try {
            begin().writeByte(type);
            out.writeShort(imageId);
            end(15);
        } catch (IOException e) {
        }
    }

    public synchronized void requestObjectInfo(short objectId) {
        try {
            begin().writeShort(objectId);
            end(16);
        } catch (IOException e) {
        }
    }

    /** An answer to a server dialog (DIALOG): its kind 1-5, the action and the dialog's token. */
    private void sendDialogAnswer(int kind, int action, String token) {
        try {
            begin().writeByte(kind);
            out.writeByte(action);
            out.writeUTF(token);
            end(17);
        } catch (IOException e) {
        }
    }

    public synchronized void sendChoice(byte action, String token) {
        // Kinds follow the DIALOG kinds: choice 1, accept 2, trade 3, confirm and refuse 4,
        // command 5.
        sendDialogAnswer(1, action, token);
    }

    public synchronized void sendAccept(byte action, String token) {
        sendDialogAnswer(2, action, token);
    }

    public synchronized void sendTradeRequest(byte action, String token, byte b, short s, int i) {
        sendDialogAnswer(3, action, token);
    }

    public synchronized void sendConfirm(byte action, String token) {
        sendDialogAnswer(4, action, token);
    }

    public synchronized void sendRefuse(String token, byte b) {
        // A refusal is a kind 4 answer with action 2, the same pair the right button of a kind 4
        // box carries.
        sendDialogAnswer(4, 2, token);
    }

    public synchronized void sendCommand(byte action, String token) {
        sendDialogAnswer(5, action, token);
    }

    public synchronized void requestZoneChange(byte zoneIndex) {
        // ZoneAutoJoin learns of the choice before the request is built, even if writing then
        // fails.
        ZoneAutoJoin.onZoneSelect(zoneIndex);
        try {
            begin().writeByte(zoneIndex);
            end(18);
        } catch (IOException e) {
        }
    }

    public synchronized void sendDialogReply(short mobId, byte opcode, byte answer) {
        // ZoneAutoJoin sees the reply first, as with zone changes.
        ZoneAutoJoin.onJoinReply(mobId, opcode, answer);
        try {
            begin().writeShort(mobId);
            out.writeByte(opcode);
            out.writeByte(answer);
            end(19);
        } catch (IOException e) {
        }
    }

    /** A move of the cup-opening game: 1 open with a ticket, 3 pick a reward slot, 4 reopen, 0 leave. */
    public synchronized void sendCup(byte op, byte arg) {
        try {
            begin().writeByte(op);
            out.writeByte(arg);
            end(20);
        } catch (IOException e) {
        }
    }
}
