/*
 * Runs an automatic cup-opening loop for one scene. start binds the scene and resets state; render
 * and handleClick draw and hit-test an on/off button; onMenuAction applies button and menu
 * choices. decideAction is polled with the screen's state and returns an action code, or -1 for
 * nothing. onServerMessage peeks at result packets to move phase from 1 to 2 and from 3 to 4.
 * Timeouts, missing tickets and an invalid selection switch enabled off.
 */
package app.battle2;

import java.io.DataInputStream;
import java.util.Random;

public final class AutoOpener extends Module {
    // Tự động mở ly: bật/tắt bằng nút Auto, chọn ô theo trạng thái
    // và dừng khi hết vé hoặc server không phản hồi.
    private static final AutoOpener INSTANCE = new AutoOpener();

    private static Scene ownerScene;
    private static Button autoButton;

    /**
     * Whether automation runs now. It is cleared by timeouts, missing tickets, an invalid
     * selection, a kind 0 packet and isChoiceAllowed(-1).
     */
    public static volatile boolean enabled;
    /**
     * The remembered user choice; start copies it into enabled.
     */
    public static boolean preferOn;
    public static boolean blocked;
    /**
     * The cell from 0 to 4 chosen when decideAction returns 3.
     */
    public static int randomChoice;

    // -1 chưa xác định, 0 bắt đầu mở, 1 chờ server mở ly,
    // 2 chọn ô, 3 chờ kết quả, 4 đã có kết quả, mở tiếp.
    private static int phase;
    /**
     * decideAction returns -1 until Clock.now() reaches this time.
     */
    private static long nextActionTime;
    /**
     * The deadline for a server reply. Zero means there is no deadline; passing it disables
     * automation.
     */
    private static long timeout;
    /**
     * The end of the 3000 ms window in which matchesGreeting can match.
     */
    private static long messageDeadline;
    private static boolean winFlag;
    private static boolean resultKnown;

    public static synchronized void start(Scene scene) {
        ownerScene = scene;
        enabled = preferOn;
        // Phase -1 makes the next decideAction call derive the phase from the screen state.
        phase = -1;
        resultKnown = false;
        nextActionTime = Clock.now() + 350L;
        timeout = 0L;
        autoButton = new Button("Auto: TẮT", 1, INSTANCE);
    }

    private static boolean isSelectionValid() {
        if (!(Game.currentScreen instanceof SlotRef)) return false;
        SlotRef s = (SlotRef) Game.currentScreen;
        // Valid only when the current screen's selected entry is the scene passed to start.
        return s.selectedIndex >= 0 && s.selectedIndex < s.scenes.size()
                && s.scenes.get(s.selectedIndex) == ownerScene;
    }

    public static void stopIfInvalid() {
        if (enabled && (!isSelectionValid() || !PopupManager.getInstance().isReady())) {
            enabled = false;
        }
    }

    private static void drawButton() {
        // With a HUD panel, the button is centred on the panel and sits 45 px above the scene's
        // content bottom. Otherwise its centre is width/2 + 3 px in from the right edge.
        int x = HudBar.panelWidth > 0 ? HudBar.panelX + HudBar.panelWidth / 2
                : Game.screenWidth - Button.width / 2 - 3;
        int y = HudBar.panelWidth > 0 ? HudBar.panelY + ownerScene.contentHeight - 45
                : Game.screenHeight - Button.height * 3 / 2 - 8;
        autoButton.text = enabled ? "Auto: BẬT" : "Auto: TẮT";
        autoButton.draw(x, y, null, autoButton.text);
    }

    public static void render(Scene scene, Canvas canvas) {
        if (scene != ownerScene || Game.dialog != null || Game.popup != null
                || Game.popups.visible) return;
        Game.setGraphics(canvas);
        drawButton();
        autoButton.paint(canvas, autoButton.x, autoButton.y);
    }

    public static boolean handleClick(Scene scene) {
        if (scene != ownerScene || Game.dialog != null || Game.popup != null
                || Game.popups.visible) return false;
        // Positions the button the same way render does, so the hit box centred on autoButton.x
        // and y matches what was drawn.
        drawButton();
        if (Game.isTapped(autoButton.x - Button.width / 2, autoButton.y - Button.height / 2,
                Button.width, Button.height)) {
            Game.pointerPressed = false;
            autoButton.press();
            return true;
        }
        return false;
    }

    public static void showMenu() {
        Menu menu = new Menu("AUTO MỞ LY");
        menu.add(new Button(
                new StringBuffer()
                        .append("Tự mở ly: ")
                        .append(preferOn ? "BẬT" : "TẮT").toString(),
                10, INSTANCE));
        menu.add(new Button("Mở bảng Mở ly và chọn phần thưởng", 11, INSTANCE));
        menu.add(new Button("Quay lại", 12, INSTANCE));
        Game.popups.show(menu, 2, "AUTO MỞ LY", false, null);
    }

    public void onMenuAction(int i, int unused) {
        if (i == 12) {
            HsoModMenu.showMainMenu();
        } else if (i == 11) {
            showMenu();
        } else if (i == 10) {
            preferOn = !preferOn;
            // The new preference takes effect at once only while the selection is valid; otherwise
            // it waits for the next start.
            if (isSelectionValid()) {
                enabled = preferOn;
                phase = -1;
                nextActionTime = Clock.now() + 350L;
                timeout = 0L;
            }
            showMenu();
        } else if (i == 1 && ownerScene != null && isSelectionValid()) {
            enabled = !enabled;
            preferOn = enabled;
            phase = -1;
            nextActionTime = Clock.now() + 350L;
            timeout = 0L;
        }
    }

