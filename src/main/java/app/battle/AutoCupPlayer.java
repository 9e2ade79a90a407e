/*
 * Runs an automatic cup-opening cycle on one bound screen, as a small phase machine fed by polling
 * and by server packets. initialize binds the screen and resets the state. The screen then calls
 * nextAction with its current status, and gets back an action code or -1. onServerMessage moves
 * the phase on when the server confirms a step, and records the win or loss that isExpectedMessage
 * later checks. An on-screen toggle button and a popup menu switch automation on and off;
 * checkState and the timeouts stop it when the bound screen leaves the selection, the session
 * drops, or the server goes quiet.
 */
package app.battle;

import java.io.DataInputStream;
import java.util.Random;

/**
 * One shared instance only serves as the menu listener for every entry; all the state is static
 * and shared across calls.
 */
public final class AutoCupPlayer extends MenuListener {
	private static final AutoCupPlayer instance = new AutoCupPlayer();
	private static Screen screen;
	private static MenuEntry autoButton;

	public static volatile boolean autoActive = false;
	/**
	 * The remembered choice; initialize copies it into autoActive, so it carries over to the next
	 * time the screen is bound.
	 */
	public static boolean autoOnSetting = false;
	public static boolean paused;
	public static int randomIndex;

	// Step of the auto-open cycle; -1 means it is chosen on the next tick.
	private static int phase;
	/**
	 * Earliest clock time at which nextAction may hand out an action.
	 */
	private static long nextActionTime;
	/**
	 * Deadline for the server's reply; 0 means none is pending.
	 */
	private static long timeoutTime;
	/**
	 * End of the window in which isExpectedMessage accepts the result text, set 3000 ms after a
	 * result arrives.
	 */
	private static long rewardDeadline;
	private static boolean winFlag;
	private static boolean resultReceived;

	/**
	 * Must run before the other methods, since they compare against screen and use autoButton; the
	 * first action waits 350 ms.
	 */
	public static synchronized void initialize(Screen targetScreen) {
		screen = targetScreen;
		autoActive = autoOnSetting;
		phase = -1;
		resultReceived = false;
		nextActionTime = GameClock.now() + 350L;
		timeoutTime = 0L;
		autoButton = new MenuEntry("Auto: TẮT", 1, instance);
	}

	/**
	 * True only when the current scene is a ListScreen whose selected entry is the bound screen,
	 * with the index checked against the list size first.
	 */
	private static boolean isOnTargetScreen() {
		if (!(GameScreen.currentScene instanceof ListScreen)) return false;
		ListScreen ls = (ListScreen)GameScreen.currentScene;
		return ls.selectedIndex >= 0 && ls.selectedIndex < ls.items.size()
			&& ls.items.elementAt(ls.selectedIndex) == screen;
	}

	public static void checkState() {
		if (autoActive && (!isOnTargetScreen() || !NetSession.getInstance().isConnected())) {
			autoActive = false;
		}
	}

	/**
	 * Recomputes the button centre on every call, so handleClick uses it too to refresh the hit
	 * box. Example: barX 100 and barWidth 200 give cx 200; with no bar, the button sits against
	 * the right edge.
	 */
	private static void drawButton() {
		int cx = BarLayout.barWidth > 0
			? BarLayout.barX + BarLayout.barWidth / 2
			: GameScreen.screenWidth - MenuEntry.width / 2 - 3;
		int cy = BarLayout.barWidth > 0
			? BarLayout.barY + screen.panelHeight - 45
			: GameScreen.screenHeight - MenuEntry.height * 3 / 2 - 8;
		autoButton.label = autoActive ? "Auto: BẬT" : "Auto: TẮT";
		autoButton.place(cx, cy, null, autoButton.label);
	}

	public static void drawOverlay(Screen targetScreen, Painter gfx) {
		if (targetScreen != screen || GameScreen.modal != null || GameScreen.dialog != null || GameScreen.popupMenu.visible) return;
		GameScreen.resetClip(gfx);
		drawButton();
		autoButton.draw(gfx, autoButton.x, autoButton.y);
	}

	public static boolean handleClick(Screen targetScreen) {
		if (targetScreen != screen || GameScreen.modal != null || GameScreen.dialog != null || GameScreen.popupMenu.visible) return false;
		drawButton();
		// The hit box is a button-sized rectangle centred on the button's position.
		if (GameScreen.isPointerIn(autoButton.x - MenuEntry.width / 2, autoButton.y - MenuEntry.height / 2, MenuEntry.width, MenuEntry.height)) {
			GameScreen.pointerHandled = false;
			autoButton.activate();
			return true;
		}
		return false;
	}

	public static void showMenu() {
		Menu menu = new Menu("AUTO MỞ LY");
		menu.add(new MenuEntry("Tự mở ly: " + (autoOnSetting ? "BẬT" : "TẮT"), 10, instance));
		menu.add(new MenuEntry("Mở bảng Mở ly và chọn phần thưởng", 11, instance));
		menu.add(new MenuEntry("Quay lại", 12, instance));
		GameScreen.popupMenu.open(menu, 2, "AUTO MỞ LY", false, null);
	}

