package app.auto;

/** The world: its entities, and the game state (1 = playing). */
public final class Game {
    public static EntityList entities = new EntityList();
    public static Game instance = new Game();
    public int state;
}
