/*
 * Keeps a ten-slot skill bar for each player session, stores it in a record store, and draws it as
 * two rows of five slots with an auto toggle and an assign button beside them. Touch and digit-key
 * handlers only queue a request in pendingKey under the class lock. onKeyUp later takes that
 * request and casts the slot, toggles auto mode or opens the slot menu. loadSlots is called lazily
 * from painting, casting, editing and menus, and it reloads only when the session key changes. A
 * cast goes through the current skill bar by placing the skill in its first entry for a moment,
 * and autoCastStep picks a target and cycles through the slots round-robin using nextSlot.
 */
package app.battle;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * One shared INSTANCE is the listener for every menu entry built here, and onMenuAction tells the
 * entries apart by their action code.
 */
public final class SkillHotkeys extends MenuListener {
   public static final int SLOT_COUNT = 10;
   /**
    * Holds a skill id per slot, with -1 for an empty slot; it is public and is changed in place,
    * never replaced.
    */
   public static final int[] slotSkills = new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
   private static final SkillHotkeys INSTANCE = new SkillHotkeys();
   /**
    * Names the session whose slots are held in slotSkills; null means nothing is loaded, so the
    * next loadSlots call loads again.
    */
   private static String sessionKey;
   /**
    * The round-robin auto cast search starts here; paint highlights the slot just before it.
    */
   private static int nextSlot;
   /**
    * The slot picked in the slot menu, which the pick-skill menu's actions then write to.
    */
   private static int selectedSlot;

   private static int pressedSlot = -1;
   private static int touchX;
   private static int touchY;
   private static boolean dragging;
   private static boolean dragMoved;
   /**
    * 0-9 asks to cast that slot, 10 to toggle auto, 11 to open the slot menu, and -1 means nothing
    * is queued; writers hold the class lock.
    */
   private static volatile int pendingKey = -1;
   /**
    * Marks digit keys that are down, so that key repeat queues a slot only once until the key is
    * released.
    */
   private static final boolean[] keyHeld = new boolean[10];

   public static boolean isInGame() {
      return GameState.player != null && GameScreen.currentScene == GameState.instance() && (GameState.target == null || GameState.target.actionState != 2);
   }

   private static boolean canUseSkills() {
      return isInGame()
              && GameState.player.state != 4
              && GameScreen.modal == null
              && GameScreen.dialog == null
              && !GameScreen.popupMenu.visible
              && !Modes.active
              && !Zone2AutoEntry.isEnabledAndEntering();
   }

   /**
    * Any id outside the arrays fails here, including -1, so callers may pass raw slot contents.
    * The level index is base plus bonus minus one; for example base 3 and bonus 1 read levels[3].
    * That entry must exist and be non-null, and type 2 skills are rejected.
    */
   public static boolean isSkillOwned(int id) {
      if (id < 0 || id >= GameData.skillLevels.length || id >= GameData.skillBonusLevels.length) return false;
      if (GameData.skillLevels[id] <= 0) return false;
      Skill s = SkillRegistry.get(id);
      int level = GameData.skillLevels[id] + GameData.skillBonusLevels[id] - 1;
      return s != null && s.type != 2 && s.levels != null && level >= 0 && level < s.levels.length && s.levels[level] != null;
   }

   /**
    * Returns null while the player has no name; loadSlots then does nothing.
    */
   private static String buildSessionKey() {
      if (GameState.player == null || GameState.player.name == null || GameState.player.name.length() == 0) {
         return null;
      } else {
         return GameState.player.name + ":" + GameState.player.charId + ":" + GameScreen.serverId;
      }
   }

   private static String recordStoreName(String key) {
      // Distinct keys can share a hash, so the record also holds the full key and loadSlots
      // compares it before trusting the slots.
      return "hso_skill10_" + Integer.toHexString(key.hashCode());
   }

   private static boolean containsSkill(int skillId) {
      for (int i = 0; i < SLOT_COUNT; i++) {
         if (slotSkills[i] == skillId) return true;
      }
      return false;
   }

