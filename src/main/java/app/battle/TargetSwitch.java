/*
 * Moves the player's target to the nearest other valid monster at a fixed interval while auto
 * switching is on; the interval is 1 to 5 seconds and is picked from a popup menu. Both settings
 * are kept as two bytes in a record store, read once lazily and written again after each menu
 * change. tick reads the clock and hands it to checkAutoSwitch. checkAutoSwitch resets its timer
 * whenever switching is blocked, so the first allowed tick only starts the timer.
 */
package app.battle;

import javax.microedition.rms.RecordStore;

public final class TargetSwitch extends MenuListener {
   private static final TargetSwitch INSTANCE = new TargetSwitch();
   public static boolean autoEnabled;
   public static int switchDelaySeconds = 1;
   /**
    * Set before reading, so a failed read is not retried and the defaults stay.
    */
   private static boolean loaded;
   private static long lastSwitchTime;
   private static Monster switchTarget;

   private static void loadSettings() {
      if (!loaded) {
         loaded = true;
         RecordStore rs = null;
         try {
            rs = RecordStore.openRecordStore("target_switch", true);
            if (rs.getNumRecords() > 0) {
               // Record layout: enabled flag, then delay in seconds
               byte[] data = rs.getRecord(1);
               if (data.length >= 2) {
                  autoEnabled = data[0] == 1;
                  // A delay outside 1 to 5 is ignored, which keeps the default of 1.
                  if (data[1] >= 1 && data[1] <= 5) {
                     switchDelaySeconds = data[1];
                  }
               }
            }
         } catch (Exception e) {
         } finally {
            try {
               if (rs != null) {
                  rs.closeRecordStore();
               }
            } catch (Exception ignored) {
            }

         }

      }
   }

   private static void saveSettings() {
      RecordStore rs = null;
      try {
         rs = RecordStore.openRecordStore("target_switch", true);
         // One byte is enough for the delay, since it only takes values 1 to 5.
         byte[] data = new byte[]{(byte)(autoEnabled ? 1 : 0), (byte)switchDelaySeconds};
         if (rs.getNumRecords() == 0) {
            rs.addRecord(data, 0, data.length);
         } else {
            rs.setRecord(1, data, 0, data.length);
         }
      } catch (Exception e) {
      } finally {
         try {
            if (rs != null) {
               rs.closeRecordStore();
            }
         } catch (Exception ignored) {
         }

      }

   }

   public static void appendSwitchMenu(Menu menu) {
      loadSettings();
      menu.add(new MenuEntry("Chuyển mục tiêu: " + (autoEnabled ? "Bật (" + switchDelaySeconds + "s)" : "Tắt"), 0, 0, INSTANCE));
   }

   private static void showSwitchMenu() {
      Menu menu = new Menu("Chuyển mục tiêu");
      menu.add(new MenuEntry((autoEnabled ? "Tắt" : "Bật") + " chuyển mục tiêu", 1, 0, INSTANCE));

      for (int i = 1; i <= 5; ++i) {
         menu.add(new MenuEntry(i + "s 1 lần" + (switchDelaySeconds == i ? " *" : ""), 2, i, INSTANCE));
      }

      menu.add(new MenuEntry("Quay lại", 3, 0, INSTANCE));
      GameScreen.popupMenu.open(menu, 2, "Chuyển mục tiêu", false, null);
   }

   @Override
   public void onMenuAction(int action, int value) {
      loadSettings();
      if (action == 3) {
         GameState.instance().openMenu();
      } else {
         if (action == 1) {
            autoEnabled = !autoEnabled;
         }

         if (action == 2 && value >= 1 && value <= 5) {
            switchDelaySeconds = value;
         }

         lastSwitchTime = 0L;
         switchTarget = null;
         saveSettings();
         showSwitchMenu();
      }
   }

   public static void tick() {
      long now = System.currentTimeMillis();
      checkAutoSwitch(now);
   }

   private static void checkAutoSwitch(long now) {
      loadSettings();
      // Any of these conditions, including GameScreen reporting key 1 to 4 as down, resets the
      // timer, so switching resumes only after a full new interval.
      if (Zone2AutoEntry.isEnabledAndEntering() || !autoEnabled || GameState.player == null || GameState.player.state == 4 || GameScreen.currentScene != GameState.instance() || GameScreen.isKeyDown(1) || GameScreen.isKeyDown(2) || GameScreen.isKeyDown(3) || GameScreen.isKeyDown(4) || GameScreen.loading) {
         lastSwitchTime = 0L;
         switchTarget = null;
         return;
      }

      // The first tick only starts the timer; later ticks switch to the nearest other monster
      if (lastSwitchTime != 0L && now >= lastSwitchTime) {
         // For example a delay of 3 needs at least 3000 ms between switches.
         if (now - lastSwitchTime < switchDelaySeconds * 1000L) {
            return;
         }

         lastSwitchTime = now;
         Monster best = null;
         if (GameState.units == null) return;

         // Starting at the range plus one accepts only monsters within calcCastRange; the current
         // target is skipped, so a switch always picks a different one.
         int bestDistance = SkillHotkeys.calcCastRange() + 1;

         for (int i = 0; i < GameState.units.size(); i++) {
            Monster target = (Monster) GameState.units.get(i);
            if (target != null
                    && target != GameState.target
                    && target.actorType == 1
                    && target.state != 4
                    && !target.dying
                    && !target.hidden
                    && !target.invulnerable
                    && !target.isUntargetable()) {
               int dist = Monster.distance(GameState.player.x, GameState.player.y, target.x, target.y);
               if (dist < bestDistance) {
                  bestDistance = dist;
                  best = target;
               }
            }
         }

         if (best != null) {
            GameState.target = best;
            Flags.targetLocked = true;
            // In attackMode 1, a targeted cast in progress is cancelled and the anchor is moved to
            // the player's position.
            if (GameData.attackMode == 1) {
               if (GameState.player.castingSkillId >= 0 && GameState.player.castTarget != null) {
                  GameState.player.castEffect = null;
                  GameState.player.castTarget = null;
                  GameState.player.castingSkillId = -1;
                  GameState.player.castTargetId = -1;
                  GameState.player.velocityX = 0;
                  GameState.player.velocityY = 0;
               }

               GameData.anchorX = GameState.player.x;
               GameData.anchorY = GameState.player.y;
            }

            switchTarget = best;
         }

      } else {
         lastSwitchTime = now;
         switchTarget = GameState.target;
      }
   }
}
