/*
 * Takes server packets from whichever thread receives them and decodes them later on the game
 * thread, updating shared game state: screens, map, entities, the player, skills and item lists.
 * queue() is the producer side, and dispatchQueued() drains packets in arrival order through
 * handle(). handle() switches on the command byte and reads that command's fields in wire order,
 * so each read sequence must match the server's layout exactly. Most commands write straight into
 * static fields of other classes. read() is public and fills whichever ItemList it is given.
 */
package app.auto;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/** Handles the server's messages on the game thread; read() parses the game's inventory list. */
public final class PacketReader {
    private static final PacketReader instance = new PacketReader();
    /**
     * FIFO of packets waiting for the game thread; every access locks on the vector itself.
     */
    private final Vector queue = new Vector();

    public static PacketReader getInstance() {
        return instance;
    }

    public void queue(Packet p) {
        synchronized (queue) {
            queue.addElement(p);
        }
    }

    public void dispatchQueued() {
        // The lock is held only while taking the head, so handlers run unlocked and new packets
        // can be queued meanwhile; the loop also drains packets queued during this call.
        while (true) {
            Packet p;
            synchronized (queue) {
                if (queue.isEmpty()) return;
                p = (Packet) queue.elementAt(0);
                queue.removeElementAt(0);
            }
            try {
                // An IOException, such as a body shorter than its fields, drops only the rest of
                // that packet; any other exception leaves with later packets still queued.
                handle(p);
            } catch (IOException e) {
            }
        }
    }