   public static void loadSlots() {
      String key = buildSessionKey();
      // The early return makes the frequent calls cheap once a session is loaded.
      if (key == null || key.equals(sessionKey)) return;
      // Returns before sessionKey is set, so a call made before any skills are learned is tried
      // again later.
      if (SkillList.learned.size() == 0) return;
      sessionKey = key;

      nextSlot = 0;
      for (int i = 0; i < SLOT_COUNT; i++) slotSkills[i] = -1;

      RecordStore rs = null;
      try {
         // With createIfNecessary false, a missing store throws; the catch then falls through to
         // building the defaults.
         rs = RecordStore.openRecordStore(recordStoreName(key), false);
         DataInputStream dis = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
         // Record layout: version byte, session key, then one short per slot
         if (dis.readByte() == 1 && key.equals(dis.readUTF())) {
            int[] tmp = new int[SLOT_COUNT];
            // Reads into tmp first, so a short record that throws part way leaves slotSkills all
            // -1 rather than half filled.
            for (int i = 0; i < SLOT_COUNT; i++) tmp[i] = dis.readShort();
            for (int i = 0; i < SLOT_COUNT; i++) slotSkills[i] = tmp[i];
            // The finally block still closes the store after this return.
            return;
         }
      } catch (Exception e) {
      } finally {
         try {
            if (rs != null) rs.closeRecordStore();
         } catch (Exception ignored) {
         }

      }

      // Nothing stored yet: fill the slots from the skill bars, then from the learned skills
      int slot = 0;

      for (int classTab = 0; classTab < GameData.skillBars.length; ++classTab) {
         if (GameData.skillBars[classTab] != null) {
            for (int j = 0; j < GameData.skillBars[classTab].length && slot < SLOT_COUNT; ++j) {
               SkillSlot macro = GameData.skillBars[classTab][j];
               // Only bar entries of type 0 holding an owned skill are taken, and containsSkill
               // keeps each skill to one slot.
               if (macro != null && macro.type == 0 && isSkillOwned(macro.skillId) && !containsSkill(macro.skillId)) {
                  slotSkills[slot++] = macro.skillId;
               }
            }
         }
      }
      for (int i = 0; i < SkillList.learned.size() && slot < SLOT_COUNT; i++) {
         Skill s = (Skill) SkillList.learned.get(i);
         if (s != null && isSkillOwned(s.id) && !containsSkill(s.id)) {
            slotSkills[slot++] = s.id;
         }
      }

      // With no skills found, clearing the key makes a later call try again instead of keeping an
      // empty bar for the session.
      if (slot == 0) {
         sessionKey = null;
      } else {
         saveSlots();
      }
   }

   /**
    * Writes version byte 1, the key and ten shorts. An empty slot written as -1 reads back as -1,
    * because readShort sign-extends.
    */
   private static void saveSlots() {
      if (sessionKey == null) return;
      RecordStore rs = null;
      try {
         ByteArrayOutputStream bos = new ByteArrayOutputStream();
         DataOutputStream dos = new DataOutputStream(bos);
         dos.writeByte(1);
         dos.writeUTF(sessionKey);
         for (int i = 0; i < SLOT_COUNT; i++) {
            dos.writeShort(slotSkills[i]);
         }

         byte[] data = bos.toByteArray();
         rs = RecordStore.openRecordStore(recordStoreName(sessionKey), true);
         if (rs.getNumRecords() == 0) {
            // The first record added to an empty store gets id 1, which is the id that loadSlots
            // and setRecord use.
            rs.addRecord(data, 0, data.length);
         } else {
            rs.setRecord(1, data, 0, data.length);
         }
      } catch (Exception e) {
      } finally {
         try {
            if (rs != null) rs.closeRecordStore();
         } catch (Exception ignored) {
         }

      }
   }

   /**
    * skillId -1 clears the slot. loadSlots runs first so that a later load does not overwrite the
    * edit. A skill that is already placed elsewhere is removed there, so each skill keeps one
    * slot.
    */
   public static void setSlot(int slot, int skillId) {
      if (slot < 0 || slot >= SLOT_COUNT) return;
      if (skillId != -1 && !isSkillOwned(skillId)) return;
      loadSlots();
      if (skillId >= 0) {
         for (int i = 0; i < SLOT_COUNT; i++) {
            if (slotSkills[i] == skillId) slotSkills[i] = -1;
         }
      }
      slotSkills[slot] = skillId;
      saveSlots();
   }

   public static int panelX() {
      // The panel sits 160 from the right edge and 88 from the bottom, but never closer than 4 to
      // the top left.
      return Math.max(4, GameScreen.screenWidth - 160);
   }

   public static int panelY() {
      return Math.max(4, GameScreen.screenHeight - 88);
   }

