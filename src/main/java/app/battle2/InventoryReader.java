/*
 * The network side hands packets in through queue, and dispatchQueued handles them on the game
 * thread, which Game calls each frame. handle switches on the command and reads each payload in a
 * fixed field order, updating the world, the map, skills, message boxes and caches. read is a
 * separate parser that fills a given item list. The queue is the only state shared between
 * threads.
 */
package app.battle2;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/** Handles the server's messages on the game thread; read() parses the game's item list. */
public final class InventoryReader {
	private static final InventoryReader instance = new InventoryReader();
	/**
	 * Used first in, first out.
	 */
	private final Vector queue = new Vector();

	public static InventoryReader getInstance() {
		return instance;
	}

	public void queue(Packet p) {
		synchronized (queue) {
			queue.addElement(p);
		}
	}

	public void dispatchQueued() {
		while (true) {
			Packet p;
			synchronized (queue) {
				// One packet is taken at a time under the lock, and handling runs outside it, so
				// the network side can keep queueing meanwhile.
				if (queue.isEmpty()) return;
				p = (Packet) queue.elementAt(0);
				queue.removeElementAt(0);
			}
			try {
				// A packet cut short drops out with IOException and the next one still runs. Other
				// exceptions leave the rest of the queue for the next frame.
				handle(p);
			} catch (IOException e) {
			}
		}
	}

	private void handle(Packet p) throws IOException {
		DataInputStream in = p.stream();
		MobEntity m;
		// Fields must be read in exactly the order the server writes them; a single extra or
		// missing read shifts every field after it.
		switch (p.cmd) {
			case 1:
				Game.showMessage(in.readUTF());
				break;
			case 2:
				// Each entry is a short id, a UTF name and one skipped byte. The login wait then
				// ends and the character list becomes the screen.
				PlayerEntity.characterList.clear();
				for (int n = in.readByte(); n > 0; n--) {
					Hero h = new Hero();
					h.id = in.readShort();
					h.name = in.readUTF();
					in.readByte();
					PlayerEntity.characterList.add(h);
				}
				Game.sessionFlagA = false;
				Game.currentScreen = PlayerEntity.instance;
				break;
			case 3:
				enterMap(in);
				break;
			case 4:
				addUnit(in);
				break;
			case 5:
				// find also looks in the add queue, so a unit added earlier this frame can be
				// removed.
				m = GameWorld.find(in.readShort());
				if (m != null) SpriteLists.queueRemove(m);
				break;
			case 6:
				m = GameWorld.find(in.readShort());
				if (m == null) break;
				m.posX = in.readShort();
				m.posY = in.readShort();
				m.hp = in.readInt();
				m.state = in.readByte();
				break;
			case 7:
				// Own stats are read in order: hp, maxHp, mp, maxMp, then state.
				Hero me = GameWorld.player;
				if (me == null) break;
				me.hp = in.readInt();
				me.maxHp = in.readInt();
				me.mp = in.readInt();
				me.maxMp = in.readInt();
				me.state = in.readByte();
				break;
			case 8:
				HsoModMenu.handleInventorySync(this, p);
				HsoModMenu.sortInventory(InventoryItem.items);
				break;
			case 9:
				skills(in);
				break;
			case 10:
				if (ZoneTwoManager.handlePrompt(p)) break;
				PromptDialog.show(in.readShort(), in.readByte(), in.readUTF());
				break;
			case 11:
				// Skips a byte, a short and a UTF string, and shows the fourth field in a box.
				in.readByte();
				in.readShort();
				in.readUTF();
				box(0, "", in.readUTF());
				break;
			case 12:
				int type = in.readByte();
				String sender = in.readUTF();
				box(type, sender, in.readUTF());
				// On the login screen a server message also ends the login wait and marks that a
				// box covers the login.
				if (Game.currentScreen == Game.mainScreen) {
					Game.sessionFlagA = false;
					Game.sessionFlagB = true;
				}
				break;
			case 13:
				PetEntity pet = new PetEntity();
				pet.id = in.readShort();
				pet.kind = in.readByte();
				pet.growth = in.readShort();
				pet.growthMax = in.readShort();
				InventoryItem.entities.put(new Integer(pet.id), pet);
				break;
			case 14:
				if (GameWorld.player == null) break;
				GameWorld.player.guild = new Guild();
				GameWorld.player.guild.name = in.readUTF();
				break;
			case 15:
				UpgradeSlot.onPacket(in);
				break;
			case 16:
				AutoOpener.onServerMessage(p);
				if (Game.currentScreen instanceof SlotRef) ((SlotRef) Game.currentScreen).onPacket(in);
				break;
			case 17:
				SlotRef.open(in);
				break;
			case 18:
				int kind = in.readByte();
				String text = in.readUTF();
				if (!AutoOpener.matchesGreeting(text, (byte) kind)) box(0, "", text);
				break;
			case 19:
				// Java evaluates arguments left to right, so the reads happen in the order
				// written.
				PortalSprite portal = new PortalSprite(in.readShort(), in.readShort(), in.readByte(), in.readUTF(), in.readShort(), in.readShort(), in.readByte(), in.readByte());
				if (Game.currentMap != null) Game.currentMap.portals.add(portal);
				break;
			case 20:
				NpcEntity o = portal(in.readShort());
				if (o == null) break;
				o.actionState = in.readByte();
				o.hidden = in.readBoolean();
				break;
			case 21:
				// With no map the count loop stops early; no field follows, so nothing is misread.
				for (int n = in.readByte(); n > 0 && Game.currentMap != null; n--)
					Game.currentMap.tiles.add(new TileAnimation(in.readByte(), in.readShort(), in.readShort()));
				break;
			case 22:
				entityInfo(in);
				break;
			case 23:
				WorldScreen.showEffect(in.readShort(), in.readShort());
				break;
			case 24:
				in.readByte();
				// The short is the cache key as decimal text. The PNG bytes are always read, so
				// the stream stays aligned even when no entry waits for them.
				EffectEntry entry = (EffectEntry) EffectImageCache.images.get(String.valueOf(in.readShort()));
				byte[] png = new byte[in.readUnsignedShort()];
				in.readFully(png);
				if (entry != null) entry.image = new GameImage(Image.createImage(png, 0, png.length));
				break;
		}
	}