	/**
	 * Command 1 is the on-screen button, 10 toggles the saved setting, 11 redraws this menu and 12
	 * goes back.
	 */
	public void onMenuAction(int command, int index) {
		if (command == 12) { AutoMod.showMainMenu(); return; }
		if (command == 11) { showMenu(); return; }
		if (command == 10) {
			autoOnSetting = !autoOnSetting;
			// The new setting applies at once only while the bound screen is selected; otherwise
			// it waits for the next initialize.
			if (isOnTargetScreen()) { autoActive = autoOnSetting; phase = -1; nextActionTime = GameClock.now() + 350L; timeoutTime = 0L; }
			showMenu();
			return;
		}
		if (command == 1 && screen != null && isOnTargetScreen()) {
			autoActive = !autoActive;
			autoOnSetting = autoActive;
			phase = -1;
			nextActionTime = GameClock.now() + 350L;
			timeoutTime = 0L;
		}
	}

	public static boolean canAct(int state) {
		// A state of -1 turns automation off as a side effect, not just for this call.
		if (state == -1) autoActive = false;
		return autoActive && !paused && state >= 0 && state <= 4;
	}

	private static boolean hasTicket(int cup) {
		// Cups 0 and 5 need item 52 and all others need 226. Only kind-4 entries with a
		// positive quantity count.
		int itemId = cup == 0 || cup == 5 ? 52 : 226;
		for (int i = 0; InventoryItem.inventory != null && i < InventoryItem.inventory.size(); i++) {
			InventoryItem item = (InventoryItem)InventoryItem.inventory.elementAt(i);
			if (item != null && item.type == 4 && item.quantity > 0 && item.id == itemId) return true;
		}
		return false;
	}

	public static synchronized int nextAction(Screen targetScreen, int screenState, int cup, int cost, boolean alreadyOpening, boolean hasStones, boolean paid, boolean hasDialog) {
		if (!autoActive || targetScreen != screen) return -1;
		checkState();
		if (!autoActive) return -1;
		long now = GameClock.now();
		// Example: screenState 1, paid, no result yet gives phase 3. Phases 2 and 3 get a 30 s
		// deadline.
		if (phase == -1) { phase = screenState == 0 ? 0 : paid ? (resultReceived ? 4 : 3) : 2; if (phase == 2 || phase == 3) timeoutTime = now + 30000L; }
		// This runs before the modal and dialog guard, so an open dialog cannot keep a stalled
		// cycle alive past its deadline.
		if (timeoutTime > 0L && now >= timeoutTime) { autoActive = false; GameScreen.showMessage("Auto mở ly: dừng chờ phản hồi server."); return -1; }
		if (GameScreen.modal != null || GameScreen.dialog != null || GameScreen.popupMenu.visible || now < nextActionTime) return -1;
		// A cup index outside slotList stops automation instead of sending a bad request.
		if (cup < 0 || cup >= InventoryItem.slotList.size()) { autoActive = false; return -1; }
		if (phase == 0 || phase == 4) {
			if (!hasTicket(cup)) { autoActive = false; GameScreen.showMessage("Auto mở ly: đã hết vé."); return -1; }
			int action = phase == 0 ? 1 : 4;
			// After a purchase, the cycle waits in phase 1 for up to 10 s until a type-1 packet
			// moves it to phase 2.
			phase = 1; resultReceived = false; timeoutTime = now + 10000L;
			return action;
		}
		if (phase == 2 && screenState == 1 && hasDialog) {
			// A free open returns 0 and leaves the phase at 2, so the same branch can run again on
			// a later tick.
			if (!alreadyOpening && !hasStones && cost == 0) return 0;
			if (!alreadyOpening && hasStones && cost >= 30) {
				// Masking the sign bit keeps the modulo non-negative, so randomIndex falls in
				// 0..4.
				randomIndex = (new Random().nextInt() & 0x7fffffff) % 5;
				phase = 3; timeoutTime = now + 10000L;
				return 3;
			}
		}
		return -1;
	}

	public static synchronized void onServerMessage(PacketStream stream) {
		byte type;
		DataInputStream in = stream.input();
		// The mark and the reset in finally put the stream back at its start, so the caller can
		// still read the whole packet; the 16-byte mark limit covers the at most 4 bytes read
		// here.
		in.mark(16);
		try {
			type = in.readByte();
			// Type 0 means the server refused, so automation stops.
			if (type == 0) { autoActive = false; resultReceived = false; return; }
			if (type == 1) {
				byte list = in.readByte();
				byte slot = in.readByte();
				// Packets with out-of-range values are ignored and leave the phase unchanged.
				if (list < 0 || list >= 6 || slot < 0 || slot >= 5) return;
				if (autoActive && phase == 1) { phase = 2; nextActionTime = GameClock.now() + 350L; timeoutTime = GameClock.now() + 30000L; }
				return;
			}
			if (type != 2) return;
			byte mode = in.readByte();
			byte column = in.readByte();
			byte row = in.readByte();
			if ((mode != 0 && mode != 1) || column < 0 || column >= 5 || row < 0 || row >= 5) return;
			// The result is recorded even when automation is off or the phase does not match; only
			// the phase change depends on them.
			resultReceived = true;
			winFlag = mode == 1;
			// The next round waits 1 s, and the result text is matched for 3 s.
			if (autoActive && phase == 3) { phase = 4; nextActionTime = GameClock.now() + 1000L; timeoutTime = 0L; rewardDeadline = GameClock.now() + 3000L; }
		} catch (Exception ignored) {
		} finally {
			try { in.reset(); } catch (Exception ignored) {}
		}
	}

	public static boolean isExpectedMessage(String text, byte type) {
		// The message counts only during phase 4, before the deadline, and when its text matches
		// the recorded outcome.
		return autoActive && isOnTargetScreen() && resultReceived && phase == 4 && type == 1 && GameClock.now() <= rewardDeadline
			&& (winFlag ? "Xin chúc mừng".equals(text) : "Chúc bạn may mắn lần sau".equals(text));
	}
}
