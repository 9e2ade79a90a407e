package app.battle;

/** An object on the map that players own, such as a holy fire (template 110) and its level. */
public class MapObject extends Monster {
	public boolean named = true;
	public String ownerName;
	public int level;

	public MapObject() {
		actorType = 2;
	}
}
