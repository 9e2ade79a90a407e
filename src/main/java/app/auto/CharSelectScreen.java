/*
 * Lists the account's characters in 24-pixel rows and sends the chosen character's id to the
 * server to enter the game. A character is chosen with the up and down keys, a tap on a row, or
 * the static request flags that update checks each frame. Entering also sets
 * ChatScreen.inputBlocked.
 */
package app.auto;

/** The account's characters; selectRequested picks the first, confirmRequested enters the game. */
public final class CharSelectScreen extends Screen {
    public static CharSelectScreen instance = new CharSelectScreen();
    public static ItemList characters = new ItemList();
    public static boolean selectRequested, confirmRequested;
    private int selected;

    public void update() {
        // A request flag stays set until the list has at least one character, so a request made
        // before the list arrives still takes effect later.
        if (selectRequested && characters.size() > 0) {
            selectRequested = false;
            selected = 0;
        }
        if (confirmRequested && characters.size() > 0) {
            confirmRequested = false;
            enter();
        }
    }

    private void enter() {
        // The list is cast to Player, so it must hold only Player objects; selected stays inside
        // the list because every change to it is bounded by size.
        Player p = (Player) characters.get(selected);
        ChatScreen.inputBlocked = true;
        PacketSender.getInstance().sendSelectChar((short) p.id);
    }

    public void keyPressed(int keyCode) {
        if (keyCode == -1 && selected > 0) selected--;
        else if (keyCode == -2 && selected < characters.size() - 1) selected++;
        else if (keyCode == -5 || keyCode == -6) enter();
    }

    public void pointerPressed(int x, int y) {
        // Rows start at y 30 and are 24 pixels tall, so a tap at y 80 gives (80-30)/24 = 2, the
        // third row. The y >= 30 check is needed because Java division rounds toward zero: y 20
        // would give row 0.
        int i = (y - 30) / 24;
        if (y >= 30 && i < characters.size()) {
            selected = i;
            enter();
        }
    }

    public void render(Canvas g) {
        MenuBase.drawText(g, "CHỌN NHÂN VẬT", ChatScreen.centerX, 8, 2);
        for (int i = 0; i < characters.size(); i++) {
            Player p = (Player) characters.get(i);
            g.setColor(i == selected ? 0x5A4020 : 0x2D1D0C);
            g.fillRect(10, 30 + i * 24, ChatScreen.width - 20, 22);
            MenuBase.drawText(g, p.name, 16, 33 + i * 24, 0);
        }
    }
}
