/*
 * Runs the cup table scene. open reads the players' panels, selects the own character's panel,
 * refills the shared cup names and hands the own panel to AutoCupPlayer. onPacket tracks whether
 * the board is shown, with a 30-second countdown from when it arrives, and keeps the last result
 * text. Every frame, update asks AutoCupPlayer for an action for each panel and sends it. Keys
 * move the selection and the cup, and fire and the right soft key send requests directly.
 */
package app.battle;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * The cup table: the players' panels and the cups. Left/right choose a panel, up/down a cup, fire
 * opens the chosen cup with a ticket, the right soft key leaves.
 */
public final class ListScreen extends Scene {
	public int selectedIndex;
	public Menu items = new Menu();
	/**
	 * state is 0 when no board is shown and 1 while the board is shown; cup indexes
	 * InventoryItem.slotList.
	 */
	private int cup, state;
	private long boardAt;
	private String result = "";

	/** CUP_OPEN: byte n, n x (short playerId, UTF name), byte cups, cups x UTF name. */
	public static void open(DataInputStream in) throws IOException {
		ListScreen s = new ListScreen();
		Screen own = null;
		// Counts are signed bytes; zero or negative reads no entries.
		for (int n = in.readByte(); n > 0; n--) {
			Screen p = new Screen();
			p.id = in.readShort();
			p.name = in.readUTF();
			if (GameState.player != null && p.id == GameState.player.charId) {
				own = p;
				// Taken before the add, so it is the own panel's index; as third panel it is 2.
				s.selectedIndex = s.items.size();
			}
			s.items.add(p);
		}
		// The shared cup list is cleared so that names from an earlier table do not remain.
		InventoryItem.slotList.clear();
		for (int n = in.readByte(); n > 0; n--) InventoryItem.slotList.add(in.readUTF());
		GameScreen.currentScene = s;
		// own stays null when there is no player or it is not listed.
		AutoCupPlayer.initialize(own);
	}

	/** CUP: op 0 closes the board, 1 shows it (byte cup, byte number), 2 the result (byte win, byte number, byte pick). */
	public void onPacket(DataInputStream in) throws IOException {
		int op = in.readByte();
		if (op == 0) {
			state = 0;
		} else if (op == 1) {
			// The cup and number bytes are read only to move past them.
			in.readByte();
			in.readByte();
			state = 1;
			boardAt = GameClock.now();
		} else if (op == 2) {
			boolean win = in.readByte() == 1;
			int number = in.readByte();
			state = 0;
			// The number is shown 1-based. The pick byte is left unread.
			result = (win ? "Thang! So " : "Thua. So ") + (number + 1);
		}
	}

	private int secondsLeft() {
		// Counts down whole seconds from the board's arrival, floored at 0: after 12.5 s it shows
		// 18.
		return state == 1 ? (int) Math.max(0, 30 - (GameClock.now() - boardAt) / 1000) : 0;
	}

	private void send(int op, int arg) {
		NetClient.getInstance().cup((byte) op, (byte) arg);
	}

	public void update() {
		// The helper is paused while a message dialog is open.
		AutoCupPlayer.paused = GameScreen.messageDialog != null;
		for (int i = 0; i < items.size(); i++) {
			// Actions 1 and 4 send the current cup, 3 picks AutoCupPlayer.randomIndex, and 0 sends
			// a pick of slot 0. Other values send nothing.
			int action = AutoCupPlayer.nextAction((Screen) items.elementAt(i), state, cup, secondsLeft(), false, true, false, true);
			if (action == 1 || action == 4) send(action, cup);
			else if (action == 3) send(3, AutoCupPlayer.randomIndex);
			else if (action == 0) send(3, 0);
		}
	}

	public void keyPressed(int keyCode) {
		if (keyCode == -3 && selectedIndex > 0) selectedIndex--;
		else if (keyCode == -4 && selectedIndex < items.size() - 1) selectedIndex++;
		else if (keyCode == -1 && cup > 0) cup--;
		else if (keyCode == -2 && cup < InventoryItem.slotList.size() - 1) cup++;
		else if (keyCode == -5 && !AutoCupPlayer.canAct(state == 1 ? 3 : 1)) send(state == 1 ? 3 : 1, state == 1 ? 0 : cup);
		else if (keyCode == -7) {
			// Leaving sends op 0 and returns to the map scene.
			AutoCupPlayer.canAct(-1);
			send(0, 0);
			GameScreen.currentScene = GameState.instance();
		}
	}

	public void pointerPressed(int x, int y) {
		// The tap position is ignored; every panel is passed to handleClick.
		for (int i = 0; i < items.size(); i++) AutoCupPlayer.handleClick((Screen) items.elementAt(i));
	}

	public void render(Painter g) {
		g.setColor(0x14202E);
		g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
		MenuListener.drawText(g, "MO LY", GameScreen.screenWidth / 2, 2, 2);
		for (int i = 0; i < items.size(); i++) {
			Screen p = (Screen) items.elementAt(i);
			int y = 40 + i * 44;
			if (i == selectedIndex) {
				// The selected panel's box is recorded in BarLayout during drawing.
				BarLayout.barX = 4;
				BarLayout.barY = y;
				BarLayout.barWidth = GameScreen.screenWidth - 8;
			}
			g.setColor(i == selectedIndex ? 0x3A5A7A : 0x24364A);
			// Panels start 44 pixels apart, but each is drawn with its own panelHeight.
			g.fillRect(4, y, GameScreen.screenWidth - 8, p.panelHeight);
			Fonts.tiny.drawString(g, p.name, 8, y + 2, 0, false);
		}
		int y = 40 + items.size() * 44;
		Fonts.tiny.drawString(g, "Ly: " + (InventoryItem.slotList.size() > 0 ? (String) InventoryItem.slotList.get(cup) : "-")
				+ (state == 1 ? "  Chon (" + secondsLeft() + "s)" : ""), 6, y, 0, false);
		Fonts.tiny.drawString(g, result, 6, y + 14, 0, false);
		for (int i = 0; i < items.size(); i++) AutoCupPlayer.drawOverlay((Screen) items.elementAt(i), g);
	}
}
