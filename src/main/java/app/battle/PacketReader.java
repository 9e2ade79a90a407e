package app.battle;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/** Handles the server's messages on the game thread; readItems() parses the game's item list. */
public final class PacketReader {
	private static final PacketReader instance = new PacketReader();
	private final Vector queue = new Vector();

	public static PacketReader getInstance() {
		return instance;
	}

	public void queue(PacketStream p) {
		synchronized (queue) {
			queue.addElement(p);
		}
	}

	public void dispatchQueued() {
		while (true) {
			PacketStream p;
			synchronized (queue) {
				if (queue.isEmpty()) return;
				p = (PacketStream) queue.elementAt(0);
				queue.removeElementAt(0);
			}
			try {
				handle(p);
			} catch (IOException e) {
			}
		}
	}

	private void handle(PacketStream p) throws IOException {
		DataInputStream in = p.input();
		Monster m;
		switch (p.cmd) {
			case 1:
				GameScreen.showMessage(in.readUTF());
				break;
			case 2:
				CharSelectScene.characters.clear();
				for (int n = in.readByte(); n > 0; n--) {
					Hero h = new Hero();
					h.charId = in.readShort();
					h.name = in.readUTF();
					h.job = in.readByte();
					CharSelectScene.characters.add(h);
				}
				GameScreen.currentScene = CharSelectScene.instance;
				break;
			case 3:
				enterMap(in);
				break;
			case 4:
				addUnit(in);
				break;
			case 5:
				m = GameState.find(in.readShort());
				if (m == null) break;
				m.removed = true;
				GameState.units.removeItem(m);
				if (GameState.target == m) GameState.target = null;
				break;
			case 6:
				m = GameState.find(in.readShort());
				if (m == null) break;
				m.x = in.readShort();
				m.y = in.readShort();
				m.hp = in.readInt();
				m.state = in.readByte();
				if (m.state == 4 && GameState.player != null && GameState.player.castTargetId == m.id) GameState.player.castTargetId = -1;
				break;
			case 7:
				Hero me = GameState.player;
				if (me == null) break;
				me.hp = in.readInt();
				me.maxHp = in.readInt();
				me.mp = in.readInt();
				me.maxMp = in.readInt();
				me.state = in.readByte();
				break;
			case 8:
				AutoMod.handleInventoryPacket(this, p);
				AutoMod.sortInventory(InventoryItem.inventory);
				break;
			case 9:
				skills(in);
				break;
			case 10:
				if (Zone2AutoEntry.handlePacket(p)) break;
				short mobId = in.readShort();
				byte opcode = in.readByte();
				NpcDialog.show(0, mobId, String.valueOf(opcode), in.readUTF(), null);
				break;
			case 11:
				int kind = in.readByte(), npcId = in.readShort();
				String token = in.readUTF(), body = in.readUTF();
				String[] options = new String[in.readByte()];
				for (int i = 0; i < options.length; i++) options[i] = in.readUTF();
				NpcDialog.show(kind, npcId, token, body, options);
				break;
			case 12:
				in.readByte();
				in.readUTF();
				GameScreen.messageDialog = new ChatMessage(GameScreen.wrap(in.readUTF()));
				break;
			case 13:
				Pet pet = new Pet();
				pet.id = in.readShort();
				pet.type = in.readByte();
				pet.growth = in.readShort();
				pet.maxGrowth = in.readShort();
				InventoryItem.wearing.items.put(new Integer(pet.id), pet);
				break;
			case 14:
				if (GameState.player == null) break;
				GameState.player.guild = new Guild();
				GameState.player.guild.name = in.readUTF();
				break;
			case 15:
				ItemSlot.onPacket(in);
				break;
			case 16:
				AutoCupPlayer.onServerMessage(p);
				if (GameScreen.currentScene instanceof ListScreen) ((ListScreen) GameScreen.currentScene).onPacket(in);
				break;
			case 17:
				ListScreen.open(in);
				break;
			case 18:
				byte type = in.readByte();
				String text = in.readUTF();
				if (!AutoCupPlayer.isExpectedMessage(text, type)) GameScreen.messageDialog = new ChatMessage(GameScreen.wrap(text));
				break;
			case 26:
				if (GameState.player != null) GameState.player.mountIndex = in.readShort();
				break;
			case 25:
				GameState.parts = new ItemCode[in.readByte()];
				for (int i = 0; i < GameState.parts.length; i++) GameState.parts[i] = new ItemCode(in.readByte());
				break;
		}
	}

