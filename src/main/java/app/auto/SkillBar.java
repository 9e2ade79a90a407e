/*
 * Keeps a bar of ten skill slots for each character, drawn as two rows of five with an Auto toggle
 * and an assign button, and casts the chosen skills by touch, by digit keys or in an auto-attack
 * cycle. Slots load lazily from a record store keyed by character name, id and server, or are
 * auto-filled from the skill pages and the inventory, and are saved after each change. Touch and
 * key handlers only record a pending action under the class lock, and runPendingKey performs it
 * later. Casting borrows entry 0 of the current skill page, and autoCastNext picks a target when
 * needed and walks the slots in round-robin order held in cycleIndex.
 */
package app.auto;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/** Thanh skill 2 hàng x 5 + nút Auto + nút Gán skill. */
public final class SkillBar extends Feature {
    public static final int MAX_SLOTS = 10;
    /**
     * Skill id for each slot, with -1 meaning empty; slots 0-4 form the top row and 5-9 the bottom
     * row, and all ten are written as shorts when saved.
     */
    public static final int[] slots = { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 };

    private static final SkillBar instance = new SkillBar();
    /**
     * Key of the character whose layout is in slots; loadSlots compares against it so it loads
     * once per character, and while it is null saveSlots writes nothing.
     */
    private static String recordKey;

    /**
     * After each auto cast this is one past the cast slot, so draw highlights slot (cycleIndex +
     * 9) % 10 as the most recent cast.
     */
    private static int cycleIndex;           // ô bắt đầu tìm khi tự niệm tiếp
    /**
     * Slot chosen in the slot menu; the later skill-pick actions 2 and 3 assign to this slot.
     */
    private static int menuSlot;

    // ===== cảm ứng =====
    private static int pressedSlot = -1;
    /**
     * Press position in game coordinates, used to tell a tap from a swipe.
     */
    private static int dragStartX, dragStartY;
    private static boolean dragging;
    /**
     * Becomes true once the pointer strays more than 5 game pixels on either axis; a moved gesture
     * never triggers a slot.
     */
    private static boolean dragMoved;

    // ===== bàn phím =====
    private static volatile int pendingSlot = -1; // 0-9: ô skill, 10: auto, 11: gán
    /**
     * One flag per slot so that a held digit key fires once; the slot fires again only after a
     * release clears its flag.
     */
    private static final boolean[] digitHeld = new boolean[10];

    // ===== trạng thái =====
    public static boolean isInGame() {
        // In game means a player exists, the game screen is current and any target is not in phase
        // 2.
        return GameScreen.player != null
                && ChatScreen.currentScreen == GameScreen.getInstance()
                && (GameScreen.target == null || GameScreen.target.phase != 2);
    }

    private static boolean canAct() {
        // Adds that the player is not in state 4 and that no popup, dialog, menu, overlay or zone
        // join is in the way; input, drawing and casting all check this first.
        return isInGame()
                && GameScreen.player.state != 4
                && ChatScreen.popup == null
                && ChatScreen.dialog == null
                && !ChatScreen.menuHost.visible
                && !Overlay.showing
                && !ZoneAutoJoin.isJoining();
    }

    public static boolean hasSkill(int skillId) {
        // Rejects ids outside either level table and skills with a learned level of 0 or less.
        if (skillId < 0 || skillId >= GameData.skillLevels.length
                || skillId >= GameData.skillBonusLevels.length
                || GameData.skillLevels[skillId] <= 0) return false;
        Skill skill = SkillDb.get(skillId);
        // The level entry index is learned level plus bonus minus one, e.g. level 3 with bonus 1
        // reads levels[3]; type 2 skills and missing level entries count as not owned.
        int levelIndex = GameData.skillLevels[skillId] + GameData.skillBonusLevels[skillId] - 1;
        return skill != null
                && skill.type != 2
                && skill.levels != null
                && levelIndex >= 0
                && levelIndex < skill.levels.length
                && skill.levels[levelIndex] != null;
    }

