/*
 * Runs the game on its own thread. Each frame dispatches queued packets, updates the current scene
 * and, in game, the auto and hotkey logic, then repaints and sleeps out the rest of
 * AutoMod.tickRateMs. Keys and taps go to the first taker in a fixed order: the message box, the
 * popup menu, skill hotkeys in game, then the scene. keyHeld lasts while a key is down; keyPressed
 * lasts only until the end of the next tick.
 */
package app.battle;

import javax.microedition.lcdui.Graphics;

/** The game canvas: it runs the loop, paints the current scene and routes the keys and taps. */
public final class GameScreen extends javax.microedition.lcdui.Canvas implements Runnable {
	public static GameScreen instance;
	public static int screenWidth, screenHeight;
	public static int serverIndex, serverPort = 2389, httpPort = 80, serverId;
	public static boolean pointerPressed, pointerDown, pointerDragged, pointerHandled, pointerActive;
	public static boolean touchLayout = true, loading;
	public static Scene currentScene;
	public static LoginScene loginScene;
	public static ChatMessage messageDialog;
	public static Object dialog, modal;
	public static MenuListener commandHandler;
	public static PopupMenu popupMenu = new PopupMenu();
	/** Key indexes: 1 up, 2 down, 3 left, 4 right, 5 fire, 6 left soft key, 7 right soft key. */
	public static boolean[] keyHeld = new boolean[8];
	public static boolean[] keyPressed = new boolean[8];
	public static int frameCount;
	private static int pointerX, pointerY;
	private static String toast;
	private static long toastUntil;
	/**
	 * Volatile because stop clears it from another thread while run polls it.
	 */
	private volatile boolean running;

	public GameScreen() {
		setFullScreenMode(true);
		instance = this;
	}

	public void start() {
		// Sizes are set before the first scene exists, in case the device has not called
		// sizeChanged.
		sizeChanged(getWidth(), getHeight());
		loginScene = new LoginScene();
		currentScene = loginScene;
		running = true;
		new Thread(this).start();
	}

	public void stop() {
		running = false;
		NetSession.getInstance().close();
	}

	public void run() {
		while (running) {
			long start = GameClock.now();
			try {
				tick();
			} catch (Throwable t) {
				t.printStackTrace();
			}
			repaint();
			serviceRepaints();
			// The sleep fills out one tick: at a 50 ms rate, a 12 ms frame sleeps 38 ms; a frame
			// longer than the rate still sleeps 1 ms.
			long wait = AutoMod.tickRateMs - (GameClock.now() - start);
			try {
				Thread.sleep(Math.max(1, wait));
			} catch (InterruptedException e) {
			}
		}
	}

	private void tick() {
		frameCount++;
		// Packets from ReconnectHelper's reader thread are handled here, before the scene updates.
		PacketReader.getInstance().dispatchQueued();
		AutoMod.autoReconnectTick();
		currentScene.update();
		// Scene input is held back while the popup or a message box is open.
		if (!popupMenu.visible && messageDialog == null) currentScene.handleInput();
		if (currentScene == GameState.instance()) {
			loading = false;
			AutoMod.autoTick();
			SkillHotkeys.onKeyUp();
			TargetSwitch.tick();
		}
		// Cleared at the end of every tick, so a press is seen by one tick only.
		for (int i = 0; i < keyPressed.length; i++) keyPressed[i] = false;
	}

	protected void paint(Graphics gr) {
		Painter g = new Painter(gr);
		g.setColor(0);
		g.fillRect(0, 0, screenWidth, screenHeight);
		// The screen is cleared to black even before any scene is set.
		if (currentScene == null) return;
		currentScene.render(g);
		if (currentScene == GameState.instance()) {
			AutoMod.paintToggleButton(g);
			SkillHotkeys.paint(g);
		}
		popupMenu.paint(g);
		if (messageDialog != null) paintMessage(g, messageDialog);
		// The toast shows for 3000 ms after showMessage.
		if (toast != null && GameClock.now() < toastUntil) {
			g.setColor(0);
			g.fillRect(0, 0, screenWidth, 18);
			Fonts.tiny.drawString(g, toast, screenWidth / 2, 1, 2, false);
		}
	}

	private void paintMessage(Painter g, ChatMessage m) {
		// Box height is 30, plus 16 per line, plus one button height: 3 lines with 20 px buttons
		// give 98.
		int h = 30 + m.lines.length * 16 + MenuEntry.height;
		int y = screenHeight / 2 - h / 2;
		g.setColor(0x201810);
		g.fillRect(10, y, screenWidth - 20, h);
		g.setColor(0xDAA520);
		g.drawRect(10, y, screenWidth - 20, h);
		for (int i = 0; i < m.lines.length; i++) Fonts.tiny.drawString(g, m.lines[i], screenWidth / 2, y + 8 + i * 16, 2, false);
		int by = y + h - MenuEntry.height / 2 - 4;
		if (m.leftCommand != null) {
			// Buttons are placed 32 px either side of the centre on every paint, so their hit
			// areas follow the box.
			m.leftCommand.place(screenWidth / 2 - 32, by, null, m.leftCommand.label);
			m.leftCommand.draw(g, m.leftCommand.x, m.leftCommand.y);
		}
		if (m.rightCommand != null) {
			m.rightCommand.place(screenWidth / 2 + 32, by, null, m.rightCommand.label);
			m.rightCommand.draw(g, m.rightCommand.x, m.rightCommand.y);
		}
	}

