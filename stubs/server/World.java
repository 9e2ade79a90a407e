package server;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/** The stand-in's one map: its monsters, NPCs and items on the ground. Callers hold its lock. */
final class World {
    final String mapName = "Lang Chai";
    final int mapId = 2, width = 640, height = 480;
    final long zone2Seconds = Long.getLong("zone2.seconds", 7200);
    final List<Thing> things = new ArrayList<Thing>();
    final List<GameServer.Session> sessions = new ArrayList<GameServer.Session>();
    final Random random = new Random();
    int nextId = 2000;

    /** Skills: id, name, type, targetType, range, manaCost, cooldownMs, damage (negative heals). */
    static final Object[][] SKILLS = {
        { 0, "Chem", 0, 0, 60, 0, 600, 20 },
        { 1, "Loc xoay", 0, 0, 120, 5, 3000, 35 },
        { 2, "Hoi phuc", 1, 1, 0, 10, 8000, -40 },
        { 3, "Noi cong", 2, 0, 0, 0, 0, 0 },
    };

    World() {
        things.add(Thing.mob(101, "Soi xam", 300, 190, 60));
        things.add(Thing.mob(102, "Soi xam", 330, 240, 60));
        things.add(Thing.mob(103, "Heo rung", 170, 260, 90));
        things.add(Thing.mob(104, "Heo rung", 400, 120, 90));
        Thing scorpion = Thing.mob(105, "Bo cap doc", 600, 440, 400);
        scorpion.hit = 250;
        things.add(scorpion);
        things.add(Thing.npc(-3, "Lisa", 120, 100));
        things.add(Thing.npc(-36, "Phap Su", 170, 100));
        things.add(Thing.npc(-2, "Zoro", 70, 150));
        things.add(Thing.npc(-44, "Miss Anna", 220, 100));
        things.add(Thing.npc(-60, "Ông già Noel", 270, 100));
        things.add(Thing.npc(-4, "Doubar", 320, 100));
        things.add(Thing.npc(-61, "Loa thong bao", 370, 100));
        Thing swordsman = Thing.mob(9001, "Kiem Khach", 200, 240, 180);
        swordsman.kind = 6;
        things.add(swordsman);
        Thing archer = Thing.mob(9002, "Cung Thu", 280, 160, 150);
        archer.kind = 6;
        things.add(archer);
        drop(4, 260, 210);
        drop(3, 210, 170);
    }

    /** Puts an item on the ground: category 4 a potion, 3 a piece of equipment of a random colour. */
    Thing drop(int category, int x, int y) {
        Thing t = category == 4 ? Thing.item(nextId++, 4, 1, "Binh HP nho", 1, 0)
                : Thing.equipment(nextId++, 20 + random.nextInt(5), "Giap sat", random.nextInt(4), random.nextInt(7));
        t.x = x;
        t.y = y;
        things.add(t);
        broadcast(4, t.add());
        return t;
    }

    /** An id for a new NPC: it fits the byte SELECT_OPT sends, and nothing else holds it. */
    int freeNpcId() {
        int id = -100;
        while (id > -128 && find(id) != null) id--;
        return id;
    }

    Thing find(int id) {
        for (Thing t : things) if (t.id == id) return t;
        return null;
    }

    static int dist(int x1, int y1, int x2, int y2) {
        return (int) Math.sqrt((double) (x1 - x2) * (x1 - x2) + (double) (y1 - y2) * (y1 - y2));
    }

    void sendMap(GameServer.Session s) {
        GameServer.Hero h = s.hero;
        GameServer.Msg m = new GameServer.Msg().s(mapId).utf(mapName).s(width).s(height).b(h.zone).s(h.id).utf(h.name).b(h.classId);
        m.b(h.guild != null ? 1 : 0);
        if (h.guild != null) m.utf(h.guild);
        s.send(3, m.s(h.x).s(h.y).b(h.entered ? 0 : 1));
        h.entered = true;
        stats(s);
        GameServer.Msg sk = new GameServer.Msg().b(SKILLS.length);
        for (Object[] k : SKILLS)
            sk.s((Integer) k[0]).utf((String) k[1]).b((Integer) k[2]).b((Integer) k[3]).s((Integer) k[4]).b(1).s((Integer) k[5]).s((Integer) k[6]);
        s.send(9, sk);
        bag(s, 1, 0);
        pet(s);
        for (Thing t : things) s.send(4, t.add());
        s.send(25, new GameServer.Msg().b(7).b(0).b(14).b(28).b(32).b(44).b(54).b(61));
        s.send(19, new GameServer.Msg().s(3001).s(50).b(0).utf("Cot co").s(150).s(220).b(0).b(0));
        s.send(19, new GameServer.Msg().s(3002).s(51).b(0).utf("Gieng nuoc").s(330).s(300).b(2).b(0));
        GameServer.Msg tiles = new GameServer.Msg().b(9);
        for (int i = 0; i < 9; i++) tiles.b(i).s(24 * i).s(24);
        s.send(21, tiles);
    }

