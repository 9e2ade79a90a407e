/*
 * Every 1 to 5 seconds (1 by default) moves the player's target to the nearest other attackable
 * monster within the skill bar's search range, while switching is on and the player is not
 * steering by keys or touch on the game screen. The on flag and the delay are kept as two bytes in
 * a record store; they are loaded once on first use and saved on each menu change. tick drives
 * autoTarget with the current time; any blocking condition resets the timer, and the first
 * eligible tick only starts it.
 */
package app.auto;

import javax.microedition.rms.RecordStore;

/** Tự đổi mục tiêu sang quái gần nhất mỗi N giây (1-5), có nút tắt/bật. */
public final class TargetSwitch extends Feature {
    private static final TargetSwitch instance = new TargetSwitch();
    public static boolean autoEnabled;
    public static int delaySeconds = 1;
    /**
     * Set before reading, so a failed load is not retried and the defaults stay.
     */
    private static boolean loaded;
    /**
     * Zero means the timer is not running.
     */
    private static long lastTickTime;
    private static Character lastTarget;

    private static void loadSettings() {
        if (loaded) return;
        loaded = true;
        RecordStore store = null;
        try {
            // Record 1 holds the enabled flag, then the delay; a stored delay outside 1-5 keeps
            // the current value.
            store = RecordStore.openRecordStore("target_switch", true);
            if (store.getNumRecords() > 0) {
                final byte[] record = store.getRecord(1);
                if (record.length >= 2) {
                    autoEnabled = record[0] == 1;
                    if (record[1] >= 1 && record[1] <= 5) delaySeconds = record[1];
                }
            }
        } catch (Exception ignored) {
        } finally {
            try { if (store != null) store.closeRecordStore(); } catch (Exception ignored) { }
        }
    }

    private static void saveSettings() {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("target_switch", true);
            // delaySeconds stays within 1-5, so it fits in a byte.
            byte[] data = new byte[] { (byte) (autoEnabled ? 1 : 0), (byte) delaySeconds };
            if (store.getNumRecords() == 0) store.addRecord(data, 0, data.length);
            else store.setRecord(1, data, 0, data.length);
        } catch (Exception ignored) {
        } finally {
            try { if (store != null) store.closeRecordStore(); } catch (Exception ignored) { }
        }
    }

    public static void addMenuEntry(ItemList menu) {
        loadSettings();
        menu.add(new MenuItem("Chuyển mục tiêu: "
                + (autoEnabled ? "Bật (" + delaySeconds + "s)" : "Tắt"), 0, 0, instance));
    }

    private static void showMenu() {
        ItemList menu = new ItemList("Chuyển mục tiêu");
        menu.add(new MenuItem((autoEnabled ? "Tắt" : "Bật") + " chuyển mục tiêu", 1, 0, instance));
        // The current delay is marked with an asterisk, and each item sends action 2 with its
        // seconds.
        for (int s = 1; s <= 5; s++)
            menu.add(new MenuItem(s + "s 1 lần" + (delaySeconds == s ? " *" : ""), 2, s, instance));
        menu.add(new MenuItem("Quay lại", 3, 0, instance));
        ChatScreen.menuHost.show(menu, 2, "Chuyển mục tiêu", false, null);
    }

    @Override
    public void onMenuAction(int action, int seconds) {
        loadSettings();
        // Back returns to the mod menu without saving; every other action resets the timer, saves
        // and redraws this menu.
        if (action == 3) {
            AutoMod.showModMenu();
            return;
        }
        if (action == 1) autoEnabled = !autoEnabled;
        if (action == 2 && seconds >= 1 && seconds <= 5) delaySeconds = seconds;
        // Resetting the timer makes a new setting wait a full delay before the first switch.
        lastTickTime = 0;
        lastTarget = null;
        saveSettings();
        showMenu();
    }

    public static void tick() {
        autoTarget(System.currentTimeMillis());
    }

    private static void autoTarget(long now) {
        loadSettings();
        // Holding any of keys 0-3 or the screen counts as manual control and pauses switching
        // until released.
        if (ZoneAutoJoin.isJoining() || !autoEnabled
                || GameScreen.player == null
                || GameScreen.player.state == 4
                || ChatScreen.currentScreen != GameScreen.getInstance()
                || ChatScreen.isKeyDown(0)
                || ChatScreen.isKeyDown(1)
                || ChatScreen.isKeyDown(2)
                || ChatScreen.isKeyDown(3)
                || ChatScreen.touchHeld) {
            lastTickTime = 0;
            lastTarget = null;
            return;
        }
        // The first eligible tick only starts the timer, and a clock that went backwards restarts
        // it.
        if (lastTickTime == 0 || now < lastTickTime) {
            lastTickTime = now;
            lastTarget = GameScreen.target;
            return;
        }
        // Switches only after the delay, e.g. with 3 s, at least 3000 ms after the last switch or
        // start.
        if (now - lastTickTime < delaySeconds * 1000L) return;
        lastTickTime = now;
        if (Game.entities == null) return;

        Character target = null;
        // Starting at range + 1 accepts candidates up to exactly getMaxRange, e.g. range 430
        // accepts distance 430.
        int nearest = SkillBar.getMaxRange() + 1;
        for (int i = 0; i < Game.entities.size(); i++) {
            final Character candidate = (Character) Game.entities.get(i);
            // The current target is skipped, so each switch picks a different monster.
            if (candidate == null || candidate == GameScreen.target
                    || candidate.kind != 1
                    || candidate.state == 4
                    || candidate.marked
                    || candidate.hidden
                    || candidate.busy
                    || candidate.isUnreachable()) continue;
            int dist = Character.distance(GameScreen.player.posX, GameScreen.player.posY, candidate.posX, candidate.posY);
            if (dist < nearest) {
                nearest = dist;
                target = candidate;
            }
        }
        if (target != null) {
            GameScreen.target = target;
            TargetState.hasTarget = true;
            if (GameData.autoMode == 1) { // giữ vị trí: hủy niệm dở rồi đặt mốc tại vị trí hiện tại
                // A running cast is cancelled only when it has a cast target.
                if (GameScreen.player.castingSkillId >= 0 && GameScreen.player.castTarget != null) {
                    GameScreen.player.castData = null;
                    GameScreen.player.castTarget = null;
                    GameScreen.player.castingSkillId = -1;
                    GameScreen.player.castStep = -1;
                    GameScreen.player.moveX = 0;
                    GameScreen.player.moveY = 0;
                }
                GameData.anchorX = GameScreen.player.posX;
                GameData.anchorY = GameScreen.player.posY;
            }
            lastTarget = target;
        }
    }
}
