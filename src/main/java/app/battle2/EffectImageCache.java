package app.battle2;

import java.util.Enumeration;

// Bộ nhớ đệm ảnh hiệu ứng
public final class EffectImageCache {
    public static int loadCount = 0;
    public static ObjectMap images = new ObjectMap();


    /**
     * The first call caches an entry even when no image loads, so later calls neither reload nor
     * re-request; they only refresh lastUsed. Before 30 s of uptime an entry with no image is not
     * kept, so a later call asks the server. Negative ids skip the resource load.
     */
    public static EffectEntry getImage(short id, int type) {
        EffectEntry e = (EffectEntry) images.get(String.valueOf(id));
        if (e == null) {
            e = new EffectEntry();
            images.put(String.valueOf(id), e);
            if (e.image == null && id >= 0) {
                try {
                    e.image = GameImage
                            .load(
                                    new StringBuffer("/imgDataEff/")
                                            .append(id).append(".png")
                                            .toString());
                } catch (Exception ex) {
                }
            }

            // Server requests are sent only after Clock.now() passes 30 s.
            if (e.image == null && Clock.now() / 1000L > 30L) {
                PacketSender.instance().requestEffectImage((byte) type, id);
            } else if (e.image == null) {
                images.remove(String.valueOf(id));
            }
        } else {
            e.lastUsed = Game.time;
        }

        return e;
    }


    /**
     * Like the first getImage call for an id, but it does nothing for an id that is already
     * cached.
     */
    public static void preload(short id, int type) {
        EffectEntry e = (EffectEntry) images.get(String.valueOf(id));
        if (e == null) {
            e = new EffectEntry();
            images.put(String.valueOf(id), e);
            if (e.image == null && id >= 0) {
                try {
                    e.image = GameImage
                            .load(
                                    new StringBuffer("/imgDataEff/")
                                            .append(id).append(".png")
                                            .toString());
                } catch (Exception ex) {
                }
            }

            if (e.image == null && Clock.now() / 1000L > 30L) {
                PacketSender.instance().requestEffectImage((byte) type, id);
            } else if (e.image == null) {
                images.remove(String.valueOf(id));
            }

            e.lastUsed = Game.time;
        }

    }


    public static void evictStale() {
        Enumeration keys = images.table.keys();

        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            EffectEntry entry = (EffectEntry) images.get(key);
            // An entry is dropped once the Game.time difference divided by 1000 exceeds 60.
            if ((Game.time - entry.lastUsed) / 1000L > 60L) {
                images.remove(key);
            }
        }

    }

}
