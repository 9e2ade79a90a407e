/*
 * Drives a repeating open-and-pick loop for one selected player. The caller polls decideMove,
 * which returns a command code or -1, while onMessage reads server replies and advances the shared
 * static phase. Phases run -1 (undecided), 0 or 4 (send an open, which needs a ticket), 1 (await
 * the open reply), 2 (await a pick) and 3 (await the result). A timeout, lost selection, lost
 * connection, bad cup or empty ticket stock clears enabled, and the loop stays off until the
 * button or menu turns it back on. start, decideMove and onMessage lock on the class while
 * touching that state.
 */
package app.auto;

import java.io.DataInputStream;
import java.util.Random;

/**
 * Auto Mở Ly: opens with a ticket, picks a reward and repeats while tickets remain.
 */
public final class AutoOpener
extends Feature {
    /**
     * Cleared by update, by isAllowed(-1), by server op 0 and by each failure in decideMove;
     * copied from preferOn by start and by menu item 10.
     */
    public static volatile boolean enabled;
    /**
     * The remembered choice; button presses keep it equal to enabled so a later start restores the
     * same state.
     */
    public static boolean preferOn;
    public static boolean paused;
    private static Player target;
    private static MenuItem autoButton;
    private static int phase;
    /**
     * Earliest time decideMove may issue anything; resets add 350 ms and a result adds 1000 ms.
     */
    private static long delayUntil;
    /**
     * Deadline after which decideMove stops the loop; 0 means no deadline.
     */
    private static long timeoutAt;
    public static int randomSlot;
    /**
     * End of the 3000 ms window after a result in which isCongratsMessage can match.
     */
    private static long bonusDeadline;
    private static boolean winFlag;
    private static boolean resultReady;
    private static final AutoOpener instance = new AutoOpener();

    public static synchronized void start(Player mainPlayer) {
        target = mainPlayer;
        enabled = preferOn;
        // Phase -1 lets the next decideMove choose its phase from the action it sees.
        phase = -1;
        resultReady = false;
        delayUntil = TimeUtil.now() + 350L;
        timeoutAt = 0L;
        autoButton = new MenuItem("Auto: T\u1eaeT", 1, instance);
    }

    private static boolean isOwnerSelected() {
        if (!(ChatScreen.currentScreen instanceof PlayerListScreen)) return false;
        PlayerListScreen screen = (PlayerListScreen)ChatScreen.currentScreen;
        if (screen.selectedIndex < 0 || screen.selectedIndex >= screen.players.size()) return false;
        // Compares by reference, so a different player object with equal data does not count; an
        // out-of-range selection gives false instead of throwing.
        return screen.players.get(screen.selectedIndex) == target;
    }

    public static void update() {
        if (!enabled) return;
        // decideMove calls this too, so leaving the list or changing the selection stops the loop
        // on its next poll.
        if (!isOwnerSelected()) {
            enabled = false;
            return;
        }
        if (!ReconnectHelper.getInstance().isConnected()) {
            enabled = false;
            return;
        }
    }

    private static void placeButton() {
        // With a HUD panel the button sits at the panel's horizontal centre, e.g. panelX 100 and
        // width 60 give x 130; without one it sits near the screen's bottom-right corner.
        int bx = PlayerHud.panelWidth > 0 ? PlayerHud.panelX + PlayerHud.panelWidth / 2 : ChatScreen.width - MenuItem.itemWidth / 2 - 3;
        int by = PlayerHud.panelWidth > 0 ? PlayerHud.panelY + target.height - 45 : ChatScreen.height - MenuItem.itemHeight * 3 / 2 - 8;
        autoButton.text = "Auto: " + (enabled ? "B\u1eacT" : "T\u1eaeT");
        autoButton.draw(bx, by, null, autoButton.text);
    }

    public static void drawOverlay(Player owner, Canvas canvas) {
        if (owner != target || ChatScreen.dialog != null || ChatScreen.popup != null || ChatScreen.menuHost.visible) {
            return;
        }
        ChatScreen.resetClip(canvas);
        AutoOpener.placeButton();
        autoButton.paint(canvas, autoButton.x, autoButton.y);
    }

    public static boolean tryClick(Player owner) {
        if (owner != target || ChatScreen.dialog != null || ChatScreen.popup != null || ChatScreen.menuHost.visible) {
            return false;
        }
        AutoOpener.placeButton();
        // The hit box is one item wide and high, centred on the position placeButton just drew at.
        if (ChatScreen.hitTest(autoButton.x - MenuItem.itemWidth / 2, autoButton.y - MenuItem.itemHeight / 2, MenuItem.itemWidth, MenuItem.itemHeight)) {
            // Clearing the press keeps the same tap from also reaching other widgets.
            ChatScreen.pointerPressed = false;
            autoButton.press();
            return true;
        }
        return false;
    }

    public static void showMenu() {
        ItemList menu = new ItemList("AUTO M\u1ede LY");
        menu.add(new MenuItem("T\u1ef1 m\u1edf ly: " + (preferOn ? "B\u1eacT" : "T\u1eaeT"), 10, instance));
        menu.add(new MenuItem("M\u1edf b\u1ea3ng M\u1edf ly v\u00e0 ch\u1ecdn ph\u1ea7n th\u01b0\u1edfng", 11, instance));
        menu.add(new MenuItem("Quay l\u1ea1i", 12, instance));
        ChatScreen.menuHost.show(menu, 2, "AUTO M\u1ede LY", false, null);
    }

    @Override
    public void onMenuAction(int id, int args) {
        if (id == 12) {
            AutoMod.showModMenu();
        } else if (id == 11) {
            AutoOpener.showMenu();
        } else if (id == 10) {
            preferOn = !preferOn;
            // The preference changes the running state only while the owner is selected,
            // restarting at phase -1.
            if (AutoOpener.isOwnerSelected()) {
                enabled = preferOn;
                phase = -1;
                delayUntil = TimeUtil.now() + 350L;
                timeoutAt = 0L;
            }
            AutoOpener.showMenu();
        } else if (id == 1 && target != null && AutoOpener.isOwnerSelected()) {
            enabled = !enabled;
            preferOn = enabled;
            phase = -1;
            delayUntil = TimeUtil.now() + 350L;
            timeoutAt = 0;
        }
    }

    /**
     * Whether the auto mode handles the given command; -1 switches it off.
     */
    public static boolean isAllowed(int cmd) {
        // -1 stops the loop even when paused; other codes pass only while enabled, unpaused and
        // within 0..4.
        if (cmd == -1) {
            enabled = false;
        }
        if (!enabled || paused) return false;
        return cmd >= 0 && cmd <= 4;
    }

    private static boolean hasTicket(int cup) {
        // Cups 0 and 5 need item 52, the others item 226.
        int ticketId = cup != 0 && cup != 5 ? 226 : 52;
        for (int i = 0; Item.inventory != null && i < Item.inventory.size(); ++i) {
            Item it = (Item)Item.inventory.get(i);
            // Only a category-4 item with positive quantity counts; a null inventory gives false.
            if (it == null || it.category != 4 || it.templateId != ticketId || it.quantity <= 0) continue;
            return true;
        }
        return false;
    }

    public static synchronized int decideMove(Player owner, int action, int cup, int available, boolean preferredConfirm, boolean aggressiveReveal, boolean compactMode, boolean renderAll) {
        if (!enabled || owner != target) return -1;
        AutoOpener.update();
        if (!enabled) return -1;
        long now = TimeUtil.now();
        if (phase == -1) {
            // Action 0 starts with an open; otherwise compact mode reopens at once if a result
            // already arrived or waits for one, and full mode waits for a pick.
            phase = action == 0 ? 0 : (compactMode ? (resultReady ? 4 : 3) : 2);
            if (phase == 2 || phase == 3) timeoutAt = now + 30000L;
        }
        // A passed deadline is checked before the dialog and delay checks, so a stalled server
        // stops the loop even while a dialog is open.
        if (timeoutAt > 0L && now >= timeoutAt) {
            enabled = false;
            ChatScreen.showMessage("Auto m\u1edf ly: d\u1eebng ch\u1edd ph\u1ea3n h\u1ed3i server.");
            return -1;
        }
        if (ChatScreen.dialog != null || ChatScreen.popup != null || ChatScreen.menuHost.visible || now < delayUntil) return -1;
        // An out-of-range cup stops the loop rather than indexing past the cups list.
        if (cup < 0 || cup >= Item.cups.size()) {
            enabled = false;
            return -1;
        }
        if (phase == 0 || phase == 4) {
            if (!hasTicket(cup)) {
                enabled = false;
                ChatScreen.showMessage("Auto m\u1edf ly: \u0111\u00e3 h\u1ebft v\u00e9.");
                return -1;
            }
            // Phase 0 sends code 1 and phase 4 code 4; both then wait in phase 1 with a 10 s
            // deadline for the server's op 1.
            int code = phase == 0 ? 1 : 4;
            phase = 1;
            resultReady = false;
            timeoutAt = now + 10000L;
            return code;
        }
        if (phase == 2 && action == 1 && renderAll) {
            // Returns 0 without changing phase, so the same answer repeats on each poll until the
            // inputs change.
            if (!preferredConfirm && !aggressiveReveal && available == 0) return 0;
            if (!preferredConfirm && aggressiveReveal && available >= 30) {
                // Random reward index 0..4.
                randomSlot = ((new Random().nextInt() & Integer.MAX_VALUE) % 5);
                phase = 3;
                timeoutAt = now + 10000L;
                return 3;
            }
            // Any other combination waits, keeping the 30 s deadline set earlier.
            return -1;
        }
        return -1;
    }

    public static synchronized void onMessage(Packet pk) {
        DataInputStream in = pk.input();
        // The mark and the reset in finally rewind the packet so later handlers read it from its
        // first byte; read errors are swallowed.
        in.mark(16);
        try {
            int op = in.readByte();
            if (op == 0) {
                enabled = false;
                resultReady = false;
            } else if (op == 1) {
                byte first = in.readByte();
                byte number = in.readByte();
                // Out-of-range bytes drop the message with no state change.
                if (first < 0 || first >= 6 || number < 0 || number >= 5) return;
                // Only an open in flight advances; this reply is ignored in any other phase.
                if (enabled && phase == 1) {
                    phase = 2;
                    delayUntil = TimeUtil.now() + 350L;
                    timeoutAt = TimeUtil.now() + 30000L;
                }
            } else {
                if (op != 2) return;
                byte flag = in.readByte();
                byte number = in.readByte();
                byte size = in.readByte();
                if (!((flag == 0 || flag == 1) && number >= 0 && number < 5 && size >= 0 && size < 5)) return;
                // The result is recorded even when not awaited, so a later compact start can go
                // straight to phase 4.
                resultReady = true;
                winFlag = flag == 1;
                if (enabled && phase == 3) {
                    phase = 4;
                    // The 1 s delay spaces the next open, and bonusDeadline starts the 3 s
                    // matching window.
                    delayUntil = TimeUtil.now() + 1000L;
                    timeoutAt = 0L;
                    bonusDeadline = TimeUtil.now() + 3000L;
                }
            }
        }
        catch (Exception exception) {
        }
        finally {
            try {
                in.reset();
            }
            catch (Exception e2) {}
        }
    }

    public static boolean isCongratsMessage(String s, byte slot) {
        // Matches slot-1 text only in phase 4 inside that window, picking which of the two texts
        // to expect from the last win flag.
        return enabled && AutoOpener.isOwnerSelected() && resultReady && phase == 4 && slot == 1 && TimeUtil.now() <= bonusDeadline && (winFlag ? "Xin ch\u00fac m\u1eebng".equals(s) : "Ch\u00fac b\u1ea1n may m\u1eafn l\u1ea7n sau".equals(s));
    }
}
