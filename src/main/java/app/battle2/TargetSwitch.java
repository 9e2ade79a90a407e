/*
 * Moves the player's target to the nearest other valid mob every one to five seconds while
 * enabled. Two bytes in the "target_switch" record store keep the enabled flag and interval,
 * loaded once lazily. tick passes the wall clock to autoSwitchTarget; any blocking condition
 * resets the timer, so the first eligible tick only arms it. The search radius comes from
 * SkillBar2.getAutoTargetRange.
 */
package app.battle2;

import javax.microedition.rms.RecordStore;

public final class TargetSwitch extends Module {
	private static final TargetSwitch instance = new TargetSwitch();
	public static boolean autoEnabled;
	public static int switchSeconds = 1;
	/**
	 * Set before reading, so a failed read is not retried and the defaults stay.
	 */
	private static boolean loaded;
	private static long lastTriggerTime;
	private static MobEntity lastTarget;

	private static void loadSettings() {
		if (loaded) {
			return;
		}
		loaded = true;
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore("target_switch", true);
			if (store.getNumRecords() > 0) {
				byte[] data = store.getRecord(1);
				// Byte 0 is the flag, byte 1 the interval; intervals outside 1..5 are ignored.
				if (data.length >= 2) {
					autoEnabled = data[0] == 1;
					if (data[1] >= 1 && data[1] <= 5) {
						switchSeconds = data[1];
					}
				}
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

	private static void saveSettings() {
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore("target_switch", true);
			byte[] data = { (byte) (autoEnabled ? 1 : 0), (byte) switchSeconds };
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

	public static void appendMenu(Menu menu) {
		loadSettings();
		menu.add(new Button(
				new StringBuffer().append("Chuyển mục tiêu: ")
						.append(autoEnabled ? new StringBuffer().append("Bật (").append(switchSeconds)
								.append("s)").toString() : "Tắt").toString(), 0, 0, instance));
	}

	private static void showMenu() {
		Menu menu = new Menu("Chuyển mục tiêu");
		menu.add(new Button(
				new StringBuffer().append(autoEnabled ? "Tắt" : "Bật").append(" chuyển mục tiêu")
						.toString(), 1, 0, instance));
		for (int i = 1; i <= 5; i++) {
			menu.add(new Button(
					new StringBuffer().append(i).append("s 1 lần").append(switchSeconds == i ? " *" : "")
							.toString(), 2, i, instance));
		}
		menu.add(new Button("Quay lại", 3, 0, instance));
		Game.popups.show(menu, 2, "Chuyển mục tiêu", false, null);
	}

	/**
	 * Back (3) returns to the game screen; toggle (1) and interval (2) reset the timer, save and
	 * redraw the menu.
	 */
	public void onMenuAction(int id, int data) {
		loadSettings();
		if (id == 3) {
			Game.gameScreen.open();
			return;
		}
		if (id == 1) {
			autoEnabled = !autoEnabled;
		}
		if (id == 2 && data >= 1 && data <= 5) {
			switchSeconds = data;
		}
		lastTriggerTime = 0L;
		lastTarget = null;
		saveSettings();
		showMenu();
	}

	public static void tick() {
		autoSwitchTarget(System.currentTimeMillis());
	}

	private static void autoSwitchTarget(long now) {
		loadSettings();
		// Any of these conditions, including keys 1 to 4 held or a pause, clears the timer and
		// stops switching.
		if (ZoneTwoManager.isActive() || !autoEnabled || GameWorld.player == null || GameWorld.player.state == 4 || Game.currentScreen != Game.gameScreen
				|| Game.isKeyDown(1) || Game.isKeyDown(2) || Game.isKeyDown(3) || Game.isKeyDown(4) || Game.paused) {
			lastTriggerTime = 0L;
			lastTarget = null;
			return;
		}
		// The first eligible tick, or a clock that went backwards, only arms the timer; with 2
		// seconds armed at t, the switch happens at t+2000 ms.
		if (lastTriggerTime == 0L || now < lastTriggerTime) {
			lastTriggerTime = now;
			lastTarget = GameWorld.target;
			return;
		}
		if (now - lastTriggerTime < switchSeconds * 1000L) {
			return;
		}
		lastTriggerTime = now;

		if (GameWorld.mobList == null) {
			return;
		}
		MobEntity best = null;
		// Starting at range plus one lets a mob exactly at the range qualify; strict < keeps the
		// first listed mob among equal distances.
		int bestDist = SkillBar2.getAutoTargetRange() + 1;
		for (int i = 0; i < GameWorld.mobList.size(); i++) {
			MobEntity mob = (MobEntity) GameWorld.mobList.get(i);
			// The current target is skipped, so a switch always picks a different mob; with none
			// found the target stays.
			if (mob == null || mob == GameWorld.target || mob.kind != 1 || mob.state == 4 || mob.invulnerable
					|| mob.untargetable || mob.marked || mob.isDead()) {
				continue;
			}
			int dist = MobEntity.distance(GameWorld.player.posX, GameWorld.player.posY, mob.posX, mob.posY);
			if (dist < bestDist) {
				bestDist = dist;
				best = mob;
			}
		}
		if (best != null) {
			GameWorld.target = best;
			FontStyle.hasTarget = true;
			// In auto mode 1, pending attack state for the old target is cleared and the return
			// point is set to the player's current position.
			if (SkillBar.autoMode == 1) {
				if (GameWorld.player.attackTargetId >= 0 && GameWorld.player.pendingSkill != null) {
					GameWorld.player.pendingTarget = null;
					GameWorld.player.pendingSkill = null;
					GameWorld.player.attackTargetId = -1;
					GameWorld.player.pendingSlot = -1;
					GameWorld.player.moveX = 0;
					GameWorld.player.moveY = 0;
				}
				SkillBar.returnX = GameWorld.player.posX;
				SkillBar.returnY = GameWorld.player.posY;
			}
			lastTarget = best;
		}
	}
}