    void stats(GameServer.Session s) {
        GameServer.Hero h = s.hero;
        s.send(7, new GameServer.Msg().i(h.hp).i(h.maxHp).i(h.mp).i(h.maxMp).b(h.state));
    }

    void pet(GameServer.Session s) {
        s.send(13, new GameServer.Msg().s(900 + s.hero.id).b(9).s(s.hero.petGrowth).s(s.hero.petGrowthMax));
    }

    /** Sends the bag: listType 1 = all of it, 0 = one category. */
    void bag(GameServer.Session s, int listType, int category) {
        List<Thing> list = new ArrayList<Thing>();
        for (Thing t : s.hero.bag) if (listType == 1 || t.category == category) list.add(t);
        GameServer.Msg m = new GameServer.Msg().b(listType).b(category).s(list.size());
        for (Thing t : list) t.writeItem(m);
        s.send(8, m);
    }

    /** Takes one of a bag item; false when there is none. */
    boolean take(GameServer.Session s, Thing item) {
        if (item == null || item.quantity <= 0) return false;
        if (--item.quantity == 0) s.hero.bag.remove(item);
        bag(s, 0, item.category);
        return true;
    }

    void broadcast(int cmd, GameServer.Msg m) {
        for (GameServer.Session s : sessions) s.send(cmd, m);
    }

    void handle(GameServer.Session s, int cmd, DataInputStream in) throws IOException {
        GameServer.Hero h = s.hero;
        String who = "[" + h.name + "] ";
        switch (cmd) {
            case 3:
                h.x = in.readShort();
                h.y = in.readShort();
                GameServer.log(who + "moves to " + h.x + "," + h.y);
                break;
            case 4:
                cast(s, in.readShort(), in.readShort());
                break;
            case 5:
                revive(s, in.readByte());
                break;
            case 6:
                useItem(s, in.readShort());
                break;
            case 7: {
                Thing t = find(in.readShort());
                in.readByte();
                if (t == null || t.kind < 3 || t.kind == 6 || dist(h.x, h.y, t.x, t.y) > 300) {
                    GameServer.log(who + "picks up nothing: no item in reach");
                    break;
                }
                things.remove(t);
                broadcast(5, new GameServer.Msg().s(t.id));
                Thing same = t.category == 4 ? h.find(4, t.templateId) : null;
                if (same != null) same.quantity++;
                else {
                    if (t.category == 4) t.id = t.templateId;
                    h.bag.add(t);
                }
                bag(s, 0, t.category);
                GameServer.log(who + "picks up " + t.name + "; the bag holds " + h.bag.size() + " items");
                break;
            }
            case 8:
                feedPet(s, in.readShort(), in.readShort(), in.readByte());
                break;
            case 9:
                enchant(s, in.readByte(), in.readShort(), in.readByte());
                break;
            case 10:
                openMenu(s, in.readShort(), in.readByte(), in.readByte());
                break;
            case 11:
                selectOption(s, in.readByte());
                break;
            case 12:
                if (h.guild == null) {
                    GameServer.log(who + "asks for the guild vault without a guild");
                    s.box(0, "", "Ban chua co bang hoi!");
                } else {
                    GameServer.log(who + "opens the vault of " + h.guild);
                    s.info("Kho bang " + h.guild + " da mo");
                }
                break;
            case 13: {
                int category = in.readByte();
                Thing t = h.find(category, in.readShort());
                if (in.readByte() != 1 || t == null) break;
                h.bag.remove(t);
                int price = 50 * (t.level + 1);
                h.gold += price;
                bag(s, 0, category);
                s.info("Da ban " + t.name + " +" + price + " vang");
                GameServer.log(who + "sells " + t.name + " (" + t.id + ") for " + price + " gold; gold " + h.gold + ", bag " + h.bag.size());
                break;
            }
            case 14: {
                int id = in.readShort();
                Thing t = find(id);
                String name = t != null && t.kind == 6 ? t.name : id == h.id ? h.name : null;
                if (name == null) break;
                int hp = t != null ? t.maxHp : h.maxHp;
                s.send(22, new GameServer.Msg().s(id).utf(name).b(10 + id % 7).b(0).b(0).s(6).b(2).i(hp).i(80).b(0));
                GameServer.log(who + "looks at player " + name + " (" + id + ")");
                break;
            }
            case 15: {
                int type = in.readByte(), id = in.readShort();
                byte[] png = image(id);
                s.send(24, new GameServer.Msg().b(type).s(id).s(png.length).raw(png));
                GameServer.log(who + "gets effect image " + id + " (" + png.length + " bytes)");
                break;
            }
            case 16: {
                int id = in.readShort();
                int act = (int) (System.currentTimeMillis() / 5000 % 2);
                s.send(20, new GameServer.Msg().s(id).b(act).b(0));
                GameServer.log(who + "asks for map object " + id + ": act " + act);
                break;
            }
            case 17: {
                int kind = in.readByte(), action = in.readByte();
                String token = in.readUTF();
                GameServer.log(who + "answers dialog " + token + " (kind " + kind + ") with action " + action);
                if (token.equals("doi-ngoc") && action == 1 && h.gold >= 100) {
                    h.gold -= 100;
                    h.gems++;
                    s.info("Doi thanh cong: gems " + h.gems);
                }
                break;
            }
            case 18:
                zone(s, in.readByte());
                break;
            case 21: {
                int option = in.readByte(), choice = in.readByte();
                GameServer.log(who + "does action " + option + "/" + choice + " on " + in.readUTF());
                break;
            }
            case 19: {
                int mobId = in.readShort(), opcode = in.readByte(), answer = in.readByte();
                if (mobId == h.id && opcode == -112) joinZone2(s, answer == 1);
                break;
            }
            case 20:
                cup(s, in.readByte(), in.readByte());
                break;
            default:
                GameServer.log(who + "request " + cmd + " is not served");
        }
    }

