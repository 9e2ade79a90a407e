package server;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** The stand-in's one map: its monsters, NPCs and items on the ground. Callers hold its lock. */
final class World {
    final String mapName = "Lang Chai";
    final int mapId = 1, width = 480, height = 360;
    final List<Thing> things = new ArrayList<Thing>();
    final List<GameServer.Session> sessions = new ArrayList<GameServer.Session>();

    World() {
        things.add(Thing.mob(101, "Soi xam", 300, 190, 60));
        things.add(Thing.mob(102, "Soi xam", 330, 240, 60));
        things.add(Thing.mob(103, "Heo rung", 170, 260, 90));
        things.add(Thing.mob(104, "Heo rung", 400, 120, 90));
        things.add(Thing.npc(-3, "Lisa", 120, 100));
        things.add(Thing.npc(-36, "Phap Su", 170, 100));
        Thing potion = Thing.item(1001, 4, 1, "Binh HP nho", 1, 0);
        potion.x = 260;
        potion.y = 210;
        things.add(potion);
        Thing sword = Thing.item(1002, 3, 40, "Kiem go", 1, -1);
        sword.x = 210;
        sword.y = 170;
        things.add(sword);
    }

    void sendMap(GameServer.Session s) {
        GameServer.Hero h = s.hero;
        GameServer.Msg m = new GameServer.Msg().s(mapId).utf(mapName).s(width).s(height).b(h.zone).s(h.id).utf(h.name).b(h.classId);
        m.b(h.guild != null ? 1 : 0);
        if (h.guild != null) m.utf(h.guild);
        s.send(3, m.s(h.x).s(h.y));
        stats(s);
        s.send(9, new GameServer.Msg().b(0));
        bag(s, 1, 0);
        for (Thing t : things) if (t.state != 4) s.send(4, t.add());
    }

    void stats(GameServer.Session s) {
        GameServer.Hero h = s.hero;
        s.send(7, new GameServer.Msg().i(h.hp).i(h.maxHp).i(h.mp).i(h.maxMp).b(h.state));
    }

    /** Sends the bag: listType 1 = all of it, 0 = one category. */
    void bag(GameServer.Session s, int listType, int category) {
        List<Thing> list = new ArrayList<Thing>();
        for (Thing t : s.hero.bag) if (listType == 1 || t.category == category) list.add(t);
        GameServer.Msg m = new GameServer.Msg().b(listType).b(category).s(list.size());
        for (Thing t : list) t.writeItem(m);
        s.send(8, m);
    }

    void broadcast(int cmd, GameServer.Msg m) {
        for (GameServer.Session s : sessions) s.send(cmd, m);
    }

    void handle(GameServer.Session s, int cmd, DataInputStream in) throws IOException {
        GameServer.Hero h = s.hero;
        switch (cmd) {
            case 3:
                h.x = in.readShort();
                h.y = in.readShort();
                GameServer.log("[" + h.name + "] moves to " + h.x + "," + h.y);
                break;
            default:
                GameServer.log("[" + h.name + "] request " + cmd + " is not served");
        }
    }

    void tick() {
    }
}
