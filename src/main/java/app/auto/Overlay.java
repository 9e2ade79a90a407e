package app.auto;

/** True while the inventory is shown over the game. */
public final class Overlay {
    public static boolean showing;
}