    /**
     * Command ids not listed here are read no further and ignored.
     */
    private void handle(Packet p) throws IOException {
        DataInputStream in = p.input();
        Character c;
        switch (p.cmd) {
            case 1:
                ChatScreen.showMessage(in.readUTF());
                break;
            case 2:
                charList(in);
                break;
            case 3:
                enterMap(in);
                break;
            case 4:
                addEntity(in);
                break;
            case 5:
                // Despawn: the entity with this id is removed, and the player's target is cleared
                // if it pointed at it.
                c = GameScreen.find(in.readShort());
                if (c == null) break;
                EntityList.removeEntity(c);
                if (GameScreen.player != null && GameScreen.player.targetId == c.id) GameScreen.player.targetId = -1;
                break;
            case 6:
                c = GameScreen.find(in.readShort());
                if (c == null) break;
                // Fields are read only for a known entity; leaving the rest unread is harmless
                // because each packet has its own stream.
                c.posX = in.readShort();
                c.posY = in.readShort();
                c.hp = in.readInt();
                c.state = in.readByte();
                // State 4 on the targeted entity drops the target, as a despawn does.
                if (c.state == 4 && GameScreen.player != null && GameScreen.player.targetId == c.id) GameScreen.player.targetId = -1;
                break;
            case 7:
                Player me = GameScreen.player;
                // Own vitals are ignored until a player exists, which map entry sets up.
                if (me == null) break;
                me.hp = in.readInt();
                me.maxHp = in.readInt();
                me.mp = in.readInt();
                me.maxMp = in.readInt();
                me.state = in.readByte();
                break;
            case 8:
                // The inventory packet is parsed by AutoMod, then Item.inventory is sorted by
                // AutoMod.sortInventory.
                AutoMod.onInventoryPacket(this, p);
                AutoMod.sortInventory(Item.inventory);
                break;
            case 9:
                skills(in);
                break;
            case 13:
                Pet pet = new Pet();
                pet.id = in.readShort();
                pet.category = in.readByte();
                pet.growth = in.readShort();
                pet.growthMax = in.readShort();
                // Pets are keyed by the decimal id, so a later packet for the same id replaces the
                // entry.
                Item.petRegistry.put(String.valueOf(pet.id), pet);
                break;
            case 14:
                if (GameScreen.player == null) break;
                GameScreen.player.guild = new Guild();
                GameScreen.player.guild.name = in.readUTF();
                break;
            case 15:
                EnchantSlot.onPacket(in);
                break;
            case 10:
                // ZoneAutoJoin sees the prompt first; when it returns true the prompt is taken and
                // not shown.
                if (ZoneAutoJoin.handlePacket(p)) break;
                PromptDialog.show(in.readShort(), in.readByte(), in.readUTF());
                break;
            case 11:
                dialog(in);
                break;
            case 19:
                GameMap map = ChatScreen.currentMap;
                // All sprite fields are read even without a current map; the sprite is then
                // dropped.
                MapSprite sprite = new MapSprite(in.readShort(), in.readShort(), in.readByte(), in.readUTF(), in.readShort(), in.readShort(), in.readByte(), in.readByte());
                if (map != null) map.sprites.add(sprite);
                break;
            case 20:
                // The entry found is cast to MapSprite, so every entry of map.sprites must be one.
                c = sprite(in.readShort());
                if (c == null) break;
                ((MapSprite) c).baseAct = in.readByte();
                c.hidden = in.readBoolean();
                break;
            case 21:
                // The map is checked on each pass, so with no map none of the tiles are read.
                for (int n = in.readByte(); n > 0 && ChatScreen.currentMap != null; n--)
                    ChatScreen.currentMap.tiles.add(new AnimatedTile(in.readByte(), in.readShort(), in.readShort()));
                break;
            case 22:
                charInfo(in);
                break;
            case 23:
                GameScreen.showEffect(in.readShort(), in.readShort());
                break;
            case 24:
                // The leading byte is read and discarded.
                in.readByte();
                ImageEntry entry = (ImageEntry) EffectImageCache.imageCache.get(String.valueOf(in.readShort()));
                // The length is an unsigned short, so a PNG body is at most 65535 bytes; the bytes
                // are read even when no cache entry matches and then dropped.
                byte[] png = new byte[in.readUnsignedShort()];
                in.readFully(png);
                // The cached entry is filled in place, so anything holding that ImageEntry sees
                // the new image.
                if (entry != null) entry.image = new GameImage(Image.createImage(png, 0, png.length));
                break;
            case 16:
                AutoOpener.onMessage(p);
                // The list screen reads from the same stream after AutoOpener.onMessage(p) has had
                // the packet, so both share one read position.
                if (ChatScreen.currentScreen instanceof PlayerListScreen) ((PlayerListScreen) ChatScreen.currentScreen).onPacket(in);
                break;
            case 17:
                PlayerListScreen.open(in);
                break;
            case 18:
                int slot = in.readByte();
                String said = in.readUTF();
                // A chat line becomes a box unless AutoOpener recognises it for that slot.
                if (!AutoOpener.isCongratsMessage(said, (byte) slot)) ChatScreen.showBox(new Message(0, Fonts.small.wrap(said, ChatScreen.width - 30)));
                break;
            case 12:
                int type = in.readByte();
                String sender = in.readUTF();
                String text = in.readUTF();
                // Text is wrapped to the screen width less 30, and the sender goes only to
                // GiftTargetTracker.
                ChatScreen.showBox(new Message(type, Fonts.small.wrap(text, ChatScreen.width - 30)));
                GiftTargetTracker.detectGiftMessage(text, sender);
                // A box arriving while the login screen is current, such as a login reply, lifts
                // the input block set by login() and sets dialogBlocked.
                if (ChatScreen.currentScreen == ChatScreen.loginScreen) {
                    ChatScreen.inputBlocked = false;
                    ChatScreen.dialogBlocked = true;
                }
                break;
        }
    }

    private static Character sprite(int id) {
        GameMap map = ChatScreen.currentMap;
        // Linear search of the current map's sprites by id; null with no map or no match.
        for (int i = 0; map != null && i < map.sprites.size(); i++) {
            Character c = (Character) map.sprites.get(i);
            if (c.id == id) return c;
        }
        return null;
    }