   public static int slotX(int slot) {
      // Five columns 28 apart, with centres 12 in; for example slot 7 is column 2, row 1, centred
      // at panelX+68, panelY+40.
      return panelX() + 12 + slot % 5 * 28;
   }

   public static int slotY(int slot) {
      return panelY() + 12 + slot / 5 * 28;
   }

   /**
    * Returns 0-9 for the 24 by 24 box around a slot centre, 10 for the auto button, 11 for the
    * assign button and -1 otherwise. These are the same codes that pendingKey uses, and the button
    * boxes match the rectangles drawn in paint.
    */
   public static int slotAt(int x, int y) {
      for (int slot = 0; slot < SLOT_COUNT; ++slot) {
         if (x >= slotX(slot) - 12 && x < slotX(slot) + 12 && y >= slotY(slot) - 12 && y < slotY(slot) + 12) {
            return slot;
         }
      }
      if (y >= panelY() + 58 && y < panelY() + 78) {
         if (x >= panelX() + 8 && x < panelX() + 84) {
            return 10;
         }
         if (x >= panelX() + 88 && x < panelX() + 136) {
            return 11;
         }
      }
      return -1;
   }

   private static boolean isInPanel(int x, int y) {
      int baseY = panelY();
      // Adds a 4-pixel margin around the slots and buttons, so presses just outside them are still
      // taken by the panel.
      return x >= panelX() - 4 && x < panelX() + 140 && y >= baseY - 4 && y < baseY + 78 + 4;
   }

   public static boolean onPress(int x, int y) {
      if (!canUseSkills()) return false;
      // Touch points are divided by Painter.scale to reach the logical units that the layout uses.
      int rx = x / Painter.scale;
      int ry = y / Painter.scale;
      if (!isInPanel(rx, ry)) return false;
      dragging = true;
      dragMoved = false;
      pressedSlot = slotAt(rx, ry);
      touchX = rx;
      touchY = ry;
      // A press inside the panel is consumed and cleared from game input, so it does not also act
      // on the world behind it.
      GameScreen.clearInput();
      return true;
   }

   public static boolean onDrag(int x, int y) {
      if (!dragging) return false;
      int rx = x / Painter.scale;
      int ry = y / Painter.scale;
      // Moving more than 5 logical units on either axis marks a drag, and |= keeps it marked until
      // the touch ends.
      dragMoved |= Math.abs(rx - touchX) > 5 || Math.abs(ry - touchY) > 5;
      return true;
   }

   public static synchronized boolean onRelease(int x, int y) {
      if (!dragging) return false;
      onDrag(x, y);
      dragging = false;
      int rx = x / Painter.scale;
      int ry = y / Painter.scale;
      int slot = slotAt(rx, ry);
      GameScreen.clearInput();
      // Only a tap that starts and ends on the same target queues it.
      if (!dragMoved && slot == pressedSlot && canUseSkills()) pendingKey = slot;
      return true;
   }

   public static synchronized boolean onKey(int keyCode, boolean keyDown) {
      // Key codes 48 to 57 are the ASCII digits 0 to 9.
      if (keyCode < 48 || keyCode > 57) return false;
      // Keys 1-9 map to slots 0-8, key 0 to slot 9
      int slot = keyCode == 48 ? 9 : keyCode - 49;
      // A release clears the held flag even while skills are blocked, so a key cannot stay marked
      // as held.
      if (!keyDown && keyHeld[slot]) {
         keyHeld[slot] = false;
         return true;
      }
      if (!canUseSkills()) return false;
      // A repeated key-down while the key is held queues nothing but is still consumed.
      if (keyDown && !keyHeld[slot]) {
         keyHeld[slot] = true;
         pendingKey = slot;
      }
      return true;
   }

   public static void onKeyUp() {
      // Cleared before checking, so each request runs at most once and is dropped when skills are
      // blocked. The input handlers' lock keeps a request made meanwhile from being cleared unseen.
      int slot;
      synchronized (SkillHotkeys.class) {
         slot = pendingKey;
         pendingKey = -1;
      }
      if (!canUseSkills()) return;
      if (slot >= 0 && slot < SLOT_COUNT) castSlot(slot, false);
      else if (slot == 10) toggleAuto();
      else if (slot == 11) showSlotMenu();
   }

   private static boolean isActiveSkill(Skill s) {
      // castSlot clears the target for these skills and isCastableNow passes them without one.
      return s.type == 1 && (s.targetType == 1 || s.targetType == 2);
   }