    void cast(GameServer.Session s, int skillId, int targetId) {
        GameServer.Hero h = s.hero;
        if (skillId < 0 || skillId >= SKILLS.length || h.state == 4) return;
        Object[] k = SKILLS[skillId];
        int mana = (Integer) k[5], damage = (Integer) k[7];
        if (h.mp < mana) return;
        h.mp -= mana;
        if (damage < 0) {
            h.hp = Math.min(h.maxHp, h.hp - damage);
            GameServer.log("[" + h.name + "] casts " + k[1] + ": hp " + h.hp);
            broadcast(23, new GameServer.Msg().s(skillId).s(h.id));
            stats(s);
            return;
        }
        Thing t = find(targetId);
        if (t == null || t.kind != 1 || t.state == 4 || dist(h.x, h.y, t.x, t.y) > (Integer) k[4] + 40) {
            GameServer.log("[" + h.name + "] casts " + k[1] + " at nothing in reach");
            stats(s);
            return;
        }
        int before = t.hp;
        t.hp = Math.max(0, t.hp - damage - random.nextInt(10));
        String line = "[" + h.name + "] casts " + k[1] + " at " + t.name + " " + t.id + ": hp " + before + " -> " + t.hp;
        if (t.hp == 0) {
            t.state = 4;
            t.respawnAt = System.currentTimeMillis() + 5000;
            line += ", it dies";
        } else {
            int hit = t.hit > 0 ? t.hit : 6 + random.nextInt(8);
            h.hp = Math.max(0, h.hp - hit);
            line += "; it hits back for " + hit + ", hp " + h.hp;
            if (h.hp == 0) {
                h.state = 4;
                line += ", " + h.name + " dies";
            }
        }
        GameServer.log(line);
        broadcast(6, new GameServer.Msg().s(t.id).s(t.x).s(t.y).i(t.hp).b(t.state));
        broadcast(23, new GameServer.Msg().s(skillId).s(t.id));
        if (t.state == 4) drop(t.id % 2 == 0 ? 4 : 3, t.x + 10, t.y + 6);
        stats(s);
    }

