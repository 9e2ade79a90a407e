/*
 * Runs the game as a full-screen canvas on its own thread. Each frame, tick drains server packets,
 * runs automation and updates the current screen. paint then draws the screen, the overlays, any
 * message box and a toast. Key and pointer callbacks are routed in a fixed priority: an open
 * message box first, then the popup menu, then the skill bar while in the world, then the current
 * screen. All shared state is static, so start must run before the first frame.
 */
package app.battle2;

import javax.microedition.lcdui.Graphics;

/** The game canvas: it runs the loop, paints the current screen and routes the keys and taps. */
public final class Game extends javax.microedition.lcdui.Canvas implements Runnable {
	public static Game instance;
	public static int screenWidth, screenHeight, centerX, centerY, viewCenterY, buttonX, buttonY;
	public static int commandBarHeight = 20, lineHeight = 16;
	public static int serverIndex, serverPort = 2389, connectTimeout, serverId;
	/** sessionFlagA: a login is under way; sessionFlagB: a message box stands over the login; sessionFlagC: the menu is to close. */
	public static boolean sessionFlagA, sessionFlagB, sessionFlagC, menuVisible;
	public static boolean inputBlocked, showButtons = true, paused, pointerPressed, reducedIntro;
	/** Key indexes: 1 up, 2 down, 3 left, 4 right, 5 fire, 6 left soft key, 7 right soft key. */
	public static boolean[] keyDown = new boolean[8];
	public static boolean[] keyPressed = new boolean[8];
	public static boolean[] keyReleased = new boolean[8];
	public static ChatMessage pendingMessage;
	public static Screen currentScreen;
	public static LoginScreen mainScreen;
	public static WorldScreen gameScreen = new WorldScreen();
	public static Object dialog, popup, shop;
	public static Module keyHandler;
	public static MenuPopup popups = new MenuPopup();
	public static GameMap currentMap;
	public static int frameCount, time;
	private static int pointerX, pointerY;
	private static String toast;
	private static long toastUntil;
	/**
	 * stop clears this from another thread; volatile makes the loop see the change.
	 */
	private volatile boolean running;

	public Game() {
		setFullScreenMode(true);
		instance = this;
	}

	public void start() {
		// Fills the static sizes before any frame lays out or paints.
		sizeChanged(getWidth(), getHeight());
		mainScreen = new LoginScreen();
		currentScreen = mainScreen;
		running = true;
		new Thread(this).start();
	}

	public void stop() {
		running = false;
		PopupManager.getInstance().clear();
	}

	public void run() {
		while (running) {
			long start = Clock.now();
			try {
				// An exception in one frame is printed and the loop goes on, so one bad packet or
				// screen error does not end the game.
				tick();
			} catch (Throwable t) {
				t.printStackTrace();
			}
			repaint();
			serviceRepaints();
			// Sleeps for the rest of the frame budget. With frameTicks 50 and a 30 ms frame it
			// waits 20 ms. A frame that overruns still sleeps 1 ms.
			long wait = HsoModMenu.frameTicks - (Clock.now() - start);
			try {
				Thread.sleep(Math.max(1, wait));
			} catch (InterruptedException e) {
			}
		}
	}

	private void tick() {
		frameCount++;
		time = (int) Clock.now();
		// Packets queued by the network side are handled here, so their effects are in place
		// before the screen updates.
		InventoryReader.getInstance().dispatchQueued();
		HsoModMenu.updateAutoState();
		// A menu close requested by the flag takes effect at the start of the next frame.
		if (sessionFlagC) {
			sessionFlagC = false;
			closeMenu();
		}
		if (pendingMessage != null) ResponseTimer.tryRelease(pendingMessage);
		currentScreen.updateScroll();
		// The screen gets no input while a popup or message box is open.
		if (!popups.visible && pendingMessage == null) currentScreen.handleInput();
		if (currentScreen == gameScreen) {
			HsoModMenu.runAutomation();
			SkillBar2.flushPendingKey();
			TargetSwitch.tick();
		}
		// Pressed and released flags last one frame; keyDown stays set until the key goes up.
		for (int i = 0; i < keyPressed.length; i++) keyPressed[i] = keyReleased[i] = false;
	}

	protected void paint(Graphics gr) {
		Canvas g = new Canvas(gr);
		g.setColor(0);
		g.fillRect(0, 0, screenWidth, screenHeight);
		// Before start only the black background is drawn.
		if (currentScreen == null) return;
		currentScreen.renderPage(g);
		if (currentScreen == gameScreen) {
			HsoModMenu.drawMenuIcon(g);
			SkillBar2.render(g);
		}
		popups.paint(g);
		if (pendingMessage != null) paintMessage(g, pendingMessage);
		// The toast covers the top line for 3 seconds after showMessage.
		if (toast != null && Clock.now() < toastUntil) {
			g.setColor(0);
			g.fillRect(0, 0, screenWidth, lineHeight + 2);
			TextRenderer.keyFont.drawText(g, toast, centerX, 1, 2, false);
		}
	}

	private void paintMessage(Canvas g, ChatMessage m) {
		// Two lines give 30 + 2*16 + 20 = 82 pixels of height.
		int h = 30 + m.lines.length * lineHeight + Button.height;
		int y = centerY - h / 2;
		g.setColor(0x201810);
		g.fillRect(10, y, screenWidth - 20, h);
		g.setColor(0xDAA520);
		g.drawRect(10, y, screenWidth - 20, h);
		for (int i = 0; i < m.lines.length; i++) TextRenderer.keyFont.drawText(g, m.lines[i], centerX, y + 8 + i * lineHeight, 2, false);
		int by = y + h - Button.height / 2 - 4;
		if (m.okButton != null) {
			m.okButton.draw(centerX - 32, by, null, m.okButton.text);
			m.okButton.paint(g, m.okButton.x, m.okButton.y);
		}
		if (m.cancelButton != null) {
			m.cancelButton.draw(centerX + 32, by, null, m.cancelButton.text);
			m.cancelButton.paint(g, m.cancelButton.x, m.cancelButton.y);
		}
	}