	/** Wraps text into lines that fit the message box. */
	public static String[] wrap(String s) {
		// Greedy word wrap by the tiny font's width against screenWidth - 30. A word too wide for
		// the box still gets its own line, because the line is only broken when it already has
		// text.
		Menu out = new Menu();
		String line = "";
		int start = 0;
		while (true) {
			int sp = s.indexOf(' ', start);
			String word = sp < 0 ? s.substring(start) : s.substring(start, sp);
			String next = line.length() == 0 ? word : line + " " + word;
			if (Fonts.tiny.font.stringWidth(next) > screenWidth - 30 && line.length() > 0) {
				out.add(line);
				line = word;
			} else {
				line = next;
			}
			if (sp < 0) break;
			start = sp + 1;
		}
		out.add(line);
		String[] lines = new String[out.size()];
		for (int i = 0; i < lines.length; i++) lines[i] = (String) out.get(i);
		return lines;
	}

	private static void answerMessage(int key, int x, int y) {
		ChatMessage m = messageDialog;
		// Keys 6 and 7 pick the left and right command; a negative key hit-tests the tap at x, y.
		MenuEntry c = key == 6 ? m.leftCommand : key == 7 ? m.rightCommand : null;
		if (key < 0) c = m.leftCommand != null && m.leftCommand.contains(x, y) ? m.leftCommand
				: m.rightCommand != null && m.rightCommand.contains(x, y) ? m.rightCommand : null;
		if (c != null) c.activate();
		// The box closes when a command ran, or when it has no commands at all, but only if
		// activate did not already put up another box.
		if ((c != null || (m.leftCommand == null && m.rightCommand == null)) && messageDialog == m) messageDialog = null;
	}

	/**
	 * Soft keys are matched by raw code first; other non-negative codes are ignored, and the rest
	 * map through game actions.
	 */
	private int keyOf(int keyCode) {
		if (keyCode == -6) return 6;
		if (keyCode == -7) return 7;
		if (keyCode >= 0) return -1;
		switch (getGameAction(keyCode)) {
			case UP: return 1;
			case DOWN: return 2;
			case LEFT: return 3;
			case RIGHT: return 4;
			case FIRE: return 5;
		}
		return -1;
	}

	protected void keyPressed(int keyCode) {
		int k = keyOf(keyCode);
		if (k >= 0) keyHeld[k] = true;
		if (messageDialog != null) {
			// Fire answers with the left command; up, down, left and right do nothing here.
			if (k >= 5) answerMessage(k == 5 ? 6 : k, 0, 0);
		} else if (popupMenu.visible) {
			// Up becomes 0, down 1, and the right soft key 6; other keys pass unchanged.
			if (k >= 1) popupMenu.keyPressed(k == 1 ? 0 : k == 2 ? 1 : k == 7 ? 6 : k);
		} else if (currentScene == GameState.instance() && SkillHotkeys.onKey(keyCode, true)) {
			return;
		} else if (currentScene != null) {
			// The one-tick flag is set only when the scene gets the key, so keys taken by a
			// dialog, popup or hotkey never reach handleInput.
			if (k >= 0) keyPressed[k] = true;
			currentScene.keyPressed(keyCode);
		}
	}

	protected void keyReleased(int keyCode) {
		int k = keyOf(keyCode);
		if (k >= 0) keyHeld[k] = false;
		// Releases always reach the hotkeys, even while a dialog is open, so a held hotkey is
		// never left down.
		SkillHotkeys.onKey(keyCode, false);
	}

	protected void pointerPressed(int x, int y) {
		pointerX = x;
		pointerY = y;
		pointerPressed = pointerDown = pointerActive = true;
		// pointerHandled is cleared here, so below it is true only if AutoMod.handleQuickKey set
		// it.
		pointerDragged = pointerHandled = false;
		if (messageDialog != null) {
			answerMessage(-1, x, y);
			return;
		}
		if (popupMenu.visible) {
			popupMenu.pointerPressed(x, y);
			return;
		}
		if (currentScene == GameState.instance()) {
			AutoMod.handleQuickKey();
			if (pointerHandled || SkillHotkeys.onPress(x, y)) return;
		}
		if (currentScene != null) currentScene.pointerPressed(x, y);
	}

	protected void pointerDragged(int x, int y) {
		pointerDragged = true;
		SkillHotkeys.onDrag(x, y);
	}

	protected void pointerReleased(int x, int y) {
		pointerPressed = pointerDown = pointerActive = false;
		SkillHotkeys.onRelease(x, y);
	}

	protected void sizeChanged(int w, int h) {
		screenWidth = w;
		screenHeight = h;
	}

	public static boolean isPointerIn(int x, int y, int w, int h) {
		// The rectangle is half-open and tested against the last pressed position.
		return pointerX >= x && pointerX < x + w && pointerY >= y && pointerY < y + h;
	}

	public static boolean isKeyDown(int key) {
		return keyHeld[key];
	}

	public static void clearInput() {
		// Both key tables are cleared, so no held or pressed key survives into the next tick.
		for (int i = 0; i < keyHeld.length; i++) keyHeld[i] = keyPressed[i] = false;
		pointerPressed = pointerDown = pointerActive = false;
	}

	public static void showMessage(String s) {
		toast = s;
		// The message is also printed to standard output.
		toastUntil = GameClock.now() + 3000;
		System.out.println("[msg] " + s);
	}

	/** Closes the server dialog that was just answered. */
	public static void closeDialogs() {
		dialog = null;
		commandHandler = null;
		messageDialog = null;
	}

	/** Opens a fresh connection for a login. */
	public static void prepareLogin() {
		try {
			// A failed connect shows only a toast; the exception is not passed on.
			NetSession.getInstance().connect();
		} catch (Exception e) {
			showMessage("Khong ket noi duoc may chu!");
		}
	}

	public static void resetClip(Painter g) {
		// Restores a full-screen clip after drawing that narrowed it.
		g.g.setClip(0, 0, screenWidth, screenHeight);
	}
}
