package app.auto;

/** A message box over the game; type 11 = a gift. */
public final class Message {
    public int type;
    public String[] lines;
    public MenuItem leftButton, rightButton;

    public Message(int type, String[] lines) {
        this.type = type;
        this.lines = lines;
    }
}