    // ===== lưu dữ liệu riêng từng nhân vật =====
    private static String buildRecordKey() {
        if (GameScreen.player == null
                || GameScreen.player.name == null
                || GameScreen.player.name.length() == 0) return null;
        // The name:id:server format keeps layouts apart per character and per server.
        return new StringBuffer().append(GameScreen.player.name).append(":")
                .append(GameScreen.player.id).append(":").append(ChatScreen.serverId).toString();
    }

    private static String recordStoreName(String key) {
        // The store name uses only the key's hash in hex, but the full key is stored in the record
        // and checked on load, so a hash collision falls back to auto-fill instead of loading
        // another character's slots.
        return new StringBuffer().append("hso_skill10_")
                .append(Integer.toHexString(key.hashCode())).toString();
    }

    private static boolean containsSkill(int skillId) {
        for (int i = 0; i < MAX_SLOTS; i++) if (slots[i] == skillId) return true;
        return false;
    }

    /** Nạp slot; nếu chưa có data thì tự sinh từ trang skill rồi danh sách skill. */
    public static void loadSlots() {
        String key = buildRecordKey();
        // Loads only when the character changes; while the skill inventory is empty it returns
        // without setting recordKey, so a later call retries.
        if (key == null || key.equals(recordKey)
                || SkillInventory.skills.size() == 0) return;
        recordKey = key;
        cycleIndex = 0;
        // Slots are cleared before reading so that a failed or mismatched record leaves none of
        // the previous character's skills.
        for (int i = 0; i < MAX_SLOTS; i++) slots[i] = -1;

        RecordStore store = null;
        try {
            // Opened without create, so a missing store throws and falls through to auto-fill.
            store = RecordStore.openRecordStore(recordStoreName(key), false);
            DataInputStream input = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
            // Record layout is a version byte of 1, the full key in UTF, then ten shorts.
            if (input.readByte() == 1 && key.equals(input.readUTF())) {
                int[] ids = new int[MAX_SLOTS];
                // Ids go into a temporary array first, so a short record that throws midway leaves
                // slots empty rather than half filled.
                for (int i = 0; i < MAX_SLOTS; i++) ids[i] = input.readShort();
                for (int i = 0; i < MAX_SLOTS; i++) slots[i] = ids[i];
                return;
            }
        } catch (Exception ignored) {
        } finally {
            try { if (store != null) store.closeRecordStore(); } catch (Exception ignored) { }
        }

        // Auto-fill puts kind-0 entries from the skill pages first, then the skill inventory.
        // Duplicates are skipped and filling stops at MAX_SLOTS.
        int count = 0;
        for (int i = 0; i < GameData.skillPages.length; i++) {
            if (GameData.skillPages[i] == null) continue;
            for (int j = 0; j < GameData.skillPages[i].length && count < MAX_SLOTS; j++) {
                SkillSlot slot = GameData.skillPages[i][j];
                if (slot != null && slot.kind == 0 && hasSkill(slot.skillId) && !containsSkill(slot.skillId)) {
                    slots[count++] = slot.skillId;
                }
            }
        }
        for (int i = 0; i < SkillInventory.skills.size() && count < MAX_SLOTS; i++) {
            Skill skill = (Skill) SkillInventory.skills.get(i);
            if (skill != null && hasSkill(skill.id) && !containsSkill(skill.id)) {
                slots[count++] = skill.id;
            }
        }
        // With nothing filled, recordKey is cleared so the next call tries again once skills are
        // known; otherwise the new layout is saved at once.
        if (count == 0) recordKey = null;
        else saveSlots();
    }

