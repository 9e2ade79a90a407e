package app.auto;

/** The owner's panel on the cup-opening screen; laid out by PlayerListScreen. */
public final class PlayerHud {
    public static int panelX, panelY, panelWidth;
}
