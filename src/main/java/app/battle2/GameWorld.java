package app.battle2;

/** The world: the own character, the target and the units on the map; current.mode is 1 while playing. */
public final class GameWorld {
	public static Hero player;
	public static MobEntity target;
	public static SpriteLists mobList = new SpriteLists();
	public static Object focusedObject;
	public static GameWorld current = new GameWorld();
	public int mode;

	public static MobEntity find(int id) {
		for (int i = 0; i < mobList.size(); i++) {
			MobEntity m = (MobEntity) mobList.get(i);
			if (m.id == id && !m.destroyed) return m;
		}
		for (int i = 0; i < SpriteLists.addQueue.size(); i++) {
			MobEntity m = (MobEntity) SpriteLists.addQueue.get(i);
			if (m.id == id) return m;
		}
		return null;
	}
}