    /** DIALOG: byte kind 1-5, short npcId, UTF token, UTF body, byte n, n x UTF option (kind 1 only). */
    private void dialog(DataInputStream in) throws IOException {
        // The new option becomes both activeMenu and dialog, which MenuHost.close clears together.
        MenuOption mo = new MenuOption(in.readByte(), in.readShort(), in.readUTF(), in.readUTF());
        ChatScreen.activeMenu = mo;
        ChatScreen.dialog = mo;
        int n = in.readByte();
        if (mo.type == 1) {
            ItemList list = new ItemList(mo.body);
            // Each option has id 1 and its index as arg, with the dialog as handler; e.g. the
            // third option presses as (1, 2).
            for (int i = 0; i < n; i++) list.add(new MenuItem(in.readUTF(), 1, i, mo));
            ChatScreen.menuHost.show(list, 2, mo.body, false, null);
            return;
        }
        // Other kinds show a box whose buttons carry the kind as id, and arg 1 for the left and 2
        // for the right button; kind 4 only changes the labels.
        Message m = new Message(0, Fonts.small.wrap(mo.body, ChatScreen.width - 30));
        m.leftButton = new MenuItem(mo.type == 4 ? "Có" : "Đồng ý", mo.type, 1, mo);
        m.rightButton = new MenuItem(mo.type == 4 ? "Không" : "Thôi", mo.type, 2, mo);
        ChatScreen.showBox(m);
    }

    /** CHAR_INFO: short id, UTF name, byte level, byte x, byte y, short kind, byte n, n x int stat, byte m, m x byte. */
    private void charInfo(DataInputStream in) throws IOException {
        short id = in.readShort();
        String name = in.readUTF();
        byte level = in.readByte(), x = in.readByte(), y = in.readByte();
        short kind = in.readShort();
        int[] stats = new int[in.readByte()];
        for (int i = 0; i < stats.length; i++) stats[i] = in.readInt();
        byte[] extra = new byte[in.readByte()];
        in.readFully(extra);
        CharInfo info = new CharInfo(id, name, level, x, y, kind, stats, extra);
        // All three caches hold the same object; cacheByName is keyed by name, so two ids with one
        // name leave only the later there.
        CharInfo.cacheById.put(String.valueOf(id), info);
        CharInfo.cacheByName.put(name, info);
        CharInfo.cacheMain.put(String.valueOf(id), info);
    }

    private void charList(DataInputStream in) throws IOException {
        // The list is rebuilt from scratch, then input is unblocked and the selection screen
        // shown.
        CharSelectScreen.characters.clear();
        for (int n = in.readByte(); n > 0; n--) {
            Player p = new Player();
            p.id = in.readShort();
            p.name = in.readUTF();
            p.classId = in.readByte();
            CharSelectScreen.characters.add(p);
        }
        ChatScreen.inputBlocked = false;
        ChatScreen.currentScreen = CharSelectScreen.instance;
    }

    private void enterMap(DataInputStream in) throws IOException {
        ChatScreen.currentMap = new GameMap(in.readShort(), in.readUTF(), in.readShort(), in.readShort());
        Zone.current = in.readByte();
        // The existing Player object is reused so references to it stay valid; a new one is
        // created only on the first entry.
        Player me = GameScreen.player != null ? GameScreen.player : new Player();
        me.id = in.readShort();
        me.name = in.readUTF();
        me.classId = in.readByte();
        // Guild is reset, then set again only when the flag is true.
        me.guild = null;
        if (in.readBoolean()) {
            me.guild = new Guild();
            me.guild.name = in.readUTF();
        }
        me.posX = in.readShort();
        me.posY = in.readShort();
        // Entities and target from the previous map are cleared before the player is published.
        Game.entities.clearAll();
        GameScreen.target = null;
        GameScreen.player = me;
        ChatScreen.inputBlocked = false;
        // The last boolean marks a new character; false goes straight to the game with state 1.
        if (!in.readBoolean()) {
            Game.instance.state = 1;
            ChatScreen.currentScreen = GameScreen.getInstance();
            return;
        }
        // A new character sees the intro first; the game starts when it ends.
        Game.instance.state = 0;
        // The task removes itself before switching screens, so it runs once even if the tasks are
        // run again.
        PendingTask.tasks.add(new PendingTask() {
            public void execute() {
                PendingTask.tasks.remove(this);
                ChatScreen.currentScreen = GameScreen.getInstance();
            }
        });
        PageDialog.initPageModes();
        PageDialog intro = new PageDialog();
        intro.showNextPage();
        ChatScreen.currentScreen = intro;
    }