   public static int calcCastRange() {
      // Starts from searchRadius, or 300 when it is not positive. Each non-active slot skill can
      // widen it to its range plus 180, e.g. range 250 gives 430.
      int range = AutoMod.searchRadius > 0 ? AutoMod.searchRadius : 300;
      for (int i = 0; i < SLOT_COUNT; ++i) {
         int skillId = slotSkills[i];
         // Empty or unowned slots do not widen the range.
         if (isSkillOwned(skillId)) {
            Skill s = SkillRegistry.get(skillId);
            if (!isActiveSkill(s)) range = Math.max(range, SkillRegistry.range(skillId) + 180);
         }
      }
      return range;
   }

   private static boolean isAutoTargetAllowed() {
      // Lists the conditions an automatic target must meet: actor type 1, alive, visible, not
      // invulnerable and targetable.
      return GameState.target != null && GameState.target.actorType == 1 && GameState.target.actionState != 2 && GameState.target.state != 4 && !GameState.target.dying && !GameState.target.hidden && !GameState.target.invulnerable && !GameState.target.isUntargetable();
   }

   private static boolean canCastNow(int skillId) {
      // This is the fallback test. Only type 0 skills qualify, and the target may be as far away
      // as calcCastRange, which can be beyond the skill's own range. SkillRegistry.get cannot
      // return null here, because isReady has already checked ownership.
      return isReady(skillId) && SkillRegistry.get(skillId).type == 0 && isAutoTargetAllowed() && Monster.distance(GameState.player.x, GameState.player.y, GameState.target.x, GameState.target.y) <= calcCastRange();
   }

   public static boolean isCastableNow(int skillId) {
      if (!isSkillOwned(skillId) || GameState.player == null) {
         return false;
      } else {
         Skill s = SkillRegistry.get(skillId);
         if (isActiveSkill(s)) {
            return true;
         } else {
            // The distance is measured to a point a quarter of the target's height above its y;
            // for a height of 40 that is 10 units up.
            return GameState.target != null
                    && GameState.target.state != 4
                    && !GameState.target.dying
                    && !GameState.target.hidden
                    && !GameState.target.isUntargetable()
                    && Monster.distance(GameState.player.x, GameState.player.y, GameState.target.x, GameState.target.y - GameState.target.height / 4) <= SkillRegistry.range(skillId);
         }
      }
   }

   public static boolean isReady(int skillId) {
      // Needs no cooldown left and requires that the same skill is not already being cast. The
      // level lookup below is in range only because isSkillOwned checked it first.
      if (!isSkillOwned(skillId) || GameState.player == null || skillId >= GameData.cooldowns.length || GameData.cooldowns[skillId] == null || GameData.cooldowns[skillId].remaining > 0 || GameState.player.castingSkillId == skillId) {
         return false;
      } else {
         SkillLevel lv = SkillRegistry.get(skillId).levels[GameData.skillLevels[skillId] + GameData.skillBonusLevels[skillId] - 1];
         // Also needs enough mp for the current level's cost and a nonzero castEnabled.
         return GameState.player.mp >= lv.mpCost && GameState.player.castEnabled != 0;
      }
   }

   /**
    * Round-robin search that starts just after from and wraps. The +SLOT_COUNT keeps the index
    * non-negative when from is -1, so from -1 checks slot 0 first. The first pass wants ready
    * skills that are usable now. The second falls back to canCastNow.
    */
   public static int nextCastableSlot(int from) {
      for (int offset = 1; offset <= SLOT_COUNT; ++offset) {
         int slot = (from + offset + SLOT_COUNT) % SLOT_COUNT;
         int skillId = slotSkills[slot];
         if (isReady(skillId) && isCastableNow(skillId)) {
            Skill s = SkillRegistry.get(skillId);
            // Non-active skills reach this test only after isCastableNow has found a target, so
            // the target is never null here.
            if (isActiveSkill(s) || GameState.target.actorType == 1) {
               return slot;
            }
         }
      }

      for (int offset = 1; offset <= SLOT_COUNT; ++offset) {
         int slot = (from + offset + SLOT_COUNT) % SLOT_COUNT;
         if (canCastNow(slotSkills[slot])) {
            return slot;
         }
      }
      return -1;
   }

