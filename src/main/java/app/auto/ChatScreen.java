/*
 * Runs the game on its own thread. Each pass ticks the state, repaints synchronously, then sleeps
 * for whatever is left of AutoMod.gameTickMs, with a minimum of 1 ms. Device keys are mapped to
 * seven action indexes and stored in keyHeld and keyPressed. Input goes to the first of these that
 * is active: an open message box, the menu host, the skill bar on the game screen, and finally the
 * current screen. Almost all state is static, so other classes read screen size, input and the
 * current screen directly.
 */
package app.auto;

import javax.microedition.lcdui.Graphics;

/** The game canvas: it runs the loop, paints the current screen and routes the keys and taps. */
public final class ChatScreen extends javax.microedition.lcdui.Canvas implements Runnable {
    public static ChatScreen instance;
    public static Feature activeMenu;
    public static int width, height, centerX, centerY, anchorX, anchorY, viewY;
    public static int barHeight = 20, lineHeight = 16;
    public static int defaultServerIndex, defaultPort = 2389, defaultPortAlt = 80;
    public static boolean dialogBlocked, inputBlocked, closeRequested, menuRequested;
    public static boolean pointerPressed, showButtons = true, simpleMode, touchHeld;
    /** Game action indexes: 0 up, 1 down, 2 left, 3 right, 4 left soft key, 5 fire, 6 right soft key. */
    public static boolean[] keyHeld = new boolean[7];
    public static boolean[] keyPressed = new boolean[7];
    public static Message pendingMessage;
    public static Screen currentScreen;
    public static LoginScreen loginScreen;
    public static Object dialog, popup;
    public static MenuHost menuHost = new MenuHost();
    public static GameMap currentMap;
    public static int frameCount, gameTime, serverId;
    private static int pointerX, pointerY;
    private static String info;
    private static long infoUntil;
    private volatile boolean running;

    public ChatScreen() {
        // Full-screen mode is set here, before start calls reset, so reset reads the full display
        // size.
        setFullScreenMode(true);
        instance = this;
    }

    public void start() {
        // The screen is sized and the login screen is installed before the thread starts, so the
        // first tick already has a current screen.
        reset();
        loginScreen = new LoginScreen();
        currentScreen = loginScreen;
        running = true;
        new Thread(this).start();
    }

    public void stop() {
        // The loop sees the volatile flag at its next check and exits after finishing the current
        // pass.
        running = false;
        ReconnectHelper.getInstance().cancel();
    }

    public void reset() {
        width = getWidth();
        height = getHeight();
        centerX = width / 2;
        centerY = height / 2;
        anchorX = width;
        anchorY = height;
        viewY = 0;
        clearInput();
    }

    public void run() {
        while (running) {
            long start = TimeUtil.now();
            try {
                tick();
            } catch (Throwable t) {
                t.printStackTrace();
            }
            repaint();
            // This blocks until paint has run, so painting never overlaps the next tick's changes
            // to the shared static state.
            serviceRepaints();
            // If a tick took 30 ms and gameTickMs is 50, the thread sleeps 20 ms. An overrun gives
            // a negative wait, which becomes 1 ms so other threads still get to run.
            long wait = AutoMod.gameTickMs - (TimeUtil.now() - start);
            try {
                Thread.sleep(Math.max(1, wait));
            } catch (InterruptedException e) {
            }
        }
    }

    private void tick() {
        frameCount++;
        gameTime = (int) TimeUtil.now();
        // Queued server packets are dispatched first, so screens see their effects within the same
        // tick.
        PacketReader.getInstance().dispatchQueued();
        AutoMod.checkReconnect();
        if (closeRequested) {
            closeRequested = false;
            menuHost.close();
        }
        if (pendingMessage != null) GiftTargetTracker.consumeTarget(pendingMessage);
        currentScreen.update();
        // Screen input is skipped while the menu or a message box is open, so held keys do not act
        // on the game behind them.
        if (!menuHost.visible && pendingMessage == null) currentScreen.handleInput();
        if (currentScreen == GameScreen.getInstance()) {
            AutoMod.autoTick();
            SkillBar.runPendingKey();
            TargetSwitch.tick();
        }
        // Clearing the flags at the end of the tick means each press is seen by exactly one tick.
        for (int i = 0; i < keyPressed.length; i++) keyPressed[i] = false;
    }