    private static void saveSlots() {
        if (recordKey == null) return;
        RecordStore store = null;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream output = new DataOutputStream(bytes);
            output.writeByte(1);
            output.writeUTF(recordKey);
            for (int i = 0; i < MAX_SLOTS; i++) output.writeShort(slots[i]);
            byte[] data = bytes.toByteArray();
            store = RecordStore.openRecordStore(recordStoreName(recordKey), true);
            // A new store gets record 1 through addRecord, and an existing store has record 1
            // overwritten.
            if (store.getNumRecords() == 0) store.addRecord(data, 0, data.length);
            else store.setRecord(1, data, 0, data.length);
        } catch (Exception ignored) {
        } finally {
            try { if (store != null) store.closeRecordStore(); } catch (Exception ignored) { }
        }
    }

    // ===== gán skill cho ô =====
    public static void assignSlot(int slot, int skillId) {
        if (slot < 0 || slot >= MAX_SLOTS
                || (skillId != -1 && !hasSkill(skillId))) return;
        // Makes sure slots belong to the current character before editing them.
        loadSlots();
        if (skillId >= 0) {
            // Removes the skill from every other slot, so each skill sits in at most one slot.
            for (int i = 0; i < MAX_SLOTS; i++) if (slots[i] == skillId) slots[i] = -1;
        }
        slots[slot] = skillId;
        saveSlots();
    }

    // ===== hình học =====
    public static int getBarX() {
        // The bar is anchored 160 px from the right edge and 88 px from the bottom, clamped to at
        // least 4 so it stays on small screens.
        return Math.max(4, ChatScreen.width - 160);
    }

    public static int getBarY() {
        return Math.max(4, ChatScreen.height - 88);
    }

    public static int getSlotX(int slot) {
        // Returns slot centres with columns 28 px apart starting 12 px in, e.g. slot 7 is column
        // 2, row 1, centred at barX + 68, barY + 40.
        return getBarX() + 12 + (slot % 5) * 28;
    }

    public static int getSlotY(int slot) {
        return getBarY() + 12 + (slot / 5) * 28;
    }

    public static int slotAt(int x, int y) {
        for (int i = 0; i < MAX_SLOTS; i++) {
            // Each slot is hit-tested as a 24 px square around its centre.
            if (x >= getSlotX(i) - 12 && x < getSlotX(i) + 12
                    && y >= getSlotY(i) - 12 && y < getSlotY(i) + 12) return i;
        }
        // Buttons sit in the strip from barY + 58 to barY + 78: Auto at x offsets 8-83 returns 10
        // and assign at 88-135 returns 11, the same codes pendingSlot uses.
        if (y < getBarY() + 58 || y >= getBarY() + 78) return -1;
        if (x >= getBarX() + 8 && x < getBarX() + 84) return 10;  // nút auto
        if (x >= getBarX() + 88 && x < getBarX() + 136) return 11; // nút gán
        return -1;
    }

    private static boolean isInBarArea(int x, int y) {
        // Slightly larger than the drawn bar, so a touch on its edge is still taken by the bar.
        return x >= getBarX() - 4 && x < getBarX() + 140
                && y >= getBarY() - 4 && y < getBarY() + 82;
    }

    // ===== chạm / vuốt =====
    public static boolean onTouchDown(int x, int y) {
        if (!canAct()) return false;
        // Screen coordinates are divided by Canvas.scale to match the game coordinates used for
        // the layout.
        final int gameX = x / Canvas.scale;
        final int gameY = y / Canvas.scale;
        if (!isInBarArea(gameX, gameY)) return false;
        dragging = true;
        dragMoved = false;
        pressedSlot = slotAt(gameX, gameY);
        dragStartX = gameX;
        dragStartY = gameY;
        ChatScreen.clearInput();
        // Returning true marks the touch as taken by the bar, even in the gaps between slots.
        return true;
    }

    public static boolean onTouchDrag(int x, int y) {
        if (!dragging) return false;
        // Once set, dragMoved stays true for the rest of the gesture.
        dragMoved |= Math.abs(x / Canvas.scale - dragStartX) > 5
                || Math.abs(y / Canvas.scale - dragStartY) > 5;
        return true;
    }

    public static synchronized boolean onTouchUp(int x, int y) {
        if (!dragging) return false;
        // The release point counts as a last drag step, so a jump on release still cancels the
        // tap.
        onTouchDrag(x, y);
        dragging = false;
        final int slot = slotAt(x / Canvas.scale, y / Canvas.scale);
        ChatScreen.clearInput();
        // A tap fires only if the release lands on the slot that was pressed; a press outside
        // every slot gives -1, which sets no action.
        if (!dragMoved && slot == pressedSlot && canAct()) pendingSlot = slot;
        return true;
    }

    // ===== bàn phím =====
    public static synchronized boolean onDigitKey(int keyCode, boolean pressed) {
        if (keyCode < '0' || keyCode > '9') return false;
        // Keys 1-9 map to slots 0-8 and key 0 maps to slot 9, matching the labels drawn on the
        // bar.
        int slot = keyCode == '0' ? 9 : keyCode - '1';
        // A release of a held key is consumed even when canAct is false, so a held flag cannot
        // stick.
        if (!pressed && digitHeld[slot]) {
            digitHeld[slot] = false;
            return true;
        }
        if (!canAct()) return false;
        // Repeated press events while a key is held are swallowed but still reported as handled.
        if (pressed && !digitHeld[slot]) {
            digitHeld[slot] = true;
            pendingSlot = slot;
        }
        return true;
    }

    /** Thực hiện thao tác đang chờ. */
    public static void runPendingKey() {
        // Read-and-clear under the input handlers' lock, so each press runs once and none is lost.
        int pending;
        synchronized (SkillBar.class) {
            pending = pendingSlot;
            pendingSlot = -1;
        }
        if (!canAct()) return;
        // Codes 0-9 cast manually, 10 toggles auto and 11 opens the assign menu; -1 does nothing.
        if (pending >= 0 && pending < MAX_SLOTS) castSlot(pending, false);
        else if (pending == 10) toggleAuto();
        else if (pending == 11) showSlotMenu();
    }

    // ===== niệm skill =====
    private static boolean isActiveSkill(Skill skill) {
        // Active means type 1 aimed at target type 1 or 2; isCastable treats these as always in
        // range, and castSlot fires them with the target cleared.
        return skill.type == 1
                && (skill.targetType == 1 || skill.targetType == 2);
    }

    /** Tầm xa nhất của các skill đã gán. */
    public static int getMaxRange() {
        // The search radius starts at searchRadius, or 300 if that is not positive. Each
        // assigned non-active skill can raise it to its range plus 180, e.g. range 250 gives 430.
        int range = AutoMod.searchRadius > 0 ? AutoMod.searchRadius : 300;
        for (int i = 0; i < MAX_SLOTS; i++) {
            int skillId = slots[i];
            // hasSkill runs first, so SkillDb.get is called only for owned skills.
            if (!hasSkill(skillId)
                    || isActiveSkill(SkillDb.get(skillId))) continue;
            range = Math.max(range, SkillDb.getRange(skillId) + 180);
        }
        return range;
    }

    private static boolean hasAttackableTarget() {
        // Attackable means a kind 1 target not in phase 2 or state 4 and not marked, hidden, busy
        // or unreachable.
        return GameScreen.target != null
                && GameScreen.target.kind == 1
                && GameScreen.target.phase != 2
                && GameScreen.target.state != 4
                && !GameScreen.target.marked
                && !GameScreen.target.hidden
                && !GameScreen.target.busy
                && !GameScreen.target.isUnreachable();
    }

    /**
     * Fallback for type 0 skills that measures distance against getMaxRange instead of the skill's
     * own range, so it can allow a target the skill does not yet reach.
     */
    private static boolean canAutoCast(int skillId) {
        return isSkillUsable(skillId)
                && SkillDb.get(skillId).type == 0
                && hasAttackableTarget()
                && Character.distance(GameScreen.player.posX, GameScreen.player.posY, GameScreen.target.posX, GameScreen.target.posY) <= getMaxRange();
    }

    /** Skill tự niệm không cần mục tiêu, hoặc mục tiêu nằm trong tầm skill. */
    public static boolean isCastable(int skillId) {
        if (!hasSkill(skillId) || GameScreen.player == null) return false;
        if (isActiveSkill(SkillDb.get(skillId))) return true;
        // Non-active skills need a live, visible, reachable target whose distance to posY minus a
        // quarter of its height is within the skill's own range.
        return GameScreen.target != null
                && GameScreen.target.state != 4
                && !GameScreen.target.marked
                && !GameScreen.target.hidden
                && !GameScreen.target.isUnreachable()
                && Character.distance(GameScreen.player.posX, GameScreen.player.posY, GameScreen.target.posX, GameScreen.target.posY - GameScreen.target.height / 4)
                <= SkillDb.getRange(skillId);
    }

    public static boolean isSkillUsable(int skillId) {
        if (!hasSkill(skillId)
                || GameScreen.player == null
                || skillId >= GameData.cooldowns.length
                || GameData.cooldowns[skillId] == null
                || GameData.cooldowns[skillId].remaining > 0
                || GameScreen.player.castingSkillId == skillId) return false;
        // hasSkill has already checked this level index, so the lookup is in bounds.
        final SkillLevel level = SkillDb.get(skillId).levels[GameData.skillLevels[skillId] + GameData.skillBonusLevels[skillId] - 1];
        // Needs at least the level's mana cost in MP and nonzero HP.
        return GameScreen.player.mp >= level.manaCost
                && GameScreen.player.hp != 0;
    }

    /** Tìm ô tiếp theo niệm được, bắt đầu sau ô start. */
    public static int findNextSlot(int start) {
        // Tries the ten slots after start with wrap-around, e.g. start -1 gives 0..9 and start 4
        // gives 5..9 then 0..4.
        for (int i = 1; i <= MAX_SLOTS; i++) {
            // Adding MAX_SLOTS keeps the index non-negative when start is -1.
            int slot = (start + i + MAX_SLOTS) % MAX_SLOTS;
            int skillId = slots[slot];
            // For a non-active skill, isCastable only returns true with a non-null target, so
            // reading target.kind here is safe from null.
            if (isSkillUsable(skillId)
                    && isCastable(skillId)
                    && (isActiveSkill(SkillDb.get(skillId)) || GameScreen.target.kind == 1)) return slot;
        }
        // Second pass: when no slot is castable in range, takes the first slot that canAutoCast
        // allows, in the same order.
        for (int i = 1; i <= MAX_SLOTS; i++) {
            int slot = (start + i + MAX_SLOTS) % MAX_SLOTS;
            if (canAutoCast(slots[slot])) return slot;
        }
        return -1;
    }

    public static void castSlot(int slot, boolean auto) {
        // Besides canAct, casting is blocked while the player is in state 2 or 4, has an action
        // running or is stunned.
        if (!canAct() || slot < 0
                || slot >= MAX_SLOTS
                || GameScreen.player.state == 2
                || GameScreen.player.state == 4
                || GameScreen.player.action != null
                || GameScreen.player.stunned) return;
        loadSlots();
        int skillId = slots[slot];
        // Auto casts wait while a targeted cast is still running; manual casts skip that wait.
        if ((auto && GameScreen.player.castingSkillId >= 0 && GameScreen.player.castTarget != null) || !isSkillUsable(skillId)) return;
        // An auto cast needs either an in-range check or the canAutoCast fallback, and every cast
        // needs Gate.isOpen.
        if ((auto && !isCastable(skillId) && !canAutoCast(skillId)) || !Gate.isOpen()) return;
        // The current skill page must exist and have a first entry to borrow.
        if (GameData.currentPage < 0 || GameData.currentPage >= GameData.skillPages.length
                || GameData.skillPages[GameData.currentPage] == null
                || GameData.skillPages[GameData.currentPage].length == 0) return;
        // ghi đè tạm ô đầu của trang skill hiện tại bằng skill này rồi niệm ô đó
        SkillSlot[] skillSlots = GameData.skillPages[GameData.currentPage];
        SkillSlot first = skillSlots[0];
        boolean skillIsActive = isActiveSkill(SkillDb.get(skillId));
        final Character savedTarget = GameScreen.target;
        try {
            // A fresh SkillSlot of kind 0 is built each call, so the page's own first entry is
            // never changed, only swapped out.
            SkillSlot newSlot = new SkillSlot();
            newSlot.set(skillId, 0, (byte) 0);
            skillSlots[0] = newSlot;
            // Active skills are fired with the target cleared.
            if (skillIsActive) GameScreen.target = null;
            GameScreen.player.useSkill(0, false);
        } finally {
            // The finally restores the page entry and the target even if useSkill throws.
            skillSlots[0] = first;
            if (skillIsActive) GameScreen.target = savedTarget;
        }
    }

    /** Chọn mục tiêu nếu cần rồi niệm ô kế tiếp. */
    public static boolean autoCastNext() {
        // Outside the game it only reports Gate.isOpen; in game, blocked input or a closed gate
        // returns false.
        if (!isInGame()) return Gate.isOpen();
        if (!canAct() || !Gate.isOpen()) return false;
        loadSlots();
        // A missing, state 4, marked or hidden target, or one whose kind is not 1, is replaced by
        // the nearest monster within getMaxRange, which may be null.
        if (GameScreen.target == null
                || GameScreen.target.state == 4
                || GameScreen.target.kind != 1
                || GameScreen.target.marked
                || GameScreen.target.hidden) {
            GameScreen.target = AutoMod.findNearestMonster(getMaxRange());
            TargetState.hasTarget = GameScreen.target != null;
        }
        // Returns true only when the target is in phase 2; every path below returns false.
        if (GameScreen.target != null && GameScreen.target.phase == 2) return true;
        if (GameScreen.player.castingSkillId >= 0 && GameScreen.player.castTarget != null) return false;
        // Passing cycleIndex - 1 makes the search start at cycleIndex itself, e.g. cycleIndex 3
        // tries slot 3 first.
        final int nextSlot = findNextSlot(cycleIndex - 1);
        if (nextSlot >= 0) {
            castSlot(nextSlot, true);
            // The cycle moves past the cast slot, so the next call prefers the following slot and
            // the skills rotate.
            cycleIndex = (nextSlot + 1) % MAX_SLOTS;
        }
        return false;
    }

    private static void toggleAuto() {
        // Turning auto on also sets autoMaster, restarts the cycle at slot 0 and resets player
        // actions; turning it off sets autoMode to 0, and either way the config is saved.
        AutoMod.autoAttack = !AutoMod.autoAttack;
        if (AutoMod.autoAttack) {
            AutoMod.autoMaster = true;
            cycleIndex = 0;
            GameScreen.player.resetActions();
        } else {
            GameData.autoMode = 0;
        }
        AutoMod.saveConfig();
    }

    // ===== menu =====
    public static void addMenuEntry(ItemList menu) {
        // Action 0 routes this entry to onMenuAction, which opens the slot menu.
        menu.add(new MenuItem("Gán 10 skill", 0, 0, instance));
    }

    public static void showSlotMenu() {
        loadSlots();
        ItemList menu = new ItemList("GÁN 10 SKILL");
        for (int i = 0; i < MAX_SLOTS; i++) {
            Skill skill = SkillDb.get(slots[i]);
            // Slot items send action 1 with the slot index; a null lookup labels the slot as
            // empty.
            menu.add(new MenuItem("Ô " + (i + 1) + ": "
                    + (skill == null ? "Trống" : skill.name), 1, i, instance));
        }
        menu.add(new MenuItem("Đóng", 4, 0, instance));
        showMenu(menu, "GÁN 10 SKILL");
    }

    private static void showPickSkillMenu() {
        final ItemList menu = new ItemList("Chọn skill");
        for (int i = 0; i < SkillInventory.skills.size(); i++) {
            Skill skill = (Skill) SkillInventory.skills.get(i);
            // Only skills the character owns are offered, and picking one sends action 2 with its
            // id.
            if (skill != null && hasSkill(skill.id)) menu.add(new MenuItem(skill.name, 2, skill.id, instance));
        }
        menu.add(new MenuItem("Để trống ô", 3, 0, instance));
        menu.add(new MenuItem("Quay lại", 0, 0, instance));
        showMenu(menu, "SKILL CHO Ô " + (menuSlot + 1));
    }

    private static void showMenu(ItemList menu, String title) {
        ChatScreen.clearInput();
        ChatScreen.menuHost.show(menu, 2, title, false, null);
    }

    @Override
    public void onMenuAction(int action, int arg) {
        // 0=về menu ô · 1=chọn ô · 2=chọn skill · 3=xóa ô · 4=đóng
        if (action == 0) showSlotMenu();
        else if (action == 1 && arg >= 0 && arg < MAX_SLOTS) {
            // The slot index is kept for the skill-pick action that follows.
            menuSlot = arg;
            showPickSkillMenu();
        } else if (action == 2) {
            // assignSlot ignores ids the character does not own, and the slot menu reopens with
            // the updated names.
            assignSlot(menuSlot, arg);
            showSlotMenu();
        } else if (action == 3) {
            assignSlot(menuSlot, -1);
            showSlotMenu();
        } else if (action == 4) {
            ChatScreen.menuHost.visible = false;
            ChatScreen.clearInput();
        }
    }

    // ===== vẽ =====
    public static void draw(Canvas canvas) {
        // Nothing is drawn while input is blocked, so the bar hides behind menus, dialogs and
        // popups.
        if (!canAct()) return;
        // Drawing also triggers the lazy slot load, so slots fill as soon as the bar can show.
        loadSlots();
        ChatScreen.resetClip(canvas);
        for (int slot = 0; slot < MAX_SLOTS; slot++) {
            int x = getSlotX(slot);
            int y = getSlotY(slot);
            canvas.setColor(0x171A16);
            canvas.fillRect(x - 12, y - 12, 24, 24);
            int skillId = slots[slot];
            if (hasSkill(skillId)) {
                SkillDb.get(skillId).paintIcon(canvas, x, y, 3);
                final Cooldown cooldown = skillId < GameData.cooldowns.length ? GameData.cooldowns[skillId] : null;
                if (cooldown != null && cooldown.remaining > 0) {
                    // Overlay height is 20 times the remaining share of the cooldown, capped at
                    // 20, e.g. 3000 of 12000 ms left gives 5 px; a total of 0 or less draws the
                    // full 20, and at least 1 px is drawn.
                    int filled = cooldown.total <= 0 ? 20
                            : (int) Math.min(20L, 20L * cooldown.remaining / cooldown.total);
                    canvas.setColor(0x303030);
                    canvas.fillRect(x - 10, y - 10, 20, Math.max(1, filled));
                    // From 10 s up the label shows whole seconds rounded up, e.g. 12345 ms as 13;
                    // below that it shows one decimal, e.g. 3456 ms as 3.4.
                    if (Fonts.regular != null) Fonts.regular.drawString(canvas,
                            cooldown.remaining >= 10000 ? String.valueOf((cooldown.remaining + 999) / 1000)
                                    : (cooldown.remaining / 1000) + "." + ((cooldown.remaining % 1000) / 100), x + 10, y + 1, 1, false);
                }
            }
            // While auto is on, the most recent auto-cast slot is outlined in yellow.
            canvas.setColor(AutoMod.autoAttack && slot == (cycleIndex + MAX_SLOTS - 1) % MAX_SLOTS
                    ? 0xFFD540 : 0xB8AA87);
            canvas.drawRect(x - 12, y - 12, 24, 24);
            // Labels match the digit keys, with slot 9 shown as 0.
            if (Fonts.small != null)
                Fonts.small.drawString(canvas, slot == 9 ? "0" : String.valueOf(slot + 1), x - 10, y - 11, 0, false);
        }

        canvas.setColor(0x302B22); // nút auto + nút gán
        // Button rectangles match the hit areas in slotAt.
        canvas.fillRect(getBarX() + 8, getBarY() + 58, 76, 20);
        canvas.fillRect(getBarX() + 88, getBarY() + 58, 48, 20);
        if (Fonts.regular != null) {
            Fonts.regular.drawString(canvas, AutoMod.autoAttack ? "AUTO: BẬT" : "AUTO: TẮT", getBarX() + 46, getBarY() + 62, 2, false);
            Fonts.regular.drawString(canvas, "GÁN", getBarX() + 112, getBarY() + 62, 2, false);
        }
    }
}