    private void addEntity(DataInputStream in) throws IOException {
        int id = in.readShort(), kind = in.readByte();
        // An entity already known under this id is removed first, so a repeated spawn replaces it
        // and does not duplicate it.
        Character old = GameScreen.find(id);
        if (old != null) EntityList.removeEntity(old);
        // Kind 2 creates an Npc and 6 a Player; any other kind is a plain Character.
        Character c = kind == 2 ? new Npc() : kind == 6 ? new Player() : new Character();
        c.id = id;
        c.kind = kind;
        c.templateId = in.readShort();
        c.name = in.readUTF();
        c.posX = in.readShort();
        c.posY = in.readShort();
        c.hp = in.readInt();
        c.maxHp = in.readInt();
        if (kind == 2) {
            Npc npc = (Npc) c;
            npc.npcType = in.readByte();
            npc.ownerName = in.readUTF();
            // The name is hidden only for npcType 110 with an empty owner name.
            npc.hasName = npc.ownerName.length() > 0 || npc.npcType != 110;
            npc.stage = in.readByte();
        }
        EntityList.addEntity(c);
    }

    private void skills(DataInputStream in) throws IOException {
        int n = in.readByte();
        Skill[] list = new Skill[n];
        // max ends as the highest id plus one; e.g. ids 3 and 7 give 8, so every received id is a
        // valid index into the arrays below.
        int max = 0;
        for (int i = 0; i < n; i++) {
            Skill s = list[i] = new Skill();
            s.id = in.readShort();
            s.name = in.readUTF();
            s.type = in.readByte();
            s.targetType = in.readByte();
            s.range = in.readShort();
            s.levels = new SkillLevel[in.readByte()];
            for (int l = 0; l < s.levels.length; l++) {
                s.levels[l] = new SkillLevel();
                s.levels[l].manaCost = in.readShort();
                s.levels[l].cooldownMs = in.readShort();
            }
            max = Math.max(max, s.id + 1);
        }
        // These arrays are replaced outright, dropping all earlier levels, bonus levels and
        // cooldowns.
        GameData.skillLevels = new int[max];
        GameData.skillBonusLevels = new int[max];
        GameData.cooldowns = new Cooldown[max];
        SkillInventory.skills.clear();
        SkillSlot[] page = new SkillSlot[5];
        for (int i = 0; i < n; i++) {
            Skill s = list[i];
            SkillDb.skills.put(new Integer(s.id), s);
            SkillInventory.skills.add(s);
            // A skill's level entry is set to its number of levels.
            GameData.skillLevels[s.id] = s.levels.length;
            GameData.cooldowns[s.id] = new Cooldown();
            // Only the first five skills get a slot on the single page; the rest are reachable
            // through SkillInventory alone.
            if (i < page.length) {
                page[i] = new SkillSlot();
                page[i].set(s.id, 0, (byte) 0);
            }
        }
        GameData.skillPages = new SkillSlot[][] { page };
        GameData.currentPage = 0;
    }

    /** Reads [byte listType][byte category][short count] and the items; 0 appends, 1 replaces, 2 updates. */
    public void read(Packet p, ItemList target, byte owner) {
        // A truncated body stops the loop and keeps the items already added.
        try {
            DataInputStream in = p.input();
            int listType = in.readByte();
            // The header's category byte is skipped.
            in.readByte();
            // Type 1 clears the list first; types 0 and 2 keep its current entries.
            if (listType == 1) target.clear();
            for (int n = in.readShort(); n > 0; n--) {
                Item it = new Item();
                it.id = in.readShort();
                it.category = in.readByte();
                it.subCategory = in.readByte();
                it.templateId = in.readShort();
                it.name = in.readUTF();
                it.quantity = in.readShort();
                it.level = in.readByte();
                it.bound = in.readByte();
                it.slot = in.readByte();
                it.potionType = in.readByte();
                // For updates the match is looked up in Item.inventory by category and id, and the
                // new item replaces it at its index in target; otherwise it is appended.
                Item old = listType == 2 ? Item.findItem(it.category, (short) it.id) : null;
                if (old == null) target.add(it);
                else target.set(it, indexOf(target, old));
            }
        } catch (IOException e) {
        }
    }

    /**
     * Compares by identity, not equals; -1 when absent.
     */
    private static int indexOf(ItemList list, Object o) {
        for (int i = 0; i < list.size(); i++) if (list.get(i) == o) return i;
        return -1;
    }
}