    protected void paint(Graphics gr) {
        // A new wrapper is made on every paint, because the Graphics passed to paint is only valid
        // during that call.
        Canvas g = new Canvas(gr);
        g.setColor(0);
        g.fillRect(0, 0, width, height);
        if (currentScreen == null) return;
        // Layers are painted in this order: the screen, the game screen's menu button and skill
        // bar, the menu host, the message box, and the info strip on top.
        currentScreen.render(g);
        if (currentScreen == GameScreen.getInstance()) {
            AutoMod.drawMenuButton(g);
            SkillBar.draw(g);
        }
        menuHost.paint(g);
        if (pendingMessage != null) paintMessage(g, pendingMessage);
        // The info strip stays visible for the 3000 ms set by showMessage.
        if (info != null && TimeUtil.now() < infoUntil) {
            g.setColor(0x000000);
            g.fillRect(0, 0, width, lineHeight + 2);
            Fonts.small.drawString(g, info, centerX, 1, 2, false);
        }
    }

    private void paintMessage(Canvas g, Message m) {
        // The box height is 30 pixels of padding, plus one lineHeight per text line, plus one
        // button row. Three lines with lineHeight 16 give 30 + 48 + itemHeight.
        int h = 30 + m.lines.length * lineHeight + MenuItem.itemHeight;
        int y = centerY - h / 2;
        g.setColor(0x201810);
        g.fillRect(10, y, width - 20, h);
        g.setColor(0xDAA520);
        g.drawRect(10, y, width - 20, h);
        for (int i = 0; i < m.lines.length; i++) Fonts.small.drawString(g, m.lines[i], centerX, y + 8 + i * lineHeight, 2, false);
        int by = y + h - MenuItem.itemHeight / 2 - 4;
        if (m.leftButton != null) {
            // Each button is first placed 32 pixels left or right of centre, then painted at the x
            // and y that placement stored.
            m.leftButton.draw(centerX - 32, by, null, m.leftButton.text);
            m.leftButton.paint(g, m.leftButton.x, m.leftButton.y);
        }
        if (m.rightButton != null) {
            m.rightButton.draw(centerX + 32, by, null, m.rightButton.text);
            m.rightButton.paint(g, m.rightButton.x, m.rightButton.y);
        }
    }

    /** Shows a message box; a box with no buttons closes with any key or tap. */
    public static void showBox(Message m) {
        pendingMessage = m;
        GiftTargetTracker.checkTarget();
    }

    private static void answerMessage(int action, int x, int y) {
        Message m = pendingMessage;
        // Action 4 (left soft key) picks the left button and action 6 the right one. A negative
        // action means a tap, which is hit-tested against both buttons.
        MenuItem b = action == 4 ? m.leftButton : action == 6 ? m.rightButton : null;
        if (action < 0) b = m.leftButton != null && m.leftButton.contains(x, y) ? m.leftButton
                : m.rightButton != null && m.rightButton.contains(x, y) ? m.rightButton : null;
        if (b != null) b.press();
        // The box closes when a button was pressed, or when it has no buttons at all.
        // pendingMessage is cleared only if the button's press has not already replaced it with
        // another box.
        if (b != null || (m.leftButton == null && m.rightButton == null)) {
            if (pendingMessage == m) pendingMessage = null;
            dialogBlocked = false;
        }
    }

    private int actionOf(int keyCode) {
        if (keyCode == -6) return 4;
        if (keyCode == -7) return 6;
        // Non-negative codes such as digits and '*' map to -1, so they never index the action
        // arrays. Only the soft keys are matched by raw code.
        if (keyCode >= 0) return -1;
        switch (getGameAction(keyCode)) {
            case UP: return 0;
            case DOWN: return 1;
            case LEFT: return 2;
            case RIGHT: return 3;
            case FIRE: return 5;
        }
        return -1;
    }