    void revive(GameServer.Session s, int mode) {
        GameServer.Hero h = s.hero;
        if (h.state != 4) return;
        if (mode == 1) {
            if (h.gems < 1) {
                s.box(0, "", "Khong du ngoc de hoi sinh tai cho!");
                return;
            }
            h.gems--;
            h.state = 0;
            h.hp = h.maxHp / 2;
            GameServer.log("[" + h.name + "] revives in place at " + h.x + "," + h.y + " for 1 gem; gems " + h.gems);
            stats(s);
        } else {
            h.state = 0;
            h.hp = h.maxHp;
            h.mp = h.maxMp;
            h.x = 60;
            h.y = 80;
            GameServer.log("[" + h.name + "] revives in the village at " + h.x + "," + h.y);
            sendMap(s);
        }
    }

    void useItem(GameServer.Session s, int id) {
        GameServer.Hero h = s.hero;
        String who = "[" + h.name + "] ";
        if (id < 0) {
            Thing mount = h.find(4, -id);
            if (mount == null) return;
            GameServer.log(who + "rides " + mount.name + " (" + mount.id + ")");
            s.send(26, new GameServer.Msg().s(mount.id));
            s.info("Da len " + mount.name);
            return;
        }
        Thing it = h.find(4, id);
        if (it == null) return;
        if (it.potionType == 0 || it.potionType == 1) {
            take(s, it);
            if (it.potionType == 0) h.hp = Math.min(h.maxHp, h.hp + 60);
            else h.mp = Math.min(h.maxMp, h.mp + 40);
            GameServer.log(who + "drinks " + it.name + ": hp " + h.hp + ", mp " + h.mp + "; " + it.quantity + " left");
            stats(s);
        } else if (id == 67) {
            take(s, it);
            Thing fire = Thing.npc(freeNpcId(), "Lua thieng", h.x + 20, h.y);
            fire.npcType = 110;
            fire.owner = h.name;
            fire.stage = 1;
            things.add(fire);
            broadcast(4, fire.add());
            GameServer.log(who + "lights a holy fire " + fire.id + " at " + fire.x + "," + fire.y);
        } else if (id == 68) {
            Thing fire = null;
            for (Thing t : things)
                if (t.npcType == 110 && h.name.equals(t.owner) && t.stage < 3 && (fire == null || dist(h.x, h.y, t.x, t.y) < dist(h.x, h.y, fire.x, fire.y))) fire = t;
            if (fire == null) return;
            take(s, it);
            fire.stage++;
            broadcast(4, fire.add());
            GameServer.log(who + "pours oil on fire " + fire.id + ": stage " + fire.stage);
        }
    }

    void feedPet(GameServer.Session s, int petId, int foodId, int category) {
        GameServer.Hero h = s.hero;
        Thing food = h.find(category, foodId);
        if (food == null || h.petGrowth >= h.petGrowthMax) return;
        if (category == 3) {
            h.bag.remove(food);
            bag(s, 0, 3);
        } else {
            take(s, food);
        }
        h.petGrowth = Math.min(h.petGrowthMax, h.petGrowth + (category == 3 ? 10 : 20));
        GameServer.log("[" + h.name + "] feeds " + food.name + " to pet " + petId + ": growth " + h.petGrowth + "/" + h.petGrowthMax);
        pet(s);
    }

    void enchant(GameServer.Session s, int action, int id, int b) {
        GameServer.Hero h = s.hero;
        String who = "[" + h.name + "] ";
        boolean result = false;
        if (action == 3) {
            h.enchantItem = h.find(3, id) != null ? id : -1;
            GameServer.log(who + "puts item " + id + " in the enchant slot");
        } else if (action == 0) {
            h.enchantScroll = h.find(7, id) != null ? id : -1;
            GameServer.log(who + "places scroll " + id);
        } else if (action == 1) {
            h.enchantScroll = -1;
            GameServer.log(who + "removes scroll " + id);
        } else if (action == 2) {
            Thing item = h.find(3, h.enchantItem);
            if (item == null || item.subCategory >= 15) return;
            if (b == 1 ? h.gems < 1 : h.gold < 50) {
                s.box(0, "", "Khong du " + (b == 1 ? "ngoc" : "vang") + "!");
                return;
            }
            if (b == 1) h.gems--;
            else h.gold -= 50;
            Thing scroll = h.find(7, h.enchantScroll);
            if (scroll != null && take(s, scroll) && scroll.quantity == 0) h.enchantScroll = -1;
            item.subCategory++;
            result = true;
            bag(s, 0, 3);
            GameServer.log(who + "enchants " + item.name + " to +" + item.subCategory + (scroll != null ? " with " + scroll.name : "")
                    + "; gold " + h.gold + ", gems " + h.gems);
        }
        Thing item = h.find(3, h.enchantItem);
        s.send(15, new GameServer.Msg().b(1).s(h.enchantItem).b(item == null ? 0 : item.subCategory).s(h.enchantScroll).b(result ? 1 : 0));
    }

