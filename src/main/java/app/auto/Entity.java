package app.auto;

/** Anything in the world's entity list. */
public class Entity {
    public boolean removed;

    public void update() {
    }

    public void render(Canvas g) {
    }
}