   /**
    * A manual cast only needs isReady. An auto cast also skips while a targeted cast is running
    * and needs one of the two reach tests.
    */
   public static void castSlot(int slot, boolean fromAuto) {
      if (canUseSkills() && slot >= 0 && slot < SLOT_COUNT) {
         if (GameState.player.state == 2 || GameState.player.state == 4 || GameState.player.currentAction != null || GameState.player.frozen) return;
         loadSlots();

         int skillId = slotSkills[slot];
         if (fromAuto && GameState.player.castingSkillId >= 0 && GameState.player.castTarget != null) return;
         if (isReady(skillId) && (!fromAuto || isCastableNow(skillId) || canCastNow(skillId))) {
            if (!Input.canAct()) return;

            // Without a usable current bar, nothing is cast.
            if (GameData.currentBar >= 0 && GameData.currentBar < GameData.skillBars.length && GameData.skillBars[GameData.currentBar] != null && GameData.skillBars[GameData.currentBar].length != 0) {
               // Put the skill into the first bar slot for a moment and cast it the normal way
               SkillSlot[] tab = GameData.skillBars[GameData.currentBar];
               SkillSlot old = tab[0];
               Monster oldTarget = GameState.target;
               // Active skills are cast with the target cleared; the finally block restores it,
               // and it restores the bar entry even if useSlotSkill throws.
               boolean clearTarget = isActiveSkill(SkillRegistry.get(skillId));

               try {
                  SkillSlot slotData = new SkillSlot();
                  slotData.set(skillId, 0, (byte)0);
                  tab[0] = slotData;

                  if (clearTarget) {
                     GameState.target = null;
                  }

                  GameState.player.useSlotSkill(0, false);
               } finally {
                  tab[0] = old;
                  if (clearTarget) {
                     GameState.target = oldTarget;
                  }
               }
            }
         }
      }
   }

   /**
    * Returns true when out of game and Input.canAct allows action, or when the target's
    * actionState is 2; every other path returns false.
    */
   public static boolean autoCastStep() {
      if (!isInGame()) {
         return Input.canAct();
      } else if (!canUseSkills()) {
         return false;
      } else if (!Input.canAct()) {
         return false;
      } else {
         loadSlots();
         // A missing, dead, non-monster, dying or hidden target is replaced by the nearest monster
         // within calcCastRange.
         if (GameState.target == null || GameState.target.state == 4 || GameState.target.actorType != 1 || GameState.target.dying || GameState.target.hidden) {
            GameState.target = AutoMod.findNearestMonster(calcCastRange());
            Flags.targetLocked = GameState.target != null;
         }

         if (GameState.target != null && GameState.target.actionState == 2) {
            return true;
         } else if (GameState.player.castingSkillId >= 0 && GameState.player.castTarget != null) {
            return false;
         } else {
            // Passing nextSlot - 1 makes the search try nextSlot first; nextSlot 0 gives -1, which
            // starts at slot 0. The rotation moves past the chosen slot even when castSlot returns
            // without casting; for example slot 9 wraps nextSlot to 0.
            int slot = nextCastableSlot(nextSlot - 1);
            if (slot >= 0) {
               castSlot(slot, true);
               nextSlot = (slot + 1) % SLOT_COUNT;
            }
            return false;
         }
      }
   }

   private static void toggleAuto() {
      // Turning auto on restarts the rotation at slot 0 and stops movement, while turning it off
      // resets attackMode; the config is saved either way.
      AutoMod.autoAttack = !AutoMod.autoAttack;
      if (AutoMod.autoAttack) {
         AutoMod.autoMaster = true;
         nextSlot = 0;
         GameState.player.stopMoving();
      } else {
         GameData.attackMode = 0;
      }
      AutoMod.saveConfig();
   }

   public static void appendMenuItems(Menu menu) {
      // Action code 0 opens the slot menu.
      menu.add(new MenuEntry("Gán 10 skill", 0, 0, INSTANCE));
   }

   public static void showSlotMenu() {
      loadSlots();
      Menu menu = new Menu("GÁN 10 SKILL");

      for (int i = 0; i < SLOT_COUNT; i++) {
         Skill skill = SkillRegistry.get(slotSkills[i]);
         // Each slot entry uses action 1 with the slot index as its value, and the close entry
         // uses 4.
         menu.add(new MenuEntry("Ô " + (i + 1) + ": " + (skill == null ? "Trống" : skill.name), 1, i, INSTANCE));
      }

      menu.add(new MenuEntry("Đóng", 4, 0, INSTANCE));
      showMenu(menu, "GÁN 10 SKILL");
   }

