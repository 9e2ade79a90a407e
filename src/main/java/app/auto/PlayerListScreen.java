/*
 * Builds the cup table from a CUP_OPEN packet, follows the board through CUP packets, and each
 * frame asks AutoOpener what to send for every player. The fields action, boardAt and cup are
 * shared by these steps: op 1 opens a 30-second window that available() counts down, and op 0 or
 * op 2 closes it. Keys move the chosen panel and cup and send cup ops directly. render lays out
 * the panels and writes the chosen panel's bounds into PlayerHud.
 */
package app.auto;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * The cup-opening game: the players' panels round the table and the cups. Left/right choose a
 * panel, up/down a cup, fire opens the chosen cup with a ticket, the right soft key leaves.
 */
public final class PlayerListScreen extends Screen {
    public int selectedIndex;
    public ItemList players = new ItemList();
    /**
     * action is 1 while the board from op 1 is shown and 0 otherwise; cup indexes Item.cups and is
     * kept in range only by the up/down keys.
     */
    private int cup, action;
    private long boardAt;
    private String result = "";

    /** CUP_OPEN: byte n, n x (short playerId, UTF name), byte cups, cups x UTF name. */
    public static void open(DataInputStream in) throws IOException {
        PlayerListScreen s = new PlayerListScreen();
        for (int n = in.readByte(); n > 0; n--) {
            int id = in.readShort();
            String name = in.readUTF();
            // When the id is the own character's, that same object is reused, so the own panel
            // shares its state; every other id gets a new Player.
            Player p = GameScreen.player != null && GameScreen.player.id == id ? GameScreen.player : new Player();
            p.id = id;
            p.name = name;
            // The size before the add is the index the own player is about to take: if it is read
            // third, selectedIndex becomes 2.
            if (p == GameScreen.player) s.selectedIndex = s.players.size();
            s.players.add(p);
        }
        // Item.cups is static, so the names from an earlier table are dropped before the new ones
        // are read.
        Item.cups.clear();
        for (int n = in.readByte(); n > 0; n--) Item.cups.add(in.readUTF());
        ChatScreen.currentScreen = s;
        AutoOpener.start(GameScreen.player);
    }

    /** CUP: op 0 closes the board, 1 shows it (byte cup, byte number), 2 the result (byte win, byte number, byte pick). */
    public void onPacket(DataInputStream in) throws IOException {
        int op = in.readByte();
        if (op == 0) {
            action = 0;
        } else if (op == 1) {
            // The cup and number bytes of op 1 are read only to move past them.
            in.readByte();
            in.readByte();
            action = 1;
            boardAt = TimeUtil.now();
        } else if (op == 2) {
            boolean win = in.readByte() == 1;
            int number = in.readByte();
            action = 0;
            // The number is shown one-based: a byte of 0 shows "So 1".
            result = (win ? "Thang! So " : "Thua. So ") + (number + 1);
        }
    }

    /**
     * Whole seconds left of the 30-second window, or 0 when the board is not shown; 12.5 s after
     * op 1, 12500 / 1000 gives 12, so 18 remains.
     */
    private int available() {
        return action == 1 ? (int) Math.max(0, 30 - (TimeUtil.now() - boardAt) / 1000) : 0;
    }

    private void send(int op, int arg) {
        PacketSender.getInstance().sendCup((byte) op, (byte) arg);
    }

    public void update() {
        AutoOpener.paused = ChatScreen.pendingMessage != null;
        for (int i = 0; i < players.size(); i++) {
            // Codes 1 and 4 send that op with the chosen cup, 3 sends op 3 with
            // AutoOpener.randomSlot, 0 sends op 3 with 0, and any other code sends nothing.
            int code = AutoOpener.decideMove((Player) players.get(i), action, cup, available(), false, true, false, true);
            if (code == 1 || code == 4) send(code, cup);
            else if (code == 3) send(3, AutoOpener.randomSlot);
            else if (code == 0) send(3, 0);
        }
    }

    public void keyPressed(int keyCode) {
        // -3/-4 move the chosen panel and -1/-2 the cup, bounded by the list sizes. Fire sends op
        // 3 with 0 while the board is shown and op 1 with the cup otherwise, but only when
        // AutoOpener.isAllowed answers false for that op.
        if (keyCode == -3 && selectedIndex > 0) selectedIndex--;
        else if (keyCode == -4 && selectedIndex < players.size() - 1) selectedIndex++;
        else if (keyCode == -1 && cup > 0) cup--;
        else if (keyCode == -2 && cup < Item.cups.size() - 1) cup++;
        else if (keyCode == -5 && !AutoOpener.isAllowed(action == 1 ? 3 : 1)) send(action == 1 ? 3 : 1, action == 1 ? 0 : cup);
        else if (keyCode == -7) {
            AutoOpener.isAllowed(-1);
            send(0, 0);
            // Op 0 is sent before the screen switches back to the game screen.
            ChatScreen.currentScreen = GameScreen.getInstance();
        }
    }

    public void pointerPressed(int x, int y) {
        // Every player is offered to AutoOpener.tryClick in list order.
        for (int i = 0; i < players.size(); i++) AutoOpener.tryClick((Player) players.get(i));
    }

    public void render(Canvas g) {
        g.setColor(0x14202E);
        g.fillRect(0, 0, ChatScreen.width, ChatScreen.height);
        MenuBase.drawText(g, "MO LY", ChatScreen.centerX, 2, 2);
        for (int i = 0; i < players.size(); i++) {
            Player p = (Player) players.get(i);
            // Panels are 40 px high on a 44 px pitch from y 40, so index 2 starts at y 128.
            int y = 40 + i * 44;
            if (i == selectedIndex) {
                // Written on each render, so PlayerHud always holds the bounds of the panel last
                // drawn as chosen.
                PlayerHud.panelX = 4;
                PlayerHud.panelY = y;
                PlayerHud.panelWidth = ChatScreen.width - 8;
            }
            g.setColor(i == selectedIndex ? 0x3A5A7A : 0x24364A);
            g.fillRect(4, y, ChatScreen.width - 8, 40);
            Fonts.small.drawString(g, p.name, 8, y + 2, 0, false);
        }
        // The cup line sits just below the last panel: with 3 players, at y 172.
        int y = 40 + players.size() * 44;
        Fonts.small.drawString(g, "Ly: " + (Item.cups.size() > 0 ? (String) Item.cups.get(cup) : "-")
                + (action == 1 ? "  Chon (" + available() + "s)" : ""), 6, y, 0, false);
        Fonts.small.drawString(g, result, 6, y + 14, 0, false);
        // Overlays are drawn last so they cover the panels and the text.
        for (int i = 0; i < players.size(); i++) AutoOpener.drawOverlay((Player) players.get(i), g);
    }
}