    protected void keyPressed(int keyCode) {
        int a = actionOf(keyCode);
        if (a >= 0) keyHeld[a] = true;
        if (pendingMessage != null) {
            // Fire answers the box the same way as the left soft key. Direction keys are ignored
            // while a box is open.
            if (a >= 4) answerMessage(a == 5 ? 4 : a, 0, 0);
        } else if (menuHost.visible) {
            if (a >= 0) menuHost.keyPressed(a);
        } else if (currentScreen == GameScreen.getInstance() && SkillBar.onDigitKey(keyCode, true)) {
            return;
        } else if (currentScreen != null) {
            if (a >= 0) keyPressed[a] = true;
            currentScreen.keyPressed(keyCode);
        }
    }

    protected void keyReleased(int keyCode) {
        int a = actionOf(keyCode);
        if (a >= 0) keyHeld[a] = false;
        // Every release is passed to the skill bar, whichever layer received the press.
        SkillBar.onDigitKey(keyCode, false);
    }

    protected void pointerPressed(int x, int y) {
        pointerX = x;
        pointerY = y;
        touchHeld = true;
        pointerPressed = true;
        if (pendingMessage != null) {
            answerMessage(-1, x, y);
            return;
        }
        if (menuHost.visible) {
            menuHost.pointerPressed(x, y);
            return;
        }
        if (currentScreen == GameScreen.getInstance()) {
            // menuRequested is cleared so that handleMenuTap can set it to claim the tap. If it
            // does not, the skill bar gets the tap before the screen does.
            menuRequested = false;
            AutoMod.handleMenuTap();
            if (menuRequested || SkillBar.onTouchDown(x, y)) return;
        }
        if (currentScreen != null) currentScreen.pointerPressed(x, y);
    }

    protected void pointerDragged(int x, int y) {
        SkillBar.onTouchDrag(x, y);
    }

    protected void pointerReleased(int x, int y) {
        touchHeld = false;
        pointerPressed = false;
        SkillBar.onTouchUp(x, y);
    }

    protected void sizeChanged(int w, int h) {
        // A size change re-derives every dimension and also clears held input.
        reset();
    }

    public static boolean hitTest(int x, int y, int w, int h) {
        // This tests the last pressed point, not a point passed in. Right and bottom edges are
        // exclusive: a press at (15,15) hits (10,10,10,10) but misses (0,0,15,15).
        return pointerX >= x && pointerX < x + w && pointerY >= y && pointerY < y + h;
    }

    public static boolean isKeyDown(int action) {
        // action must be an index from 0 to 6.
        return keyHeld[action];
    }

    public static void clearKeyHeld(int action) {
        keyHeld[action] = false;
    }

    public static void clearKeyPressed(int action) {
        keyPressed[action] = false;
    }

    public static void clearInput() {
        for (int i = 0; i < keyHeld.length; i++) keyHeld[i] = keyPressed[i] = false;
        touchHeld = false;
    }

    public static void showMessage(String s) {
        info = s;
        infoUntil = TimeUtil.now() + 3000;
        System.out.println("[msg] " + s);
    }

    /** Closes the server dialog that was just answered. */
    public static void closeDialog() {
        dialog = null;
        activeMenu = null;
        pendingMessage = null;
    }

    /** Opens a fresh connection for a login. */
    public static void prepareLogin() {
        try {
            // A failed connection only shows a notice; nothing is thrown to the caller.
            ReconnectHelper.getInstance().connect();
        } catch (Exception e) {
            showMessage("Khong ket noi duoc may chu!");
        }
    }

    public static void drawCommandBar(Canvas g) {
        g.setColor(0x2D1D0C);
        g.fillRect(0, height - barHeight, width, barHeight);
    }

    public static void resetClip(Canvas g) {
        // Restores a clip covering the whole screen, undoing any narrower clip a screen set.
        g.g.setClip(0, 0, width, height);
    }
}
