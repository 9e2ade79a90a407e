package app.auto;

/** A full screen of the game; actionItem is its on-screen command button. */
public class Screen {
    public MenuItem actionItem;

    public void render(Canvas g) {
        if (actionItem != null) actionItem.paint(g, actionItem.x, actionItem.y);
    }

    public void update() {
    }

    public void handleInput() {
    }

    /** A command of this screen: (id, arg) of the button or key that sent it. */
    public void onKeyPressed(int id, int arg) {
    }

    public void keyPressed(int keyCode) {
    }

    public void pointerPressed(int x, int y) {
        if (actionItem != null && actionItem.contains(x, y)) actionItem.press();
    }
}
