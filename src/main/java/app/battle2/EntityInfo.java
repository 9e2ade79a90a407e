/*
 * Keeps entity and item info records plus static lookup tables and caches built once in the static
 * block. getOrRequest puts an empty placeholder into entityCache and asks the server for the data.
 * It asks again every 200 calls for as long as the record's name is still null. findLoaded only
 * reads infoCache and never sends a request. removeItems strips every inventory entry of one type
 * from a menu.
 */
package app.battle2;

public final class EntityInfo {
    public int id;

    public int iconId;

    public String name;

    /**
     * Counts the getOrRequest calls made while name is still null; it drops back to 0 each time it
     * reaches 200 and a new request goes out.
     */
    private int requestCounter = 0;

    public static boolean visible = true;

    public int type;

    public int[] options;

    public byte status;

    public long time;

    public byte kind;

    public String description;

    /**
     * Index 1 is never set, so it stays 0; typeMap indexes 8 to 11 stay 0 the same way.
     */
    public static int[] slotMap = new int[25];

    public static int[] typeMap = new int[13];

    public static ObjectMap infoCache;
    public static ObjectMap auxCache;
    public static ObjectMap entityCache;
    public static ObjectMap extraCache;

    static {
        slotMap[0] = -1;

        slotMap[2] = 3;
        slotMap[3] = 4;
        slotMap[4] = 5;
        slotMap[5] = 12;
        slotMap[6] = 2;
        slotMap[7] = 1;

        slotMap[8] = 6;
        slotMap[9] = 4;
        slotMap[10] = 7;
        slotMap[11] = -2;

        slotMap[12] = -2;
        slotMap[13] = -2;
        slotMap[14] = -2;
        slotMap[15] = -2;

        slotMap[16] = -2;
        slotMap[17] = -2;
        slotMap[18] = -2;

        slotMap[19] = -2;
        slotMap[20] = -2;
        slotMap[21] = -2;

        slotMap[22] = -2;
        slotMap[23] = -2;
        slotMap[24] = -2;

        typeMap[0] = 1;
        typeMap[1] = 7;
        typeMap[2] = 6;
        typeMap[3] = 2;

        typeMap[4] = -1;
        typeMap[5] = 4;
        typeMap[6] = 8;
        typeMap[7] = 10;

        typeMap[12] = 5;

        infoCache = new ObjectMap();
        auxCache = new ObjectMap();
        entityCache = new ObjectMap();
        extraCache = new ObjectMap();
    }

    /**
     * Every element of the menu must be an InventoryItem or the cast throws. After a removal the
     * index steps back so the item that moved into that slot is checked too; for types [3, 3, 5]
     * and type 3 both leading items go, leaving [5].
     */
    public static void removeItems(int type, Menu menu) {
        for (int index = 0; index < menu.size(); ++index) {
            InventoryItem item = (InventoryItem) menu.get(index);
            if (item.type == type) {
                menu.remove(item);
                --index;
            }
        }

    }

    // Lấy thông tin từ bộ nhớ đệm; gửi lại yêu cầu sau mỗi 200 lần gọi khi chưa có tên
    public static EntityInfo getOrRequest(short id) {
        // Cache keys are the decimal string form of the id, so the same id always finds the same
        // record.
        EntityInfo info = (EntityInfo) entityCache.get(String.valueOf(id));
        if (info == null) {
            info = new EntityInfo();
            entityCache.put(String.valueOf(id), info);
            // The first lookup sends one request at once; the counter below then throttles any
            // repeats.
            PacketSender.instance().requestEntityInfo(id);
        }

        // With the name still null, call 1 sends a request and sets the counter to 1. Call 200
        // sends again and resets it to 0, and after that a request goes out every 200 calls.
        if (info.name == null) {
            ++info.requestCounter;
            if (info.requestCounter >= 200) {
                PacketSender.instance().requestEntityInfo(id);
                info.requestCounter = 0;
            }
        }

        return info;
    }

    /**
     * Returns null for an id that is not in infoCache; unlike getOrRequest it sends nothing.
     */
    public static EntityInfo findLoaded(short id) {
        return (EntityInfo) infoCache.get(String.valueOf(id));
    }

    public EntityInfo(short id, String name, byte type, byte quality, byte grade, short iconId, int[] options, byte[] data) {
        this.id = id;
        this.iconId = iconId;
        this.name = name;
        this.type = type;
        this.options = options;
    }

    public EntityInfo(short id, short iconId, long time, String name, String description, byte kind, byte status, byte flag,
            short amount, boolean locked) {
        this.id = id;
        this.iconId = iconId;
        this.time = time;
        this.name = name;
        this.description = description;
        this.kind = kind;
        this.status = status;
    }

    /**
     * getOrRequest creates records with this constructor, so they start with a null name until
     * they are filled in.
     */
    public EntityInfo() {
    }

}
