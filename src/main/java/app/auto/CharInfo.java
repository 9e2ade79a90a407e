/*
 * Holds per-character data plus static caches keyed by the decimal string of an id. fetch creates
 * an empty placeholder in cacheMain on first use and asks the server for the data. While the name
 * is still null it asks again once every 200 calls. peek only reads cacheById and sends nothing.
 * Two static lookup tables and a helper that strips items of one kind from a list are kept here
 * too.
 */
package app.auto;

public final class CharInfo {
  public static boolean showInfo = true;
  public int id, kind, level;
  public String name;
  public String info;
  public long time;
  public int[] stats;
  private int retries;
  public byte group, flags;

  public static int[] tierTable = new int[] {
      -1,
      0,
      3,
      4,
      5,
      12,
      2,
      1,
      6,
      4,
      7,
      -2,
      -2,
      -2,
      -2,
      -2,
      -2,
      -2,
      -2,
      -2,
      -2,
      -2,
      -2,
      -2,
      -2
  };
  public static int[] slotTable = new int[] {
      1,
      7,
      6,
      2,
      -1,
      4,
      8,
      10,
      0,
      0,
      0,
      0,
      5
  };

  public static ObjectMap cacheById = new ObjectMap();
  public static ObjectMap cacheByName = new ObjectMap();

  public static ObjectMap cacheMain = new ObjectMap();
  public static ObjectMap cacheExtra = new ObjectMap();

  public CharInfo() {}

  /**
   * x, y and extra are accepted but not stored.
   */
  public CharInfo(short id, String name, byte level, byte x, byte y, short kind, int[] stats, byte[] extra) {
    this.id = id;
    this.kind = kind;
    this.name = name;
    this.level = level;
    this.stats = stats;
  }

  /**
   * a, b and c are accepted but not stored.
   */
  public CharInfo(short id, short kind, long time, String name, String info, byte group, byte flags, byte a, short b, boolean c) {
    this.id = id;
    this.kind = kind;
    this.time = time;
    this.name = name;
    this.info = info;
    this.group = group;
    this.flags = flags;
  }

  public static void removeItemsOfKind(int kind, ItemList items) {
    for (int i = 0; i < items.size(); i++) {
      Item item = (Item) items.get(i);
      if (item.kind == kind) {
        items.remove(item);
        // Steps i back after a removal so the next pass looks at the same slot again.
        --i;
      }
    }
  }

  /**
   * Callers get the placeholder at once and must treat a null name as data not yet filled in.
   */
  public static CharInfo fetch(short playerId) {
    CharInfo charInfo = (CharInfo) cacheMain.get(String.valueOf(playerId));
    if (charInfo == null) {
      cacheMain.put(String.valueOf(playerId), charInfo = new CharInfo());
      PacketSender.getInstance().requestCharInfo(playerId);
    }
    // Re-request the info while it has not arrived yet
    if (charInfo.name == null) {
      charInfo.retries++;
      // retries counts calls, not time, so the request is resent on the 200th call and the count
      // starts over.
      if (charInfo.retries >= 200) {
        PacketSender.getInstance().requestCharInfo(playerId);
        charInfo.retries = 0;
      }
    }
    return charInfo;
  }

  public static CharInfo peek(short id) {
    return (CharInfo) cacheById.get(String.valueOf(id));
  }
}