    public static boolean isChoiceAllowed(int i) {
        // An index of -1 acts as a stop signal: it disables automation and returns false. Other
        // values pass only from 0 to 4 while enabled and not blocked.
        if (i == -1) enabled = false;
        return enabled && !blocked && i >= 0 && i <= 4;
    }

    // Còn vé trong túi: vật phẩm loại 4, mã 52 (ô 0 và 5) hoặc 226.
    private static boolean hasFreeTicket(int i) {
        // Slots 0 and 5 look for item id 52, and every other slot looks for 226.
        int ticketId = (i == 0 || i == 5) ? 52 : 226;
        for (int index = 0; InventoryItem.items != null && index < InventoryItem.items.size();
                index++) {
            InventoryItem item = (InventoryItem) InventoryItem.items.get(index);
            if (item != null && item.type == 4
                    && item.id == ticketId && item.quantity > 0)
                return true;
        }
        return false;
    }

    public static synchronized int decideAction(Scene scene, int screenState, int selectedIndex,
            int pickCount, boolean selected, boolean canSelect, boolean opened, boolean hasDialog) {
        // Checked before stopIfInvalid, so a call for another scene or while disabled does no
        // further work.
        if (!enabled || scene != ownerScene) return -1;
        stopIfInvalid();
        if (!enabled) return -1;
        long now = Clock.now();
        if (phase == -1) {
            // Example: screenState 0 gives phase 0. An opened cup gives phase 4 if a result packet
            // already arrived, else 3. Anything else gives 2.
            phase = (screenState == 0 ? 0
                    : (opened ? (resultKnown ? 4 : 3) : 2));
            if (phase == 2 || phase == 3) timeout = now + 30000L;
        }
        // The timeout is checked before the popup and delay guard, so a stalled wait still ends
        // while a dialog is shown.
        if (timeout > 0L && now >= timeout) {
            enabled = false;
            Game.showMessage("Auto mở ly: dừng chờ phản hồi server.");
            return -1;
        }
        if (Game.dialog != null || Game.popup != null || Game.popups.visible
                || now < nextActionTime) return -1;
        if (selectedIndex < 0 || selectedIndex >= InventoryItem.boxSlots.size()) {
            enabled = false;
            return -1;
        }
        // Phase 0 returns 1 and phase 4 returns 4. Both then wait in phase 1 up to 10000 ms for
        // the server's kind 1 packet.
        if (phase == 0 || phase == 4) {
            if (!hasFreeTicket(selectedIndex)) {
                enabled = false;
                Game.showMessage("Auto mở ly: đã hết vé.");
                return -1;
            }
            int action = (phase == 0) ? 1 : 4;
            phase = 1;
            resultKnown = false;
            timeout = now + 10000L;
            return action;
        }
        if (phase == 2 && screenState == 1 && hasDialog) {
            // Returns 0 when nothing is selected, selection is not possible and no picks have been
            // made.
            if (!selected && !canSelect && pickCount == 0) return 0;
            if (!selected && canSelect && pickCount >= 30) {
                // Masking the sign bit keeps the value non-negative, so % 5 yields 0 to 4.
                randomChoice = (new Random().nextInt() & 0x7fffffff) % 5;
                phase = 3;
                timeout = now + 10000L;
                return 3;
            }
        }
        return -1;
    }

    // Đọc gói kết quả mở ly rồi trả stream về vị trí ban đầu cho bộ xử lý khác.
    public static synchronized void onServerMessage(Packet packet) {
        DataInputStream stream = packet.stream();
        // At most four bytes are read, well within the mark limit of 16. The reset in finally
        // therefore rewinds after normal reads, early returns or read errors.
        stream.mark(16);
        try {
            byte kind = stream.readByte();
            // Kind 0 stops automation and forgets any pending result.
            if (kind == 0) {
                enabled = false;
                resultKnown = false;
                return;
            }
            if (kind == 1) {
                byte slot = stream.readByte();
                byte cell = stream.readByte();
                // A slot outside 0 to 5 or a cell outside 0 to 4 makes the packet be ignored.
                if (slot < 0 || slot >= 6 || cell < 0 || cell >= 5) return;
                if (enabled && phase == 1) {
                    phase = 2;
                    nextActionTime = Clock.now() + 350L;
                    timeout = Clock.now() + 30000L;
                }
            } else if (kind == 2) {
                byte outcome = stream.readByte();
                byte firstCell = stream.readByte();
                byte secondCell = stream.readByte();
                if ((outcome != 0 && outcome != 1) || firstCell < 0 || firstCell >= 5
                        || secondCell < 0 || secondCell >= 5) return;
                // Recorded even when not waiting, so a later phase derivation from an opened
                // screen picks phase 4.
                resultKnown = true;
                winFlag = outcome == 1;
                if (enabled && phase == 3) {
                    phase = 4;
                    // Waits 1000 ms before the next open, drops the reply deadline and opens the
                    // 3000 ms greeting window.
                    nextActionTime = Clock.now() + 1000L;
                    timeout = 0L;
                    messageDeadline = Clock.now() + 3000L;
                }
            }
        } catch (Exception exception) {
        } finally {
            try {
                stream.reset();
            } catch (Exception exception) {
            }
        }
    }

    public static boolean matchesGreeting(String message, byte kind) {
        // True only for a kind 1 message whose text is the win greeting when winFlag is set, or
        // the try-again text otherwise.
        return enabled
                && isSelectionValid() && resultKnown && phase == 4 && kind == 1
                && Clock.now() <= messageDeadline
                && (winFlag ? ("Xin chúc mừng".equals(message))
                        : ("Chúc bạn may mắn lần sau".equals(message)));
    }
}
