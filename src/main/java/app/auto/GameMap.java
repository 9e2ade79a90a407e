/*
 * Holds a map's id, name and pixel bounds, plus its animated tiles and sprites, which GameScreen
 * updates and draws each frame.
 */
package app.auto;

public final class GameMap {
    public int id, width, height;
    public String name;
    public ItemList tiles = new ItemList();
    public EntityList sprites = new EntityList();

    public GameMap(int id, String name, int width, int height) {
        this.id = id;
        this.name = name;
        this.width = width;
        this.height = height;
    }
}
