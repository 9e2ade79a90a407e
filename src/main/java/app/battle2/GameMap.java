package app.battle2;

/** The map shown: its animated tiles and its portals. */
public final class GameMap {
	public int id, width, height;
	public String name;
	public Menu tiles = new Menu();
	public SpriteLists portals = new SpriteLists();

	public GameMap(int id, String name, int width, int height) {
		this.id = id;
		this.name = name;
		this.width = width;
		this.height = height;
	}
}
