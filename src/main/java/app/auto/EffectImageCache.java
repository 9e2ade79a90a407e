/*
 * Caches effect images by id, first trying the /imgDataEff/ resource and otherwise asking the
 * server for them. getImage returns the entry and refreshes the last-use time of entries that were
 * already cached. preloadImage performs the same first load but leaves an existing entry
 * untouched. evictStale drops entries whose last use, measured in ChatScreen.gameTime, is more
 * than 60 seconds old.
 */
package app.auto;

import java.util.Enumeration;

public final class EffectImageCache {
  public static int loadCount = 0;

  public static ObjectMap imageCache = new ObjectMap();

  public static ImageEntry getImage(short id, int type) {
    ImageEntry cachedImage = (ImageEntry) imageCache.get(String.valueOf(id));
    // The entry is cached before loading, so a missing image is not retried locally once the
    // server has been asked for it; before 30 s of uptime an entry with no image is dropped again.
    if (cachedImage == null) {
      imageCache.put(String.valueOf(id), cachedImage = new ImageEntry());
      // Negative ids skip the resource lookup and go straight to the server request or removal
      // below.
      if (cachedImage.image == null && id >= 0) {
        try {
          cachedImage.image = GameImage.load(new StringBuffer("/imgDataEff/").append(id).append(".png").toString());
        } catch (Exception e) {
        }
      }
      if (cachedImage.image == null && (TimeUtil.now() / 1000L) > 30) {
        PacketSender.getInstance().requestImage((byte) type, id);
      } else if (cachedImage.image == null) {
        imageCache.remove(String.valueOf(id));
      }
    } else {
      cachedImage.lastUsed = ChatScreen.gameTime;
    }
    return cachedImage;
  }

  public static void preloadImage(short id, int type) {
    ImageEntry cachedImage = (ImageEntry) imageCache.get(String.valueOf(id));
    if (cachedImage == null) {
      imageCache.put(String.valueOf(id), cachedImage = new ImageEntry());
      if (cachedImage.image == null && id >= 0) {
        try {
          cachedImage.image = GameImage.load(new StringBuffer("/imgDataEff/").append(id).append(".png").toString());
        } catch (Exception e) {
        }
      }
      if (cachedImage.image == null && (TimeUtil.now() / 1000L) > 30) {
        PacketSender.getInstance().requestImage((byte) type, id);
      } else if (cachedImage.image == null) {
        imageCache.remove(String.valueOf(id));
      }
      // Only a newly created entry is stamped here; an entry already cached keeps its old last-use
      // time.
      cachedImage.lastUsed = ChatScreen.gameTime;
    }
  }

  public static void evictStale() {
    Enumeration keys;
    for (keys = imageCache.table.keys(); keys.hasMoreElements();) {
      String key = (String) keys.nextElement();
      ImageEntry cachedImage = (ImageEntry) imageCache.get(key);
      // Age is truncated to whole seconds: 61 000 ms gives 61 and is dropped, while 60 999 ms
      // gives 60 and is kept.
      if ((ChatScreen.gameTime - cachedImage.lastUsed) / 1000L > 60L) {
        imageCache.remove(key);
      }
    }
  }
}
