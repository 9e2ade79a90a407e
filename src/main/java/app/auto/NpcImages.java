/*
 * Loads NPC images on first use and keeps them in a cache keyed by the decimal id.
 */
package app.auto;

/** NPC images by template id, from "/npc/<id>.png". */
public final class NpcImages {
    private static ObjectMap cache = new ObjectMap();

    public static NpcImage get(short id) {
        NpcImage img = (NpcImage) cache.get(String.valueOf(id));
        if (img == null) {
            img = new NpcImage();
            GameImage g = GameImage.load("/npc/" + id + ".png");
            if (g != null) img.image = g.image;
            // A failed load is cached too, with a null image, so that id is not loaded again.
            cache.put(String.valueOf(id), img);
        }
        return img;
    }
}