	private void enterMap(DataInputStream in) throws IOException {
		GameState.mapId = in.readShort();
		GameState.mapName = in.readUTF();
		GameState.mapWidth = in.readShort();
		GameState.mapHeight = in.readShort();
		GameState.zone = in.readByte();
		Hero me = GameState.player != null ? GameState.player : new Hero();
		me.charId = in.readShort();
		me.name = in.readUTF();
		me.job = in.readByte();
		me.guild = null;
		if (in.readBoolean()) {
			me.guild = new Guild();
			me.guild.name = in.readUTF();
		}
		me.x = in.readShort();
		me.y = in.readShort();
		me.mountIndex = -1;
		GameState.units.clear();
		GameState.target = null;
		GameState.player = me;
		GameScreen.loading = true;
		GameScreen.currentScene = GameState.instance();
	}

	private void addUnit(DataInputStream in) throws IOException {
		int id = in.readShort(), actorType = in.readByte();
		Monster old = GameState.find(id);
		if (old != null) GameState.units.removeItem(old);
		Monster m = actorType == 2 ? new MapObject() : new Monster();
		m.id = id;
		m.actorType = actorType;
		m.templateId = in.readShort();
		m.name = in.readUTF();
		m.x = in.readShort();
		m.y = in.readShort();
		m.hp = in.readInt();
		m.maxHp = in.readInt();
		if (actorType == 2) {
			MapObject o = (MapObject) m;
			o.templateId = in.readByte();
			o.ownerName = in.readUTF();
			o.named = o.ownerName.length() > 0 || o.templateId != 110;
			o.level = in.readByte();
		}
		GameState.units.add(m);
		if (GameState.target == old && old != null) GameState.target = m;
	}

	private void skills(DataInputStream in) throws IOException {
		int n = in.readByte();
		Skill[] list = new Skill[n];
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
				s.levels[l].mpCost = in.readShort();
				s.levels[l].cooldownMs = in.readShort();
			}
			max = Math.max(max, s.id + 1);
		}
		GameData.skillLevels = new int[max];
		GameData.skillBonusLevels = new int[max];
		GameData.cooldowns = new Cooldown[max];
		SkillList.learned.clear();
		SkillSlot[] bar = new SkillSlot[5];
		for (int i = 0; i < n; i++) {
			Skill s = list[i];
			SkillRegistry.skills.put(new Integer(s.id), s);
			SkillList.learned.add(s);
			GameData.skillLevels[s.id] = s.levels.length;
			GameData.cooldowns[s.id] = new Cooldown();
			if (i < bar.length) {
				bar[i] = new SkillSlot();
				bar[i].set(s.id, 0, (byte) 0);
			}
		}
		GameData.skillBars = new SkillSlot[][] { bar };
		GameData.currentBar = 0;
	}

	/** Reads [byte listType][byte type][short count] and the items into list: 0 appends, 1 replaces, 2 updates. */
	public void readItems(PacketStream p, Menu list, byte owner) {
		try {
			DataInputStream in = p.input();
			int listType = in.readByte();
			in.readByte();
			if (listType == 1) list.clear();
			for (int n = in.readShort(); n > 0; n--) {
				InventoryItem it = new InventoryItem();
				it.id = in.readShort();
				it.type = in.readByte();
				it.level = in.readByte();
				it.templateId = in.readShort();
				it.name = in.readUTF();
				it.quantity = in.readShort();
				it.color = in.readByte();
				it.lockState = in.readByte();
				it.slot = in.readByte();
				it.kind = in.readByte();
				InventoryItem old = listType == 2 ? InventoryItem.find(it.type, (short) it.id) : null;
				if (old == null) list.add(it);
				else for (int i = 0; i < list.size(); i++) if (list.get(i) == old) list.set(it, i);
			}
		} catch (IOException e) {
		}
	}
}