	private static void box(int type, String sender, String text) {
		// The text wraps 30 pixels narrower than the screen, inside the box drawn 20 narrower.
		Game.showBox(new ChatMessage(type, TextRenderer.keyFont.splitLines(text, Game.screenWidth - 30)));
		ResponseTimer.checkMessage(text, sender);
	}

	private static NpcEntity portal(int id) {
		GameMap map = Game.currentMap;
		for (int i = 0; map != null && i < map.portals.size(); i++) {
			NpcEntity n = (NpcEntity) map.portals.get(i);
			if (n.id == id) return n;
		}
		return null;
	}

	/** CHAR_INFO: short id, UTF name, byte level, byte x, byte y, short kind, byte n, n x int stat, byte m, m x byte. */
	private void entityInfo(DataInputStream in) throws IOException {
		short id = in.readShort();
		String name = in.readUTF();
		byte level = in.readByte(), x = in.readByte(), y = in.readByte();
		short kind = in.readShort();
		int[] stats = new int[in.readByte()];
		for (int i = 0; i < stats.length; i++) stats[i] = in.readInt();
		byte[] extra = new byte[in.readByte()];
		in.readFully(extra);
		EntityInfo info = new EntityInfo(id, name, level, x, y, kind, stats, extra);
		// The same object goes into both caches under the decimal id.
		EntityInfo.infoCache.put(String.valueOf(id), info);
		EntityInfo.entityCache.put(String.valueOf(id), info);
	}

	private void enterMap(DataInputStream in) throws IOException {
		Game.currentMap = new GameMap(in.readShort(), in.readUTF(), in.readShort(), in.readShort());
		ZoneInfo.currentZone = in.readByte();
		// The existing player object is reused, so code holding GameWorld.player keeps a valid
		// reference.
		Hero me = GameWorld.player != null ? GameWorld.player : new Hero();
		me.id = in.readShort();
		me.name = in.readUTF();
		in.readByte();
		me.guild = null;
		if (in.readBoolean()) {
			me.guild = new Guild();
			me.guild.name = in.readUTF();
		}
		me.posX = in.readShort();
		me.posY = in.readShort();
		// Units and the target of the old map are cleared before the new player is set.
		GameWorld.mobList.deactivateAll();
		GameWorld.target = null;
		GameWorld.player = me;
		// A true flag means the intro is shown first; mode stays 0 until then.
		if (!in.readBoolean()) {
			GameWorld.current.mode = 1;
			if (Game.currentScreen != Game.gameScreen) Game.gameScreen.open();
			return;
		}
		// A new character sees the intro first; the world opens when it ends.
		GameWorld.current.mode = 0;
		// The pending entry removes itself from the list when resumed.
		ActiveList.all.add(new ActiveList() {
			public void resume() {
				ActiveList.all.remove(this);
			}
		});
		StoryPageView.initPageTypes();
		StoryPageView intro = new StoryPageView();
		intro.showNextPage();
		Game.currentScreen = intro;
	}