    String npcName(int npcId) {
        Thing t = find(npcId);
        if (t != null) return t.name;
        switch (npcId) {
            case -36: return "Phap Su";
            case -3: return "Lisa";
            case -4: return "Doubar";
            case -5: return "Hammer";
            case -7: return "Ruong do";
            case -2: return "Zoro";
            case -42: return "Quan ly Pet";
        }
        return "NPC " + npcId;
    }

    void openMenu(GameServer.Session s, int npcId, int b, int option) {
        GameServer.log("[" + s.hero.name + "] opens function " + option + " of " + npcName(npcId) + " (" + npcId + ")");
        if (npcId == -36 && option == 0) {
            s.hero.enchantItem = s.hero.enchantScroll = -1;
            s.send(15, new GameServer.Msg().b(0));
            enchant(s, -1, 0, 0);
            bag(s, 0, 7);
        } else {
            s.info(npcName(npcId) + ": da mo chuc nang " + option);
        }
    }

    void selectOption(GameServer.Session s, int npcId) {
        GameServer.Hero h = s.hero;
        GameServer.log("[" + h.name + "] talks to " + npcName(npcId) + " (" + npcId + ")");
        if (npcId == -44) {
            GameServer.Msg m = new GameServer.Msg().b(3).s(h.id).utf(h.name).s(9001).utf("Khach 1").s(9002).utf("Khach 2").b(6);
            for (int i = 1; i <= 6; i++) m.utf("Ly " + i);
            s.send(17, m);
            GameServer.log("[" + h.name + "] sits at the cup table");
        } else if (npcId == -60) {
            s.box(0, "Ông già Noel", "Chúc mừng Giáng sinh! Đây là quà của bạn.");
            GameServer.log("[" + h.name + "] gets a gift from Ông già Noel");
        } else if (npcId == -61) {
            s.box(0, "Hệ thống", "Máy chủ sẽ bảo trì lúc 0 giờ.");
            GameServer.log("[" + h.name + "] hears a notice of the system");
        } else if (npcId == -3) {
            s.box(11, "Lisa", "Quà đăng nhập hằng ngày: 100 vàng");
            h.gold += 100;
            GameServer.log("[" + h.name + "] gets the daily gift of Lisa: gold " + h.gold);
        } else if (npcId == -36) {
            Thing scroll = h.find(7, 4);
            if (scroll != null) scroll.quantity++;
            else h.bag.add(Thing.item(4, 7, 4, "Da may man", 1, -1));
            bag(s, 0, 7);
            s.box(0, "Phap Su", "Bạn đã nhận 1 Đá may mắn");
            GameServer.log("[" + h.name + "] gets a scroll from Phap Su");
        } else if (npcId == -4) {
            s.box(0, "Doubar", "Bạn muốn mua trang bị không?");
            GameServer.log("[" + h.name + "] is asked by Doubar");
        } else if (npcId == -5) {
            dialog(s, 1, npcId, "hammer", "Hammer: ban can gi?", "Mua vu khi", "Sua do", "Thoi");
        } else if (npcId == -7) {
            dialog(s, 2, npcId, "nhiem-vu", "Titus: nhan nhiem vu diet 5 Soi xam?");
        } else if (npcId == -52) {
            dialog(s, 3, npcId, "giao-dich", "Mr Paul muon giao dich voi ban.");
        } else if (npcId == -8) {
            dialog(s, 4, npcId, "doi-ngoc", "Zulu: doi 100 vang lay 1 ngoc?");
        } else if (npcId == -34) {
            dialog(s, 5, npcId, "san-kho-bau", "Cuop Bien: tham gia san kho bau?");
        } else if (npcId == -2 && h.guild == null) {
            h.guild = "Hiep Si Bac";
            s.send(14, new GameServer.Msg().utf(h.guild));
            s.info("Da gia nhap bang " + h.guild);
            GameServer.log("[" + h.name + "] joins the guild " + h.guild);
        } else {
            s.info(npcName(npcId) + ": Xin chao " + h.name + "!");
        }
    }