	/** Shows a message box; a box with no buttons closes with any key or tap. */
	public static void showBox(ChatMessage m) {
		pendingMessage = m;
		ResponseTimer.markIfOwned();
	}

	private static void answerMessage(int key, int x, int y) {
		ChatMessage m = pendingMessage;
		// Soft key 6 picks OK and 7 picks cancel. A negative key means a tap, matched against
		// where paintMessage last drew the buttons.
		Button b = key == 6 ? m.okButton : key == 7 ? m.cancelButton : null;
		if (key < 0) b = m.okButton != null && m.okButton.contains(x, y) ? m.okButton
				: m.cancelButton != null && m.cancelButton.contains(x, y) ? m.cancelButton : null;
		if (b != null) b.press();
		// A box with buttons closes only when a button was hit; a box without buttons closes on
		// any answer. The identity check keeps a new box that press may have opened.
		if (b != null || (m.okButton == null && m.cancelButton == null)) {
			if (pendingMessage == m) pendingMessage = null;
			sessionFlagB = false;
		}
	}

	private int keyOf(int keyCode) {
		// Soft keys use codes -6 and -7. Non-negative codes such as digits give -1, and the other
		// negative codes go through the game action.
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
		if (k >= 0) keyDown[k] = true;
		if (pendingMessage != null) {
			// Inside a message box fire acts as the left soft key, and the arrow keys are ignored.
			if (k >= 5) answerMessage(k == 5 ? 6 : k, 0, 0);
		} else if (popups.visible) {
			if (k >= 1) popups.keyPressed(k);
		} else if (currentScreen == gameScreen && SkillBar2.onKey(keyCode, true)) {
			return;
		} else if (currentScreen != null) {
			if (k >= 0) keyPressed[k] = true;
			currentScreen.keyPressed(keyCode);
		}
	}

	protected void keyReleased(int keyCode) {
		int k = keyOf(keyCode);
		if (k >= 0) {
			keyDown[k] = false;
			keyReleased[k] = true;
		}
		// Releases always reach the skill bar, whatever is open, so a held skill key is let go.
		SkillBar2.onKey(keyCode, false);
	}

	protected void pointerPressed(int x, int y) {
		pointerX = x;
		pointerY = y;
		// Both flags stay set until pointerReleased or refreshView.
		inputBlocked = pointerPressed = true;
		if (pendingMessage != null) {
			answerMessage(-1, x, y);
			return;
		}
		if (popups.visible) {
			popups.pointerPressed(x, y);
			return;
		}
		if (currentScreen == gameScreen) {
			menuVisible = false;
			HsoModMenu.handleMenuKeys();
			// If menuVisible is true after handleMenuKeys, the tap stops here.
			if (menuVisible || SkillBar2.onPress(x, y)) return;
		}
		if (currentScreen != null) currentScreen.pointerPressed(x, y);
	}

	protected void pointerDragged(int x, int y) {
		SkillBar2.onDrag(x, y);
	}

	protected void pointerReleased(int x, int y) {
		inputBlocked = pointerPressed = false;
		SkillBar2.onRelease(x, y);
	}

	protected void hideNotify() {
		paused = true;
	}

	protected void showNotify() {
		paused = false;
	}

	protected void sizeChanged(int w, int h) {
		// Buttons anchor to the bottom-right corner, which is the full screen size.
		screenWidth = buttonX = w;
		screenHeight = buttonY = h;
		centerX = w / 2;
		centerY = viewCenterY = h / 2;
	}

	public static boolean isTapped(int x, int y, int w, int h) {
		// Tests the last press point, half-open, like Button.contains.
		return pointerX >= x && pointerX < x + w && pointerY >= y && pointerY < y + h;
	}

	public static boolean isKeyDown(int key) {
		return keyDown[key];
	}

	public static void clearKeyPressed(int key) {
		keyPressed[key] = false;
	}

	public static void clearKeyReleased(int key) {
		keyReleased[key] = false;
	}

	/** Drops the input of this frame, so a tap or key that opened something does not act again. */
	public static void refreshView() {
		for (int i = 0; i < keyDown.length; i++) keyDown[i] = keyPressed[i] = keyReleased[i] = false;
		inputBlocked = false;
	}

	public static void showMessage(String s) {
		toast = s;
		// The message is also printed to standard output.
		toastUntil = Clock.now() + 3000;
		System.out.println("[msg] " + s);
	}

	public static void closeMenu() {
		popups.visible = false;
	}

	/** Closes the server dialog that was just answered. */
	public static void closeDialog() {
		dialog = null;
		keyHandler = null;
		pendingMessage = null;
	}

	/** Opens a fresh connection for a login. */
	public static void resetMenu() {
		closeMenu();
		try {
			// A failed connect leaves only a three-second toast.
			PopupManager.getInstance().connect();
		} catch (Exception e) {
			showMessage("Khong ket noi duoc may chu!");
		}
	}

	public static void paintBottomBar(Canvas g) {
		g.setColor(0x2D1D0C);
		g.fillRect(0, screenHeight - commandBarHeight, screenWidth, commandBarHeight);
	}

	public static void setGraphics(Canvas g) {
		g.setClip(0, 0, screenWidth, screenHeight);
	}
}
