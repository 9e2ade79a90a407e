/*
 * Loads each NPC image once, keyed by its id as an Integer, and returns the same cached entry on
 * later calls.
 */
package app.battle2;

/** NPC images by template id, from "/npc/<id>.png". */
public final class NpcImages {
	private static ObjectMap cache = new ObjectMap();

	public static NpcImage get(short id) {
		NpcImage img = (NpcImage) cache.get(new Integer(id));
		if (img == null) {
			img = new NpcImage();
			img.image = GameImage.load("/npc/" + id + ".png");
			cache.put(new Integer(id), img);
		}
		return img;
	}
}