    void zone(GameServer.Session s, int zone) {
        GameServer.Hero h = s.hero;
        GameServer.log("[" + h.name + "] asks for zone " + (zone + 1));
        if (zone == 1 && h.zone != 1) {
            String text = h.find(4, 80) != null ? "Sử dụng Đồng bạc Tyche để vào khu 2 ?" : "Bạn có muốn vào khu 2 với 5 ngọc trong 2 giờ?";
            s.send(10, new GameServer.Msg().s(h.id).b(-112).utf(text));
        } else if (zone == 0 && h.zone != 0) {
            h.zone = 0;
            sendMap(s);
        }
    }

    void joinZone2(GameServer.Session s, boolean yes) {
        GameServer.Hero h = s.hero;
        if (!yes) {
            GameServer.log("[" + h.name + "] declines zone 2 and stays in zone " + (h.zone + 1));
            return;
        }
        Thing ticket = h.find(4, 80);
        String paid;
        if (take(s, ticket)) {
            paid = "the ticket " + ticket.name;
        } else if (h.gems >= 5) {
            h.gems -= 5;
            paid = "5 gems; gems " + h.gems;
        } else {
            s.box(0, "", "Khong du ngoc!");
            return;
        }
        h.zone = 1;
        h.zone2Until = System.currentTimeMillis() + zone2Seconds * 1000;
        GameServer.log("[" + h.name + "] enters zone 2 for " + paid);
        sendMap(s);
    }

    void cup(GameServer.Session s, int op, int arg) {
        GameServer.Hero h = s.hero;
        String who = "[" + h.name + "] ";
        if (op == 1 || op == 4) {
            Thing ticket = h.find(4, arg == 0 || arg == 5 ? 52 : 226);
            if (!take(s, ticket)) {
                s.box(0, "", "Ban khong con ve mo ly!");
                return;
            }
            h.cupNumber = random.nextInt(5);
            GameServer.log(who + "opens cup " + arg + " with a ticket; " + ticket.quantity + " left");
            s.send(16, new GameServer.Msg().b(1).b(arg).b(h.cupNumber));
        } else if (op == 3 && h.cupNumber >= 0) {
            boolean win = arg == h.cupNumber;
            if (win) h.gold += 100;
            GameServer.log(who + "picks reward " + arg + ": " + (win ? "wins 100 gold" : "no luck"));
            s.send(16, new GameServer.Msg().b(2).b(win ? 1 : 0).b(h.cupNumber).b(arg));
            s.send(18, new GameServer.Msg().b(1).utf(win ? "Xin chúc mừng" : "Chúc bạn may mắn lần sau"));
            h.cupNumber = -1;
        } else if (op == 0) {
            GameServer.log(who + "leaves the cup game");
            h.cupNumber = -1;
        }
    }

    void dialog(GameServer.Session s, int kind, int npcId, String token, String body, String... options) {
        GameServer.Msg m = new GameServer.Msg().b(kind).s(npcId).utf(token).utf(body).b(options.length);
        for (String o : options) m.utf(o);
        s.send(11, m);
    }

    /** A small PNG for an effect image that the client lacks: a square of a colour made from its id. */
    static byte[] image(int id) {
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(16, 16, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = img.getGraphics();
        g.setColor(new java.awt.Color((id * 97) % 256, (id * 57) % 256, 200));
        g.fillRect(0, 0, 16, 16);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(img, "png", out);
        } catch (IOException e) {
        }
        return out.toByteArray();
    }

    void tick() {
        long now = System.currentTimeMillis();
        synchronized (this) {
            for (GameServer.Session s : sessions) {
                if (s.hero.zone == 1 && now >= s.hero.zone2Until) {
                    s.hero.zone = 0;
                    GameServer.log("[" + s.hero.name + "] zone 2 time is up; back to zone 1");
                    sendMap(s);
                }
            }
            for (Iterator<Thing> i = things.iterator(); i.hasNext();) {
                Thing t = i.next();
                if (t.kind == 1 && t.state == 4 && now >= t.respawnAt) {
                    t.state = 0;
                    t.hp = t.maxHp;
                    GameServer.log(t.name + " " + t.id + " respawns at " + t.x + "," + t.y);
                    broadcast(4, t.add());
                }
            }
        }
    }
}
