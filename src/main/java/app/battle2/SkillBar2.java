/*
 * Adds a second ten-slot skill bar in the lower right of the screen, saved per character and
 * server, and usable by touch, number keys or an automatic cast loop. Each entry point calls
 * loadSlots first, which reads the saved record or seeds the bar from skills the player has
 * learned. Touch and key handlers only queue an index in pendingKey under the class lock, and
 * flushPendingKey later takes it and dispatches it. useSlot casts by briefly swapping the skill
 * into the game's own active skill row, and autoCastTick cycles through the slots with nextSlot.
 */
package app.battle2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public final class SkillBar2 extends Module {
	// 10 ô skill riêng của mod, lưu theo từng nhân vật và máy chủ.
	public static final int SLOT_COUNT = 10;
	/**
	 * Skill id per slot, -1 meaning empty; hasSkill(-1) is false, so empty slots are skipped
	 * everywhere.
	 */
	public static final int[] skillSlots = { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 };
	private static final SkillBar2 instance = new SkillBar2();

	/**
	 * Key whose slots are loaded now; loadSlots skips reloading while it matches, and null forces
	 * a fresh load on the next call.
	 */
	private static String saveKey;
	/**
	 * Slot after the one autoCastTick last chose; the next auto search starts here, and render
	 * outlines the slot before it.
	 */
	private static int nextSlot;
	private static int selectedSlot;
	/**
	 * slotAtPoint result at press time: 0..9 a slot, 10 the auto button, 11 the assign button, -1
	 * panel padding.
	 */
	private static int pressedSlot = -1;
	private static int pressX;
	private static int pressY;
	private static boolean dragging;
	private static boolean dragMoved;
	private static volatile int pendingKey = -1;
	/**
	 * Whether each number key is down, so repeated down events queue a slot only once until the
	 * key is released.
	 */
	private static final boolean[] keyHeld = new boolean[SLOT_COUNT];

	public static boolean isGameActive() {
		return GameWorld.player != null && Game.currentScreen == Game.gameScreen
				&& (GameWorld.target == null || GameWorld.target.phase != 2);
	}

	/**
	 * Beyond isGameActive, needs player state other than 4 and no dialog, shop, popup, mod menu or
	 * zone-two mode.
	 */
	private static boolean canUseSkills() {
		return isGameActive() && GameWorld.player.state != 4 && Game.dialog == null
				&& Game.shop == null && !Game.popups.visible && !MenuState.active && !ZoneTwoManager.isActive();
	}

	/**
	 * Level index is learned level plus offset minus one; level 3 with offset 0 reads levels[2].
	 * Unlearned ids, kind 2 skills and missing level data all give false.
	 */
	public static boolean hasSkill(int skillId) {
		if (skillId < 0 || skillId >= SkillBar.skillLevel.length || skillId >= SkillBar.skillOffset.length
				|| SkillBar.skillLevel[skillId] <= 0) {
			return false;
		}
		Skill skill = SkillTable.getSkill(skillId);
		int levelIndex = SkillBar.skillLevel[skillId] + SkillBar.skillOffset[skillId] - 1;
		return skill != null && skill.kind != 2 && skill.levels != null && levelIndex >= 0
				&& levelIndex < skill.levels.length && skill.levels[levelIndex] != null;
	}

	/**
	 * Builds name:playerServer:gameServer; null without a player name, which makes loading and
	 * saving do nothing.
	 */
	private static String buildSaveKey() {
		if (GameWorld.player == null || GameWorld.player.name == null
				|| GameWorld.player.name.length() == 0) {
			return null;
		}
		return new StringBuffer().append(GameWorld.player.name).append(":")
				.append(GameWorld.player.serverId).append(":").append(Game.serverId).toString();
	}

	/**
	 * Only the key's hash names the store, so two keys can share one; the record therefore also
	 * holds the full key, which loadSlots compares.
	 */
	private static String recordStoreName(String key) {
		return new StringBuffer().append("hso_skill10_").append(Integer.toHexString(key.hashCode()))
				.toString();
	}

	private static boolean isEquipped(int skillId) {
		for (int i = 0; i < SLOT_COUNT; i++) {
			if (skillSlots[i] == skillId) {
				return true;
			}
		}
		return false;
	}

	public static void loadSlots() {
		String key = buildSaveKey();
		// The empty skill book check keeps seeding from running before the skill list exists.
		if (key == null || key.equals(saveKey) || SkillBook.skills.size() == 0) {
			return;
		}
		saveKey = key;
		// Clearing first means a failed or mismatched read leaves an empty bar, never another
		// character's slots.
		nextSlot = 0;
		for (int i = 0; i < SLOT_COUNT; i++) {
			skillSlots[i] = -1;
		}
		RecordStore store = null;
		try {
			// Opened without create, so a missing store throws, is swallowed, and control falls
			// through to seeding.
			store = RecordStore.openRecordStore(recordStoreName(key), false);
			DataInputStream stream = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
			// Record layout: version byte 1, UTF key, ten shorts; another version or key falls
			// through to seeding.
			if (stream.readByte() == 1 && key.equals(stream.readUTF())) {
				// Reading into a temporary array means a truncated record throws before skillSlots
				// is touched.
				int[] saved = new int[SLOT_COUNT];
				for (int i = 0; i < SLOT_COUNT; i++) {
					saved[i] = stream.readShort();
				}
				for (int i = 0; i < SLOT_COUNT; i++) {
					skillSlots[i] = saved[i];
				}
				return;
			}
		} catch (Exception e) {
		} finally {
			try {
				if (store != null) {
					store.closeRecordStore();
				}
			} catch (Exception e) {
			}
		}
		// Chưa có dữ liệu lưu: lấy skill đã học từ các ô skill của game, rồi từ danh sách skill.
		int count = 0;
		// Seeding pass one takes learned skills of slot kind 0 from the game's grid in row order,
		// skipping duplicates and stopping at ten.
		for (int i = 0; i < SkillBar.slotGrid.length; i++) {
			if (SkillBar.slotGrid[i] != null) {
				for (int j = 0; j < SkillBar.slotGrid[i].length && count < SLOT_COUNT; j++) {
					SkillSlot gameSlot = SkillBar.slotGrid[i][j];
					if (gameSlot != null && gameSlot.slotKind == 0 && hasSkill(gameSlot.skillId)
							&& !isEquipped(gameSlot.skillId)) {
						skillSlots[count++] = gameSlot.skillId;
					}
				}
			}
		}
		// Pass two fills any remaining slots from the skill book in list order.
		for (int i = 0; i < SkillBook.skills.size() && count < SLOT_COUNT; i++) {
			Skill skill = (Skill) SkillBook.skills.get(i);
			if (skill != null && hasSkill(skill.id) && !isEquipped(skill.id)) {
				skillSlots[count++] = skill.id;
			}
		}
		// With nothing learned the key is cleared, so the next call retries instead of saving an
		// empty bar.
		if (count == 0) {
			saveKey = null;
		} else {
			saveSlots();
		}
	}

	private static void saveSlots() {
		if (saveKey == null) {
			return;
		}
		RecordStore store = null;
		try {
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			DataOutputStream stream = new DataOutputStream(raw);
			stream.writeByte(1);
			stream.writeUTF(saveKey);
			for (int i = 0; i < SLOT_COUNT; i++) {
				stream.writeShort(skillSlots[i]);
			}
			byte[] data = raw.toByteArray();
			store = RecordStore.openRecordStore(recordStoreName(saveKey), true);
			// A new store gets its first record added; otherwise record 1, the one loadSlots
			// reads, is overwritten. Failures are swallowed and memory keeps the slots.
			if (store.getNumRecords() == 0) {
				store.addRecord(data, 0, data.length);
			} else {
				store.setRecord(1, data, 0, data.length);
			}
		} catch (Exception e) {
		} finally {
			try {
				if (store != null) {
					store.closeRecordStore();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Ignores bad indexes and unlearned skills; -1 clears. Any other slot holding the skill is
	 * emptied, so skill 7 moved from slot 2 to slot 5 leaves slot 2 empty.
	 */
	public static void setSlot(int index, int skillId) {
		if (index < 0 || index >= SLOT_COUNT || (skillId != -1 && !hasSkill(skillId))) {
			return;
		}
		loadSlots();
		if (skillId >= 0) {
			for (int i = 0; i < SLOT_COUNT; i++) {
				if (skillSlots[i] == skillId) {
					skillSlots[i] = -1;
				}
			}
		}
		skillSlots[index] = skillId;
		saveSlots();
	}

	// Bố trí 10 ô ở góc phải dưới màn hình.
	public static int slotAreaX() {
		// A 240-wide screen gives x 80; screens narrower than 164 clamp to 4.
		return Math.max(4, Game.screenWidth - 160);
	}

	public static int slotAreaY() {
		return Math.max(4, Game.screenHeight - 88);
	}

	/**
	 * Two rows of five cells 28 apart, returning the cell centre; slot 7 sits at column 2, row 1,
	 * so areaX+68, areaY+40.
	 */
	public static int slotX(int index) {
		return slotAreaX() + 12 + (index % 5) * 28;
	}

	public static int slotY(int index) {
		return slotAreaY() + 12 + (index / 5) * 28;
	}

	/**
	 * Cells are 24 by 24 around those centres; the strip below holds the auto button (10) and
	 * assign button (11), the same rectangles render fills.
	 */
	public static int slotAtPoint(int x, int y) {
		for (int i = 0; i < SLOT_COUNT; i++) {
			if (x >= slotX(i) - 12 && x < slotX(i) + 12 && y >= slotY(i) - 12 && y < slotY(i) + 12) {
				return i;
			}
		}
		if (y >= slotAreaY() + 58 && y < slotAreaY() + 78) {
			if (x >= slotAreaX() + 8 && x < slotAreaX() + 84) {
				return SLOT_COUNT;
			}
			if (x >= slotAreaX() + 88 && x < slotAreaX() + 136) {
				return SLOT_COUNT + 1;
			}
		}
		return -1;
	}

	/**
	 * Panel bounds with a 4-unit margin; presses inside are consumed even when no slot is hit.
	 */
	private static boolean inSlotArea(int x, int y) {
		return x >= slotAreaX() - 4 && x < slotAreaX() + 140 && y >= slotAreaY() - 4
				&& y < slotAreaY() + 82;
	}

	public static boolean onPress(int rawX, int rawY) {
		if (!canUseSkills()) {
			return false;
		}
		// Raw touch coordinates are divided by Canvas.unit to match the layout units.
		int x = rawX / Canvas.unit;
		int y = rawY / Canvas.unit;
		if (!inSlotArea(x, y)) {
			return false;
		}
		dragging = true;
		dragMoved = false;
		pressedSlot = slotAtPoint(x, y);
		pressX = x;
		pressY = y;
		Game.refreshView();
		return true;
	}

	public static boolean onDrag(int rawX, int rawY) {
		if (!dragging) {
			return false;
		}
		int x = rawX / Canvas.unit;
		int y = rawY / Canvas.unit;
		// More than 5 units of movement on either axis counts as a drag, and the flag stays set
		// until the next press.
		dragMoved |= Math.abs(x - pressX) > 5 || Math.abs(y - pressY) > 5;
		return true;
	}

	public static synchronized boolean onRelease(int rawX, int rawY) {
		if (!dragging) {
			return false;
		}
		onDrag(rawX, rawY);
		dragging = false;
		int slot = slotAtPoint(rawX / Canvas.unit, rawY / Canvas.unit);
		Game.refreshView();
		// A tap needs no drag and the same slot at press and release; a padding press queues -1,
		// which flushPendingKey ignores.
		if (!dragMoved && slot == pressedSlot && canUseSkills()) {
			pendingKey = slot;
		}
		return true;
	}

	public static synchronized boolean onKey(int key, boolean down) {
		// Phím số 1..9 ứng với ô 1..9, phím 0 ứng với ô 10.
		if (key < 48 || key > 57) {
			return false;
		}
		int index = key == 48 ? 9 : key - 49;
		// Releases are handled before canUseSkills, otherwise a key released while skills were
		// unusable would stay marked held and block later presses.
		if (!down && keyHeld[index]) {
			keyHeld[index] = false;
			return true;
		}
		if (!canUseSkills()) {
			return false;
		}
		// Chỉ xếp phím vào hàng chờ, flushPendingKey sẽ xử lý sau.
		if (down && !keyHeld[index]) {
			keyHeld[index] = true;
			pendingKey = index;
		}
		return true;
	}

	public static void flushPendingKey() {
		// The queued value is cleared before the checks, so a press made while skills are unusable
		// is dropped, not delayed. The input handlers' lock keeps a press made meanwhile from being
		// cleared unseen.
		int index;
		synchronized (SkillBar2.class) {
			index = pendingKey;
			pendingKey = -1;
		}
		if (!canUseSkills()) {
			return;
		}
		// Codes match slotAtPoint: 0..9 cast a slot, 10 toggles auto, 11 opens the assignment
		// menu.
		if (index >= 0 && index < SLOT_COUNT) {
			useSlot(index, false);
		} else if (index == SLOT_COUNT) {
			toggleAuto();
		} else if (index == SLOT_COUNT + 1) {
			showMenu();
		}
	}

	private static boolean isActiveSkill(Skill skill) {
		// Skill dùng không cần mục tiêu.
		return skill.kind == 1 && (skill.subKind == 1 || skill.subKind == 2);
	}

	public static int getAutoTargetRange() {
		// Tầm mặc định, nới rộng theo tầm các skill cần mục tiêu (+180).
		int range = HsoModMenu.searchRadius > 0 ? HsoModMenu.searchRadius : 300;
		// Empty, unlearned and targetless slots are skipped; default 300 with a 250-range skill
		// gives 430.
		for (int i = 0; i < SLOT_COUNT; i++) {
			int skillId = skillSlots[i];
			if (!hasSkill(skillId) || isActiveSkill(SkillTable.getSkill(skillId))) {
				continue;
			}
			range = Math.max(range, SkillTable.getRange(skillId) + 180);
		}
		return range;
	}

	private static boolean canAutoUse() {
		// Mục tiêu hiện tại còn hợp lệ để tự đánh.
		return GameWorld.target != null && GameWorld.target.kind == 1 && GameWorld.target.phase != 2
				&& GameWorld.target.state != 4 && !GameWorld.target.invulnerable
				&& !GameWorld.target.untargetable && !GameWorld.target.marked && !GameWorld.target.isDead();
	}

	/**
	 * Fallback for kind 0 skills: checked against the auto search range, not the skill's own
	 * range.
	 */
	private static boolean canAutoAttack(int skillId) {
		return isSkillCastable(skillId) && SkillTable.getSkill(skillId).kind == 0 && canAutoUse()
				&& MobEntity.distance(GameWorld.player.posX, GameWorld.player.posY, GameWorld.target.posX,
						GameWorld.target.posY) <= getAutoTargetRange();
	}

	public static boolean isSkillTargetable(int skillId) {
		// Có skill, và skill không cần mục tiêu hoặc mục tiêu hợp lệ trong tầm skill.
		if (!hasSkill(skillId) || GameWorld.player == null) {
			return false;
		}
		if (isActiveSkill(SkillTable.getSkill(skillId))) {
			return true;
		}
		// The target point is raised by a quarter of its height before measuring.
		return GameWorld.target != null && GameWorld.target.state != 4 && !GameWorld.target.invulnerable
				&& !GameWorld.target.untargetable && !GameWorld.target.isDead()
				&& MobEntity.distance(GameWorld.player.posX, GameWorld.player.posY, GameWorld.target.posX,
						GameWorld.target.posY - GameWorld.target.height / 4) <= SkillTable.getRange(skillId);
	}

	public static boolean isSkillCastable(int skillId) {
		// Đã học, hết hồi chiêu, không phải skill đang chờ đánh, đủ MP và potionCount khác 0.
		if (!hasSkill(skillId) || GameWorld.player == null || skillId >= SkillBar.cooldowns.length
				|| SkillBar.cooldowns[skillId] == null || SkillBar.cooldowns[skillId].remaining > 0
				|| GameWorld.player.attackTargetId == skillId) {
			return false;
		}
		// The same index hasSkill validated, so it is in range here.
		SkillLevel level = SkillTable.getSkill(skillId).levels[SkillBar.skillLevel[skillId]
				+ SkillBar.skillOffset[skillId] - 1];
		return GameWorld.player.mp >= level.mpCost && GameWorld.player.potionCount != 0;
	}

	public static int findNextSlot(int after) {
		// Xoay vòng 10 ô: trước tiên skill dùng được và trong tầm; không có thì skill loại 0 để tự đánh.
		for (int i = 1; i <= SLOT_COUNT; i++) {
			// Adding SLOT_COUNT keeps the modulo non-negative for after = -1; the slot after
			// 'after' is tried first and 'after' itself last.
			int slot = (after + i + SLOT_COUNT) % SLOT_COUNT;
			int skillId = skillSlots[slot];
			if (isSkillCastable(skillId) && isSkillTargetable(skillId)
					&& (isActiveSkill(SkillTable.getSkill(skillId)) || GameWorld.target.kind == 1)) {
				return slot;
			}
		}
		for (int i = 1; i <= SLOT_COUNT; i++) {
			int slot = (after + i + SLOT_COUNT) % SLOT_COUNT;
			if (canAutoAttack(skillSlots[slot])) {
				return slot;
			}
		}
		return -1;
	}

	public static void useSlot(int index, boolean auto) {
		if (!canUseSkills() || index < 0 || index >= SLOT_COUNT || GameWorld.player.state == 2
				|| GameWorld.player.state == 4 || GameWorld.player.mount != null || GameWorld.player.busy) {
			return;
		}
		loadSlots();
		int skillId = skillSlots[index];
		// Auto casts wait while the player already has a pending attack, and need either a
		// reachable target or the kind 0 fallback.
		if (auto && GameWorld.player.attackTargetId >= 0 && GameWorld.player.pendingSkill != null
				|| !isSkillCastable(skillId) || auto && !isSkillTargetable(skillId) && !canAutoAttack(skillId)
				|| !CastGate.isReady()) {
			return;
		}
		// The cast goes through cell 0 of the game's active row, so that row must exist and be
		// non-empty.
		if (SkillBar.activeRow < 0 || SkillBar.activeRow >= SkillBar.slotGrid.length
				|| SkillBar.slotGrid[SkillBar.activeRow] == null
				|| SkillBar.slotGrid[SkillBar.activeRow].length == 0) {
			return;
		}
		SkillSlot[] row = SkillBar.slotGrid[SkillBar.activeRow];
		// Tạm đặt skill vào ô đầu của hàng skill đang dùng rồi gọi cast gốc của nhân vật.
		SkillSlot original = row[0];
		// Targetless skills are cast with the target cleared; finally restores it and the original
		// cell even if castSkill throws.
		MobEntity savedTarget = GameWorld.target;
		boolean spent = isActiveSkill(SkillTable.getSkill(skillId));
		try {
			SkillSlot temp = new SkillSlot();
			temp.setup(skillId, 0, (byte) 0);
			row[0] = temp;
			if (spent) {
				GameWorld.target = null;
			}
			GameWorld.player.castSkill(0, false);
		} finally {
			row[0] = original;
			if (spent) {
				GameWorld.target = savedTarget;
			}
		}
	}

	public static boolean autoCastTick() {
		if (!isGameActive()) {
			// Outside the game it reports CastGate.isReady(); inside, it returns true only when
			// the target is in phase 2.
			return CastGate.isReady();
		}
		if (!canUseSkills() || !CastGate.isReady()) {
			return false;
		}
		loadSlots();
		// Mục tiêu không còn hợp lệ thì tìm mục tiêu gần nhất trong tầm.
		if (GameWorld.target == null || GameWorld.target.state == 4 || GameWorld.target.kind != 1
				|| GameWorld.target.invulnerable || GameWorld.target.untargetable) {
			// An invalid target is replaced by the nearest mob within the auto range, possibly
			// null.
			GameWorld.target = HsoModMenu.findNearestMob(getAutoTargetRange());
			FontStyle.hasTarget = GameWorld.target != null;
		}
		if (GameWorld.target != null && GameWorld.target.phase == 2) {
			return true;
		}
		// Nhân vật còn skill đang chờ thì đợi lượt sau.
		if (GameWorld.player.attackTargetId >= 0 && GameWorld.player.pendingSkill != null) {
			return false;
		}
		// Passing nextSlot-1 starts the search at nextSlot; casting slot 9 sets nextSlot to 0. It
		// advances even when useSlot returns without casting.
		int slot = findNextSlot(nextSlot - 1);
		if (slot >= 0) {
			useSlot(slot, true);
			nextSlot = (slot + 1) % SLOT_COUNT;
		}
		return false;
	}

	/**
	 * Turning auto on also enables auto combat, restarts the rotation at slot 0 and resets the
	 * player's action; turning off zeroes SkillBar.autoMode. The config is saved either way.
	 */
	private static void toggleAuto() {
		HsoModMenu.autoAttack = !HsoModMenu.autoAttack;
		if (HsoModMenu.autoAttack) {
			HsoModMenu.autoCombat = true;
			nextSlot = 0;
			GameWorld.player.resetAction();
		} else {
			SkillBar.autoMode = 0;
		}
		HsoModMenu.saveConfig();
	}

	public static void appendMenu(Menu menu) {
		menu.add(new Button("Gán 10 skill", 0, 0, instance));
	}

	/**
	 * Action 1 carries the slot index; labels fall back to "Trống" when getSkill returns null.
	 */
	public static void showMenu() {
		loadSlots();
		Menu menu = new Menu("GÁN 10 SKILL");
		for (int i = 0; i < SLOT_COUNT; i++) {
			Skill skill = SkillTable.getSkill(skillSlots[i]);
			menu.add(new Button(new StringBuffer().append("Ô ").append(i + 1).append(": ")
					.append(skill == null ? "Trống" : skill.displayName).toString(), 1, i, instance));
		}
		menu.add(new Button("Đóng", 4, 0, instance));
		showMenuWithTitle(menu, "GÁN 10 SKILL");
	}

	private static void showTargetMenu() {
		Menu menu = new Menu("Chọn skill");
		// Only learned skills are listed, with action 2 carrying the skill id, plus clear (3) and
		// back (0).
		for (int i = 0; i < SkillBook.skills.size(); i++) {
			Skill skill = (Skill) SkillBook.skills.get(i);
			if (skill != null && hasSkill(skill.id)) {
				menu.add(new Button(skill.displayName, 2, skill.id, instance));
			}
		}
		menu.add(new Button("Để trống ô", 3, 0, instance));
		menu.add(new Button("Quay lại", 0, 0, instance));
		showMenuWithTitle(menu, new StringBuffer().append("SKILL CHO Ô ").append(selectedSlot + 1)
				.toString());
	}

	private static void showMenuWithTitle(Menu menu, String title) {
		Game.refreshView();
		Game.popups.show(menu, 2, title, false, null);
	}

	/**
	 * selectedSlot carries the slot chosen with action 1 into the following assign or clear
	 * action.
	 */
	public void onMenuAction(int id, int data) {
		if (id == 0) {
			showMenu();
		} else if (id == 1 && data >= 0 && data < SLOT_COUNT) {
			selectedSlot = data;
			showTargetMenu();
		} else if (id == 2) {
			setSlot(selectedSlot, data);
			showMenu();
		} else if (id == 3) {
			setSlot(selectedSlot, -1);
			showMenu();
		} else if (id == 4) {
			Game.closeMenu();
			Game.refreshView();
		}
	}

	public static void render(Canvas canvas) {
		if (!canUseSkills()) {
			return;
		}
		// Loading here fills the bar once player data and the skill book are ready.
		loadSlots();
		Game.setGraphics(canvas);
		for (int i = 0; i < SLOT_COUNT; i++) {
			int x = slotX(i);
			int y = slotY(i);
			canvas.setColor(0x171A16);
			canvas.fillRect(x - 12, y - 12, 24, 24);
			int skillId = skillSlots[i];
			if (hasSkill(skillId)) {
				SkillTable.getSkill(skillId).draw(canvas, x, y, 3);
				SkillCooldown cd = skillId < SkillBar.cooldowns.length ? SkillBar.cooldowns[skillId] : null;
				if (cd != null && cd.remaining > 0) {
					// Overlay height tracks the remaining share: 1500 of 3000 ms gives 10; max ≤ 0
					// fills all 20; at least 1.
					int barHeight = cd.max <= 0 ? 20 : (int) Math.min(20, 20L * cd.remaining / cd.max);
					canvas.setColor(0x303030);
					canvas.fillRect(x - 10, y - 10, 20, Math.max(1, barHeight));
					if (TextRenderer.font != null) {
						TextRenderer.font.drawText(
								canvas,
								cd.remaining >= 10000 ? String.valueOf((cd.remaining + 999) / 1000)
										: new StringBuffer().append(cd.remaining / 1000).append(".")
												.append(cd.remaining % 1000 / 100).toString(),
								x + 10, y + 1, 1, false);
					}
				}
			}
			canvas.setColor(HsoModMenu.autoAttack && i == (nextSlot + SLOT_COUNT - 1) % SLOT_COUNT
					? 0xFFD540
					: 0xB8AA87);
			canvas.drawRect(x - 12, y - 12, 24, 24);
			if (TextRenderer.keyFont != null) {
				TextRenderer.keyFont.drawText(
						canvas, i == SLOT_COUNT - 1 ? "0" : String.valueOf(i + 1), x - 10, y - 11, 0,
						false);
			}
		}
		canvas.setColor(0x302B22);
		// These are the auto and assign buttons hit-tested as codes 10 and 11.
		canvas.fillRect(slotAreaX() + 8, slotAreaY() + 58, 76, 20);
		canvas.fillRect(slotAreaX() + 88, slotAreaY() + 58, 48, 20);
		if (TextRenderer.font != null) {
			TextRenderer.font.drawText(canvas, HsoModMenu.autoAttack ? "AUTO: BẬT" : "AUTO: TẮT",
					slotAreaX() + 46, slotAreaY() + 62, 2, false);
			TextRenderer.font.drawText(canvas, "GÁN", slotAreaX() + 112, slotAreaY() + 62, 2, false);
		}
	}
}