   private static void showPickSkillMenu() {
      Menu menu = new Menu("Chọn skill");

      for (int i = 0; i < SkillList.learned.size(); i++) {
         Skill skill = (Skill) SkillList.learned.get(i);
         if (skill != null && isSkillOwned(skill.id)) {
            // Only owned skills are offered, with action 2 carrying the skill id; 3 clears the
            // slot and 0 returns to the slot menu.
            menu.add(new MenuEntry(skill.name, 2, skill.id, INSTANCE));
         }
      }

      menu.add(new MenuEntry("Để trống ô", 3, 0, INSTANCE));
      menu.add(new MenuEntry("Quay lại", 0, 0, INSTANCE));
      showMenu(menu, "SKILL CHO Ô " + (selectedSlot + 1));
   }

   private static void showMenu(Menu menu, String title) {
      GameScreen.clearInput();
      GameScreen.popupMenu.open(menu, 2, title, false, null);
   }

   @Override
   public void onMenuAction(int type, int value) {
      if (type == 0) {
         showSlotMenu();
      } else if (type == 1 && value >= 0 && value < SLOT_COUNT) {
         selectedSlot = value;
         showPickSkillMenu();
      } else if (type == 2) {
         // setSlot still rejects an unowned id, and it ignores a selectedSlot that is out of
         // range.
         setSlot(selectedSlot, value);
         showSlotMenu();
      } else if (type == 3) {
         setSlot(selectedSlot, -1);
         showSlotMenu();
      } else if (type == 4) {
         GameScreen.popupMenu.visible = false;
         GameScreen.clearInput();
      }
   }

   /**
    * Draws nothing while skills are blocked, which matches the condition under which onPress
    * ignores touches.
    */
   public static void paint(Painter g) {
      if (!canUseSkills()) return;
      loadSlots();
      GameScreen.resetClip(g);

      for (int i = 0; i < SLOT_COUNT; i++) {
         int x = slotX(i);
         int y = slotY(i);
         g.setColor(1514006);
         g.fillRect(x - 12, y - 12, 24, 24);
         int skillId = slotSkills[i];
         if (isSkillOwned(skillId)) {
            Skill skill = SkillRegistry.get(skillId);
            skill.drawIcon(g, x, y, 3);
            Cooldown cooldown = skillId < GameData.cooldowns.length ? GameData.cooldowns[skillId] : null;
            if (cooldown != null && cooldown.remaining > 0) {
               // The overlay height is proportional; for example remaining 1500 of 3000 gives 10
               // of 20. A non-positive duration gives the full 20, and at least 1 is always drawn.
               int height = cooldown.duration <= 0 ? 20 : (int)Math.min(20L, 20L * cooldown.remaining / cooldown.duration);
               g.setColor(3158064);
               g.fillRect(x - 10, y - 10, 20, Math.max(1, height));
               if (Fonts.small != null) {
                  // From 10000 up, remaining is shown divided by 1000 and rounded up (12345 gives
                  // "13"); below that it shows one truncated decimal (2750 gives "2.7").
                  Fonts.small.drawString(g, cooldown.remaining >= 10000 ? String.valueOf((cooldown.remaining + 999) / 1000) : cooldown.remaining / 1000 + "." + cooldown.remaining % 1000 / 100, x + 10, y + 1, 1, false);
               }
            }
         }

         // While auto is on, the slot before nextSlot is highlighted; adding SLOT_COUNT keeps the
         // index non-negative when nextSlot is 0.
         g.setColor(AutoMod.autoAttack && i == (nextSlot + SLOT_COUNT - 1) % SLOT_COUNT ? 16766272 : 12102279);
         g.drawRect(x - 12, y - 12, 24, 24);
         if (Fonts.tiny != null) {
            // Labels follow the digit keys, so slot 9 shows 0.
            Fonts.tiny.drawString(g, i == 9 ? "0" : String.valueOf(i + 1), x - 10, y - 11, 0, false);
         }
      }

      g.setColor(3156770);
      g.fillRect(panelX() + 8, panelY() + 58, 76, 20);
      g.fillRect(panelX() + 88, panelY() + 58, 48, 20);
      if (Fonts.small != null) {
         Fonts.small.drawString(g, AutoMod.autoAttack ? "AUTO: BẬT" : "AUTO: TẮT", panelX() + 46, panelY() + 62, 2, false);
         Fonts.small.drawString(g, "GÁN", panelX() + 112, panelY() + 62, 2, false);
      }
   }
}