	private void addUnit(DataInputStream in) throws IOException {
		int id = in.readShort(), kind = in.readByte();
		MobEntity old = GameWorld.find(id);
		// A unit already known by id is queued out first, so a re-sent unit replaces the old one.
		if (old != null) SpriteLists.queueRemove(old);
		MobEntity m = kind == 2 ? new NpcEntity() : new MobEntity();
		m.id = id;
		m.kind = kind;
		// typeId starts equal to id; for an NPC a non-zero type byte overrides it.
		m.typeId = id;
		in.readShort();
		m.name = in.readUTF();
		m.posX = in.readShort();
		m.posY = in.readShort();
		m.hp = in.readInt();
		m.maxHp = in.readInt();
		if (kind == 2) {
			NpcEntity n = (NpcEntity) m;
			int npcType = in.readByte();
			if (npcType != 0) n.typeId = npcType;
			String owner = in.readUTF();
			n.name = owner.length() > 0 ? owner : n.name;
			// An empty owner with typeId 110 gives hasName false; any owner, or any other type,
			// gives true.
			n.hasName = owner.length() > 0 || n.typeId != 110;
			n.stage = in.readByte();
		}
		SpriteLists.queueAdd(m);
	}

	private void skills(DataInputStream in) throws IOException {
		int n = in.readByte();
		Skill[] list = new Skill[n];
		int max = 0;
		for (int i = 0; i < n; i++) {
			Skill s = list[i] = new Skill();
			s.id = in.readShort();
			s.displayName = in.readUTF();
			s.kind = in.readByte();
			s.subKind = in.readByte();
			s.range = in.readShort();
			s.levels = new SkillLevel[in.readByte()];
			for (int l = 0; l < s.levels.length; l++) {
				s.levels[l] = new SkillLevel();
				s.levels[l].mpCost = in.readShort();
				s.levels[l].cooldownMs = in.readShort();
			}
			// The arrays are sized by the largest id plus one: ids 3 and 7 give length 8.
			max = Math.max(max, s.id + 1);
		}
		SkillBar.skillLevel = new int[max];
		SkillBar.skillOffset = new int[max];
		SkillBar.cooldowns = new SkillCooldown[max];
		SkillBook.skills.clear();
		SkillSlot[] row = new SkillSlot[5];
		for (int i = 0; i < n; i++) {
			Skill s = list[i];
			SkillTable.skills.put(new Integer(s.id), s);
			SkillBook.skills.add(s);
			// Each level is set to the skill's last level with offset 0, so castSkill picks
			// levels[length - 1].
			SkillBar.skillLevel[s.id] = s.levels.length;
			SkillBar.cooldowns[s.id] = new SkillCooldown();
			// Only the first five skills fill the single row that replaces the whole grid.
			if (i < row.length) {
				row[i] = new SkillSlot();
				row[i].setup(s.id, 0, (byte) 0);
			}
		}
		SkillBar.slotGrid = new SkillSlot[][] { row };
		SkillBar.activeRow = 0;
	}

	/** Reads [byte listType][byte type][short count] and the items into list: 0 appends, 1 replaces, 2 updates. */
	public void read(Packet p, Menu list, byte owner) {
		try {
			DataInputStream in = p.stream();
			int listType = in.readByte();
			in.readByte();
			// Type 1 clears the list first; type 0 just appends.
			if (listType == 1) list.clear();
			for (int n = in.readShort(); n > 0; n--) {
				InventoryItem it = new InventoryItem();
				it.id = in.readShort();
				it.type = in.readByte();
				it.tier = in.readByte();
				it.variant = in.readShort();
				it.name = in.readUTF();
				it.quantity = in.readShort();
				it.subKind = in.readByte();
				it.level = in.readByte();
				it.slot = in.readByte();
				it.subType = in.readByte();
				// Type 2 looks up an old item in InventoryItem.items, not in list. With no match
				// the item is appended; otherwise insertAt is called at the old item's index in
				// list.
				InventoryItem old = listType == 2 ? InventoryItem.findItem(it.type, (short) it.id) : null;
				if (old == null) list.add(it);
				else for (int i = 0; i < list.size(); i++) if (list.get(i) == old) list.insertAt(it, i);
			}
		} catch (IOException e) {
		}
	}
}
