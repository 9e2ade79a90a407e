package server;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * STAND-IN for the game's server, which can't be had: a small world kept in memory that answers
 * the three client variants (app.auto, app.battle, app.battle2). It serves 127.0.0.1:2389 by
 * default (first argument: another port) and prints one line for each request it handles.
 *
 * Framing, both ways: [byte cmd][unsigned short length][fields], fields in DataOutput encoding
 * (UTF = modified UTF-8 with a short length).
 *
 * Client to server:
 *   1 LOGIN        UTF account, UTF password, byte server, UTF key1, UTF key2, UTF key3, int version, byte b
 *   2 SELECT_CHAR  short charId
 *   3 MOVE         short x, short y
 *   4 USE_SKILL    short skillId, short targetId (-1 = none)
 *   5 REVIVE       byte mode (0 = village, 1 = in place)
 *   6 USE_ITEM     short itemId (negative = mount item)
 *   7 INTERACT     short entityId, byte kind (pick up a ground item)
 *   8 PET_FEED     short petId, short foodItemId, byte foodCategory, byte count
 *   9 ENCHANT      byte action (0 place scroll, 1 remove scroll, 2 enchant with b = 0 gold / 1 gem,
 *                  3 put the equipment item id in the slot), short id, byte b
 *  10 OPEN_MENU    short npcId, byte b, byte option
 *  11 SELECT_OPT   byte npcId (so every NPC's id, a holy fire's too, fits in a byte)
 *  12 OPEN_VAULT   byte b
 *  13 ITEM_ACTION  byte category, short itemId, byte action (1 = sell)
 *  14 CHAR_INFO    short playerId
 *  15 IMAGE        byte type, short imageId
 *  16 OBJECT_INFO  short objectId
 *  17 DIALOG_ANS   byte kind (1-5), byte action, UTF token
 *  18 ZONE_CHANGE  byte zoneIndex
 *  19 DIALOG_REPLY short mobId, byte opcode, byte answer
 *  20 CUP          byte op (1 open with a ticket, 3 pick a reward slot, 4 reopen, 0 leave), byte cup or slot
 *  21 TARGET_ACT   byte option (1-5), byte choice, UTF playerName: an action of a player's context menu
 *
 * Server to client:
 *   1 INFO         UTF text (the message line)
 *   2 CHAR_LIST    byte n, n x (short id, UTF name, byte classId)
 *   3 ENTER_MAP    short mapId, UTF mapName, short width, short height, byte zone, short charId,
 *                  UTF name, byte classId, boolean inGuild [UTF guildName], short x, short y,
 *                  boolean firstEntry (a new character sees the intro)
 *   4 ENTITY_ADD   short id, byte kind (1 monster, 2 NPC, 3/4/5/7 ground item, 6 player), short templateId,
 *                  UTF name, short x, short y, int hp, int maxHp; an NPC then byte npcType, UTF owner,
 *                  byte stage. An id already shown is replaced.
 *   5 ENTITY_DEL   short id
 *   6 ENTITY_UPD   short id, short x, short y, int hp, byte state (4 = dead)
 *   7 STATS        int hp, int maxHp, int mp, int maxMp, byte state
 *   8 INVENTORY    byte listType (0 one category, 1 whole bag, 2 changed items), byte category,
 *                  short n, n x (short id, byte category, byte subCategory, short templateId,
 *                  UTF name, short quantity, byte level, byte bound, byte slot, byte potionType)
 *   9 SKILLS       byte n, n x (short id, UTF name, byte type, byte targetType, short range,
 *                  byte levels, levels x (short manaCost, short cooldownMs))
 *  12 BOX          byte type, UTF sender, UTF text (a message box)
 *  13 PET          short petId, byte category (9 = the own pet), short growth, short growthMax
 *  14 GUILD        UTF guildName (the character joined it)
 *  11 DIALOG       byte kind (1 choice, 2 accept, 3 trade, 4 yes/no, 5 command), short npcId, UTF token,
 *                  UTF body, byte n, n x UTF option (kind 1); answered by DIALOG_ANS
 *  19 MAP_OBJECT   short id, short templateId, byte flags, UTF name, short x, short y, byte baseAct, byte type
 *  20 OBJECT_INFO  short id, byte baseAct, boolean hidden
 *  21 TILES        byte n, n x (byte type 0-8, short x, short y): the map's animated tiles
 *  22 CHAR_INFO    short id, UTF name, byte level, byte x, byte y, short kind, byte n, n x int stat,
 *                  byte m, m x byte
 *  23 EFFECT       short effectId, short targetId (a skill's effect on an entity)
 *  24 IMAGE        byte type, short imageId, unsigned short length, length x byte (a PNG)
 *  25 PARTS        byte n, n x byte itemCode: the character's look, one code per part
 *  26 MOUNT        short mountItemId (the character rides it)
 *  10 PROMPT       short mobId, byte opcode (-112 = enter zone 2), UTF text; answered by DIALOG_REPLY
 *  16 CUP          byte op: 0 the game ends; 1 the board: byte cup, byte number; 2 the result:
 *                  byte win, byte number, byte pickedSlot
 *  17 CUP_OPEN     byte n, n x (short playerId, UTF name), byte cups, cups x UTF name
 *  18 POPUP        byte slot, UTF text
 *  15 ENCHANT      byte op: 0 opens the enchant screen (an INVENTORY of listType 0, category 7, the
 *                  materials, follows); 1 the slot: short itemId (-1 empty), byte level,
 *                  short scrollId (-1 none), boolean result (true right after an enchant)
 */
public final class GameServer {
    static final Map<String, Account> accounts = new HashMap<String, Account>();
    static final World world = new World();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 2389;
        ServerSocket server = new ServerSocket(port, 10, InetAddress.getByName("127.0.0.1"));
        log("stand-in listening on 127.0.0.1:" + port);
        Thread ticker = new Thread(new Runnable() {
            public void run() {
                while (true) {
                    try {
                        Thread.sleep(250);
                    } catch (InterruptedException e) {
                        return;
                    }
                    world.tick();
                }
            }
        });
        ticker.setDaemon(true);
        ticker.start();
        while (true) {
            final Socket s = server.accept();
            new Thread(new Runnable() {
                public void run() {
                    new Session(s).serve();
                }
            }).start();
        }
    }

    static synchronized void log(String line) {
        System.out.println(line);
        System.out.flush();
    }

    static final class Account {
        String name, password;
        Hero hero;
    }

    /** One client's connection. */
    static final class Session {
        final Socket socket;
        DataOutputStream out;
        Account account;
        Hero hero;

        Session(Socket socket) {
            this.socket = socket;
        }

        void serve() {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                out = new DataOutputStream(socket.getOutputStream());
                while (true) {
                    int cmd = in.readByte();
                    byte[] body = new byte[in.readUnsignedShort()];
                    in.readFully(body);
                    synchronized (world) {
                        handle(cmd, new DataInputStream(new java.io.ByteArrayInputStream(body)));
                    }
                }
            } catch (IOException e) {
                synchronized (world) {
                    if (hero != null) {
                        world.sessions.remove(this);
                        log("[" + hero.name + "] disconnected");
                    }
                }
            }
        }

        void send(int cmd, Msg m) {
            byte[] b = m.bytes.toByteArray();
            try {
                synchronized (this) {
                    out.writeByte(cmd);
                    out.writeShort(b.length);
                    out.write(b);
                    out.flush();
                }
            } catch (IOException e) {
            }
        }

        void info(String text) {
            send(1, new Msg().utf(text));
        }

        void box(int type, String sender, String text) {
            send(12, new Msg().b(type).utf(sender).utf(text));
        }

        void handle(int cmd, DataInputStream in) throws IOException {
            if (cmd == 1) {
                login(in.readUTF(), in.readUTF());
                return;
            }
            if (account == null) return;
            if (cmd == 2) {
                in.readShort();
                enter();
                return;
            }
            if (hero == null) return;
            world.handle(this, cmd, in);
        }

        void login(String name, String password) {
            Account a = accounts.get(name);
            if (a == null) {
                a = new Account();
                a.name = name;
                a.password = password;
                a.hero = new Hero(accounts.size() + 1, name);
                accounts.put(name, a);
                log("[" + name + "] account made at its first login, with the character " + a.hero.name);
            } else if (!a.password.equals(password)) {
                log("[" + name + "] login refused: wrong password");
                box(0, "", "Sai mat khau!");
                return;
            } else {
                log("[" + name + "] login");
            }
            account = a;
            send(2, new Msg().b(1).s(a.hero.id).utf(a.hero.name).b(a.hero.classId));
        }

        void enter() {
            hero = account.hero;
            hero.zone = 0;
            world.sessions.remove(this);
            world.sessions.add(this);
            log("[" + hero.name + "] chose character " + hero.id + " and enters map " + world.mapName + " at " + hero.x + "," + hero.y);
            world.sendMap(this);
        }
    }

    /** Writes one message's fields. */
    static final class Msg {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final DataOutputStream out = new DataOutputStream(bytes);

        Msg b(int v) {
            try {
                out.writeByte(v);
            } catch (IOException e) {
            }
            return this;
        }

        Msg s(int v) {
            try {
                out.writeShort(v);
            } catch (IOException e) {
            }
            return this;
        }

        Msg i(int v) {
            try {
                out.writeInt(v);
            } catch (IOException e) {
            }
            return this;
        }

        Msg raw(byte[] v) {
            try {
                out.write(v);
            } catch (IOException e) {
            }
            return this;
        }

        Msg utf(String v) {
            try {
                out.writeUTF(v);
            } catch (IOException e) {
            }
            return this;
        }
    }

    /** The own character of an account. */
    static final class Hero {
        int id, classId, x = 240, y = 200, hp = 200, maxHp = 200, mp = 100, maxMp = 100, state;
        int zone, gold = 1000, gems = 20;
        int petGrowth = 40, petGrowthMax = 100, enchantItem = -1, enchantScroll = -1, cupNumber = -1;
        long zone2Until;
        boolean entered;
        String name, guild;
        final List<Thing> bag = new ArrayList<Thing>();

        Hero(int id, String name) {
            this.id = id;
            this.name = name;
            bag.add(Thing.item(1, 4, 1, "Binh HP nho", 5, 0));
            bag.add(Thing.item(3, 4, 3, "Binh MP nho", 5, 1));
            bag.add(Thing.item(48, 4, 48, "Keo pet", 3, -1));
            bag.add(Thing.item(62, 4, 62, "Ngua", 1, 44));
            bag.add(Thing.item(67, 4, 67, "Lua thieng", 2, -1));
            bag.add(Thing.item(68, 4, 68, "Binh dau", 2, -1));
            bag.add(Thing.item(80, 4, 80, "Dong bac Tyche", 1, -1));
            bag.add(Thing.item(52, 4, 52, "Ve mo ly", 3, -1));
            bag.add(Thing.item(4, 7, 4, "Da may man", 3, -1));
            bag.add(Thing.item(12, 7, 12, "Co 3 la", 2, -1));
            bag.add(Thing.equipment(5001, 10, "Ao vai", 0, 1));
            bag.add(Thing.equipment(5002, 11, "Mu da", 1, 2));
            bag.add(Thing.equipment(5003, 12, "Gang tay", 2, 3));
        }

        Thing find(int category, int id) {
            for (Thing t : bag) if (t.category == category && t.id == id) return t;
            return null;
        }
    }
}
