/*
 * Runs the cup table screen. open reads the CUP_OPEN body into one panel per player, remembers the
 * own panel and the cup names, makes the screen current and starts AutoOpener with that panel.
 * onPacket follows the board, where state 1 starts a 30-second countdown from boardAt. Each frame
 * updateScroll asks AutoOpener what to do for every panel and sends the matching cup move; keys
 * change the panel and cup or send moves themselves.
 */
package app.battle2;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * The cup table: the players' panels and the cups. Left/right choose a panel, up/down a cup, fire
 * opens the chosen cup with a ticket, the right soft key leaves.
 */
public final class SlotRef extends Screen {
	public int selectedIndex;
	public Menu scenes = new Menu();
	/**
	 * cup indexes InventoryItem.boxSlots; state 1 means the board is shown and a pick is awaited.
	 */
	private int cup, state;
	private long boardAt;
	private String result = "";

	/** CUP_OPEN: byte n, n x (short playerId, UTF name), byte cups, cups x UTF name. */
	public static void open(DataInputStream in) throws IOException {
		SlotRef s = new SlotRef();
		// Stays null when no panel matches the player or no player is set; AutoOpener.start then
		// gets null.
		Scene own = null;
		for (int n = in.readByte(); n > 0; n--) {
			Scene p = new Scene();
			p.id = in.readShort();
			p.name = in.readUTF();
			if (GameWorld.player != null && p.id == GameWorld.player.id) {
				own = p;
				// The index is taken before add, so it points at this panel.
				s.selectedIndex = s.scenes.size();
			}
			s.scenes.add(p);
		}
		// The new cup names replace any left from an earlier table.
		InventoryItem.boxSlots.clear();
		for (int n = in.readByte(); n > 0; n--) InventoryItem.boxSlots.add(in.readUTF());
		Game.currentScreen = s;
		AutoOpener.start(own);
	}

	/** CUP: op 0 closes the board, 1 shows it (byte cup, byte number), 2 the result (byte win, byte number, byte pick). */
	public void onPacket(DataInputStream in) throws IOException {
		int op = in.readByte();
		if (op == 0) {
			state = 0;
		} else if (op == 1) {
			// Cup and number are read only to keep the stream in step.
			in.readByte();
			in.readByte();
			state = 1;
			boardAt = Clock.now();
		} else if (op == 2) {
			boolean win = in.readByte() == 1;
			int number = in.readByte();
			state = 0;
			// The number is shown one-based; e.g. win 1, number 4 shows the win text with 5.
			result = (win ? "Thang! So " : "Thua. So ") + (number + 1);
		}
	}

	private int secondsLeft() {
		// Counts down from 30 seconds after the board appeared and stops at 0; e.g. 12.5 s after
		// boardAt gives 30 - 12 = 18.
		return state == 1 ? (int) Math.max(0, 30 - (Clock.now() - boardAt) / 1000) : 0;
	}

	private void send(int op, int arg) {
		PacketSender.instance().cup((byte) op, (byte) arg);
	}

	public void updateScroll() {
		// AutoOpener is blocked while a message waits to be shown.
		AutoOpener.blocked = Game.pendingMessage != null;
		for (int i = 0; i < scenes.size(); i++) {
			int action = AutoOpener.decideAction((Scene) scenes.get(i), state, cup, secondsLeft(), false, true, false, true);
			// Actions 1 and 4 send with the current cup, 3 sends AutoOpener's random choice, 0
			// sends a pick of slot 0; other values send nothing.
			if (action == 1 || action == 4) send(action, cup);
			else if (action == 3) send(3, AutoOpener.randomChoice);
			else if (action == 0) send(3, 0);
		}
	}

	/**
	 * Left and right (-3, -4) pick a panel, up and down (-1, -2) a cup; fire sends 3 with slot 0
	 * while the board is up, else 1 with the cup, unless isChoiceAllowed returns true for that
	 * move.
	 */
	public void keyPressed(int keyCode) {
		if (keyCode == -3 && selectedIndex > 0) selectedIndex--;
		else if (keyCode == -4 && selectedIndex < scenes.size() - 1) selectedIndex++;
		else if (keyCode == -1 && cup > 0) cup--;
		else if (keyCode == -2 && cup < InventoryItem.boxSlots.size() - 1) cup++;
		else if (keyCode == -5 && !AutoOpener.isChoiceAllowed(state == 1 ? 3 : 1)) send(state == 1 ? 3 : 1, state == 1 ? 0 : cup);
		else if (keyCode == -7) {
			// AutoOpener is told of the exit with -1, then move 0 is sent and the game screen
			// reopens.
			AutoOpener.isChoiceAllowed(-1);
			send(0, 0);
			Game.gameScreen.open();
		}
	}

	public void pointerPressed(int x, int y) {
		for (int i = 0; i < scenes.size(); i++) AutoOpener.handleClick((Scene) scenes.get(i));
	}

	public void renderPage(Canvas g) {
		g.setColor(0x14202E);
		g.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
		Module.drawText(g, "MO LY", Game.screenWidth / 2, 2, 2);
		for (int i = 0; i < scenes.size(); i++) {
			Scene p = (Scene) scenes.get(i);
			int y = 40 + i * 44;
			if (i == selectedIndex) {
				// Records the selected panel's box in HudBar.
				HudBar.panelX = 4;
				HudBar.panelY = y;
				HudBar.panelWidth = Game.screenWidth - 8;
			}
			g.setColor(i == selectedIndex ? 0x3A5A7A : 0x24364A);
			g.fillRect(4, y, Game.screenWidth - 8, p.contentHeight);
			TextRenderer.keyFont.drawText(g, p.name, 8, y + 2, 0, false);
		}
		// The cup line sits below the last panel and shows a dash when there are no cups.
		int y = 40 + scenes.size() * 44;
		TextRenderer.keyFont.drawText(g, "Ly: " + (InventoryItem.boxSlots.size() > 0 ? (String) InventoryItem.boxSlots.get(cup) : "-")
				+ (state == 1 ? "  Chon (" + secondsLeft() + "s)" : ""), 6, y, 0, false);
		TextRenderer.keyFont.drawText(g, result, 6, y + 14, 0, false);
		for (int i = 0; i < scenes.size(); i++) AutoOpener.render((Scene) scenes.get(i), g);
	}
}
