package app.auto;

/** The cup-opening game: the players' panels round the table and the cups. */
public final class PlayerListScreen extends Screen {
    public int selectedIndex;
    public ItemList players = new ItemList();
}
