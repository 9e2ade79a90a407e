package server;

/** Something in the stand-in's world: a monster, an NPC, an item on the ground or in a bag. */
final class Thing {
    int id, kind, templateId, x, y, hp, maxHp, state;
    String name;
    long respawnAt;
    int npcType, stage, hit;
    String owner = "";
    int category, subCategory, quantity, level, bound, slot, potionType = -1;

    static Thing mob(int id, String name, int x, int y, int hp) {
        Thing t = new Thing();
        t.id = id;
        t.kind = 1;
        t.templateId = id;
        t.name = name;
        t.x = x;
        t.y = y;
        t.hp = t.maxHp = hp;
        return t;
    }

    static Thing npc(int id, String name, int x, int y) {
        Thing t = mob(id, name, x, y, 1);
        t.kind = 2;
        return t;
    }

    static Thing item(int id, int category, int templateId, String name, int quantity, int potionType) {
        Thing t = new Thing();
        t.id = id;
        t.kind = category;
        t.category = category;
        t.templateId = templateId;
        t.name = name;
        t.quantity = quantity;
        t.potionType = potionType;
        return t;
    }

    static Thing equipment(int id, int templateId, String name, int colour, int slot) {
        Thing t = item(id, 3, templateId, name, 1, -1);
        t.level = colour;
        t.slot = slot;
        return t;
    }

    GameServer.Msg add() {
        GameServer.Msg m = new GameServer.Msg().s(id).b(kind).s(templateId).utf(name).s(x).s(y).i(hp).i(maxHp);
        return kind == 2 ? m.b(npcType).utf(owner).b(stage) : m;
    }

    GameServer.Msg writeItem(GameServer.Msg m) {
        return m.s(id).b(category).b(subCategory).s(templateId).utf(name).s(quantity).b(level).b(bound).b(slot).b(potionType);
    }
}
