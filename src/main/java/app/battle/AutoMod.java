/*
 * Runs a set of automatic play helpers and their settings menus on top of the game client, with
 * all state held in static fields of one class. autoTick, called by its caller once per pass,
 * handles revival, potions, pickup, mounting, fire items, selling, pet feeding and auto attack in
 * that order, each behind its own toggle and timestamp. autoReconnectTick separately watches scene
 * changes and dialogs so that it can log in again after a disconnect. Every menu built here sends
 * its choice back to onMenuAction on the shared instance, which flips fields, calls saveConfig and
 * reopens a menu. loadConfig reads the byte record that saveConfig writes and runs once, before
 * the first tick uses the settings.
 */
package app.battle;

import app.battle.com.silverknight.TemMidlet;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Enumeration;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Extends MenuListener only so that one object can receive menu choices through onMenuAction;
 * every other member is static and is reached without an instance.
 */
public class AutoMod extends MenuListener {
    /**
     * The single object passed to every MenuEntry built in this class, so every menu choice
     * arrives at onMenuAction.
     */
    public static AutoMod instance = new AutoMod();

    /**
     * Gives -1 for null so callers can compare ids without a separate null test; autoUseMountItem
     * treats any id at or below 0 as unusable.
     */
    public static int getItemId(InventoryItem item) {
        if (item == null) {
            return -1;
        }
        return item.id;
    }

    public static AutoMod getInstance() {
        return instance;
    }

    /**
     * Gates attack, pickup, mounting, revival, sell-when-full and the class's own heal thresholds;
     * pet feeding, fire and oil items, a pending manual sell and the HealSettings thresholds run
     * without it.
     */
    public static boolean autoMaster = false;

    public static boolean autoAttack = false;

    public static int searchRadius = 300;

    /**
     * Time of the last tick with movement keys or the pointer active; auto attack does nothing
     * until 200 ms after it.
     */
    private static long lastBusyTime = 0L;

    public static boolean autoRevive = false;

    /**
     * Sent unchanged to NetClient.revive; onMenuAction cycles autoRevive off, then mode 0, then
     * mode 1, then off again.
     */
    public static byte reviveMode = 0;

    /**
     * Start of the current dead period, reset to 0 on every live tick; the timed revive request
     * waits until more than 1500 ms of it have passed.
     */
    private static long idleSince = 0L;

    /**
     * Time of the last revive attempt, so timed requests are spaced more than 3 s apart.
     */
    private static long lastReviveTime = 0L;

    /**
     * Starts on, but pickup still needs autoMaster before it runs.
     */
    public static boolean autoPickup = true;

    /**
     * Spaces pick requests more than 150 ms apart.
     */
    private static long lastPickupTime = 0L;

    public static boolean autoHealHp = false;

    /**
     * Threshold in percent, compared with the integer hp * 100 / maxHp; it is saved as one byte
     * and read back with & 255.
     */
    public static int healHpPercent = 70;

    public static boolean autoHealMp = false;

    /**
     * Same rule as healHpPercent, applied to MP.
     */
    public static int healMpPercent = 50;

    /**
     * Each potion kind keeps its own timer, so an HP and an MP potion can go out in the same tick.
     */
    private static long lastHpPotionTime = 0L;
    private static long lastMpPotionTime = 0L;

    public static boolean autoMount = false;
    /**
     * Together with autoUseOil, lets useFireItems run whether or not autoMaster is on.
     */
    private static boolean autoUseFire = false;  // Tự dùng Lửa Thiêng
    private static boolean autoUseOil = false;       // Tự dùng Bình dầu

    private static long lastEquipUseTime = 0L;       // Lần dùng vật phẩm gần nhất (giãn cách 650ms)

    /**
     * 0 means any mount; any other value is an inventory item id, saved as two bytes with the high
     * byte first, so ids up to 65535 round-trip.
     */
    public static int mountId = 0;
    /**
     * Display label only; it is not saved, so after loadConfig a chosen mount shows a generic
     * label built from its id.
     */
    public static String mountName = "Bat ky";

    /**
     * Spaces mount attempts 2 s apart; see tickAutoUseMount.
     */
    private static long lastMountCheck = 0L;

    /**
     * Lets autoSellTick start by itself once the inventory holds 24 entries, but only while
     * autoMaster is on.
     */
    public static boolean autoSellWhenFull;

    public static boolean sellWhite = true;
    public static boolean sellGreen = true;
    public static boolean sellYellow = false;
    public static boolean sellPurple = false;
    /**
     * True while a sell run is in progress; autoSellTick clears it after a pass that finds nothing
     * to sell while fewer than 24 entries remain.
     */
    public static boolean autoSellActive;
    /**
     * Set by a manual sell; it makes autoTick run the seller even with autoMaster off, and is
     * cleared by the first pass that finds nothing.
     */
    public static boolean autoSellPending;
    /**
     * Time of the last sell pass; autoSellTick waits 650 ms after it.
     */
    private static long lastSellTime;

    public static boolean petAutoFeed = false;
    /**
     * When on, candy is preferred over every other food; see findFeedItem.
     */
    public static boolean petFeedCandy = true;
    public static boolean petFeedWhite = true;
    public static boolean petFeedGreen = true;
    public static boolean petFeedYellow = false;
    public static boolean petFeedPurple = false;
    /**
     * Minimum gap between pet feed attempts. The menu offers 600, 800, 1000 and 1500; saveConfig
     * stores these as codes 1 to 4 and writes code 1 for any other value, so the initial 650
     * reloads as 600.
     */
    public static int feedIntervalMs = 650;
    /**
     * Stamped before each feed attempt, whether or not that attempt finds a pet.
     */
    private static long lastPetFeedTime = 0L;

    /**
     * Speed in tenths: 10 is x1.0 and 50 is x5.0. It is saved as one byte.
     */
    public static int gameSpeedFactor = 10;
    /**
     * Derived by setGameSpeed as 200 / gameSpeedFactor with a floor of 4 ms; the factor 10 gives
     * 20 ms, which matches this initial value.
     */
    public static long tickRateMs = 20L;

    /**
     * When off, autoReconnectTick clears autoReconnect and does nothing else.
     */
    public static boolean autoLogin = true;
    /**
     * Armed when a disconnect is detected after a completed login. While it is set,
     * autoReconnectTick retries login on the login scene every 5 s and sets the character select
     * flags.
     */
    public static boolean autoReconnect = false;
    /**
     * Blocks autoReconnect from being armed again. It is set when the scene moves from character
     * select to login, and on any in-game tick without a connection that does not start a
     * reconnect; it is cleared once the player is in game with a connected session.
     */
    public static boolean wasDisconnected = false;
    /**
     * Set once the player is in game with a connected session; a disconnect only arms a reconnect
     * after that.
     */
    public static boolean pendingLogin = false;
    /**
     * Scene seen by the previous autoReconnectTick, kept to detect the move from character select
     * to the login scene.
     */
    private static Object lastScreen = null;

    /**
     * Spaces login attempts more than 5 s apart.
     */
    private static long lastReconnectTime = 0L;
    /**
     * Spaces the character select flags more than 1.5 s apart.
     */
    private static long lastCharSelectTime = 0L;

    /**
     * Controls only the status text drawn by paintToggleButton.
     */
    public static boolean showAutoStatus = true;
    /**
     * True while auto enhance runs; enhanceTick does nothing when it is false.
     */
    public static boolean autoEnhancing = false;
    /**
     * Level at which enhanceTick stops with a success message; the menu offers 7 to 15, while a
     * saved byte can hold any value up to 255.
     */
    public static int enhanceTarget = 11;
    /**
     * 0 means no stone. onMenuAction cycles 0, 4, 12, 13, 14 and back to 0, which are the ids
     * getEnhanceStoneName knows.
     */
    public static int enhanceStoneId = 0;
    /**
     * Item level from which the chosen stone is put into the slot; below it, enhanceTick takes a
     * placed stone out again.
     */
    public static int enhanceStoneMinLevel = 1;
    /**
     * 0 or 1, toggled in the menu and sent as the last byte of every enhance request.
     */
    public static int enhanceCurrency = 0;
    /**
     * Earliest time for the next enhance step; each step pushes it 200, 300 or 500 ms ahead.
     */
    private static long enhanceNextTime = 0L;

    /**
     * Set at the start of loadConfig, so a failed read is not retried and the defaults stay in
     * force.
     */
    private static boolean configLoaded = false;

    /**
     * Ids that isMountItem accepts through its id test. The upgraded ids that baseMountId folds,
     * such as 70 to 74 and 125, are in the list too.
     */
    private static final int[] mountItemIds = {
            62, 63, 64, 65, 66,
            70, 71, 72, 73, 74,
            124, 125, 146,
            159, 160, 161, 163,
            222, 223, 246, 247, 248, 250, 251,
            268, 269, 270, 296,
            271, 272, 275, 276,
            279, 280, 283, 316,
            281, 282, 317,
            294, 295, 315,
            299, 300, 313,
            301, 302, 314,
            323, 324, 325
    };

    static {
        // Runs when the class loads and points the client at one server: index 0, port 2389, HTTP
        // port 80, and every row of both server tables filled with the same name and host pair as
        // serverList. Any Throwable is swallowed, so class loading goes on even if one of these
        // writes fails.
        try {
            GameScreen.serverIndex = 0;
            GameScreen.serverPort = 2389;
            GameScreen.httpPort = 80;
            for (int i = 0; i < GameClock.primaryServers.length; i++) {
                GameClock.primaryServers[i][0] = "GameServer";
                GameClock.primaryServers[i][1] = "sv.gameserver.example";
            }
            for (int i = 0; i < GameClock.backupServers.length; i++) {
                GameClock.backupServers[i][0] = "GameServer";
                GameClock.backupServers[i][1] = "sv.gameserver.example";
            }
        } catch (Throwable t) {
        }
    }

    /**
     * A single name and host row, the same pair the static block writes into both server tables.
     */
    public static String[][] serverList = {
            {"GameServer", "sv.gameserver.example"},
    };

    /**
     * Picks the closest live, targetable unit with actorType 1 whose distance is strictly below
     * range; on a tie, the earlier unit in GameState.units wins. Because bestDist starts at range,
     * a range of 0 or less gives null. It also gives null while the unit list or the player is
     * missing.
     */
    public static Monster findNearestMonster(int range) {
        if (GameState.units == null || GameState.player == null) {
            return null;
        }
        Monster nearest = null;
        int bestDist = range;
        int count = GameState.units.size();
        for (int i = 0; i < count; i++) {
            Monster mob = (Monster) GameState.units.get(i);
            // Dead units (state 4, the same value autoTick treats as dead) and marked units are
            // never returned.
            if (mob == null || mob.actorType != 1 || mob.state == 4 || mob.marked || mob.isUntargetable()) {
                continue;
            }
            int dist = Monster.distance(GameState.player.x, GameState.player.y, mob.x, mob.y);
            if (dist < bestDist) {
                bestDist = dist;
                nearest = mob;
            }
        }
        return nearest;
    }

    /**
     * Tests rules in order, and the first that applies decides. The item needs type 4 or level 4.
     * Ids 0, 1, 2 and 25 are accepted and ids 11, 12, 13 and 26 are rejected; findHpPotion uses
     * the rejected ids only as a fallback. A name containing "gói" is rejected, and kind 0 with an
     * id below 100 is accepted. Otherwise the lowercased name must start with "hp" or contain one
     * of the two phrases, and must not contain "buff". Example: id 150, kind 0 and the name "HP
     * lon" pass through the name test.
     */
    public static boolean isHpPotion(InventoryItem item) {
        if (item == null) {
            return false;
        }
        if (item.type != 4 && item.level != 4) {
            return false;
        }
        int id = getItemId(item);
        if (id == 0 || id == 1 || id == 2 || id == 25) {
            return true;
        }
        if (id == 11 || id == 12 || id == 13 || id == 26) {
            return false;
        }
        if (item.name != null && item.name.toLowerCase().indexOf("g\u00f3i") >= 0) {
            return false;
        }
        if (item.kind == 0 && id < 100) {
            return true;
        }
        if (item.name == null) {
            return false;
        }
        String lower = item.name.toLowerCase();
        return (lower.startsWith("hp") || lower.indexOf("b\u00ecnh hp") >= 0 || lower.indexOf("h\u1ed3i m\u00e1u") >= 0)
                && lower.indexOf("buff") < 0;
    }

    /**
     * Same order as isHpPotion, with ids 3, 4 and 5 accepted, ids 14, 15 and 16 rejected, and kind
     * 1 for the id test. The name test has no "buff" exclusion and accepts any name containing
     * "mana", so an item with id 120, another kind and a name containing "mana buff" is taken.
     */
    public static boolean isMpPotion(InventoryItem item) {
        if (item == null) {
            return false;
        }
        if (item.type != 4 && item.level != 4) {
            return false;
        }
        int id = getItemId(item);
        if (id == 3 || id == 4 || id == 5) {
            return true;
        }
        if (id == 14 || id == 15 || id == 16) {
            return false;
        }
        if (item.name != null && item.name.toLowerCase().indexOf("g\u00f3i") >= 0) {
            return false;
        }
        if (item.kind == 1 && id < 100) {
            return true;
        }
        if (item.name == null) {
            return false;
        }
        String lower = item.name.toLowerCase();
        return lower.startsWith("mp") || lower.indexOf("b\u00ecnh mp") >= 0 || lower.indexOf("h\u1ed3i mana") >= 0
                || lower.indexOf("mana") >= 0;
    }

    /**
     * Makes two passes over the inventory. The first returns the first item isHpPotion accepts.
     * Only when there is none does the second return the first type-4 or level-4 item with id 11,
     * 12, 13 or 26. It gives null for a missing inventory or when neither pass finds an item.
     */
    public static InventoryItem findHpPotion() {
        if (InventoryItem.inventory == null) {
            return null;
        }
        for (int i = 0; i < InventoryItem.inventory.size(); i++) {
            InventoryItem item = (InventoryItem) InventoryItem.inventory.get(i);
            if (item != null && isHpPotion(item)) {
                return item;
            }
        }
        // Không có bình thường thì dùng gói HP
        for (int i = 0; i < InventoryItem.inventory.size(); i++) {
            InventoryItem item = (InventoryItem) InventoryItem.inventory.get(i);
            if (item != null && (item.type == 4 || item.level == 4)) {
                int id = getItemId(item);
                if (id == 11 || id == 12 || id == 13 || id == 26) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Same two passes as findHpPotion, with isMpPotion first and ids 14, 15 and 16 as the
     * fallback.
     */
    public static InventoryItem findMpPotion() {
        if (InventoryItem.inventory == null) {
            return null;
        }
        for (int i = 0; i < InventoryItem.inventory.size(); i++) {
            InventoryItem item = (InventoryItem) InventoryItem.inventory.get(i);
            if (item != null && isMpPotion(item)) {
                return item;
            }
        }
        // Không có bình thường thì dùng gói MP
        for (int i = 0; i < InventoryItem.inventory.size(); i++) {
            InventoryItem item = (InventoryItem) InventoryItem.inventory.get(i);
            if (item != null && (item.type == 4 || item.level == 4)) {
                int id = getItemId(item);
                if (id == 14 || id == 15 || id == 16) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Accepts an item through any of four tests, tried in order: type 4 with kind 44; an id or
     * type equal to an entry of mountItemIds; a lowercased name containing one of the listed
     * substrings, most given both with and without diacritics; or an option line containing one of
     * the listed phrases. Matching is plain substring search, so a substring may sit anywhere
     * inside a longer word.
     */
    public static boolean isMountItem(InventoryItem item) {
        if (item == null) {
            return false;
        }
        int id = getItemId(item);
        if (item.type == 4 && item.kind == 44) {
            return true;
        }
        for (int i = 0; i < mountItemIds.length; i++) {
            if (id == mountItemIds[i] || item.id == mountItemIds[i] || item.type == mountItemIds[i]) {
                return true;
            }
        }
        if (item.name != null) {
            String lower = item.name.toLowerCase();
            if (lower.indexOf("ngua") >= 0 || lower.indexOf("ng\u1ef1a") >= 0
                    || lower.indexOf("soi") >= 0 || lower.indexOf("s\u00f3i") >= 0 || lower.indexOf("voi") >= 0
                    || lower.indexOf("trau") >= 0 || lower.indexOf("tr\u00e2u") >= 0 || lower.indexOf("bo ") >= 0
                    || lower.indexOf("b\u00f2") >= 0 || lower.indexOf("heo") >= 0 || lower.indexOf("l\u1ee3n") >= 0
                    || lower.indexOf("lan") >= 0 || lower.indexOf("l\u00e2n") >= 0 || lower.indexOf("rong") >= 0
                    || lower.indexOf("r\u1ed3ng") >= 0 || lower.indexOf("su tu") >= 0 || lower.indexOf("s\u01b0 t\u1eed") >= 0
                    || lower.indexOf("can dau van") >= 0 || lower.indexOf("c\u00e2n \u0111\u1ea9u v\u00e2n") >= 0
                    || lower.indexOf("mo to") >= 0 || lower.indexOf("m\u00f4 t\u00f4") >= 0 || lower.indexOf("xe truot") >= 0
                    || lower.indexOf("xe tr\u01b0\u1ee3t") >= 0 || lower.indexOf("chuot") >= 0 || lower.indexOf("chu\u1ed9t") >= 0
                    || lower.indexOf("tuan loc") >= 0 || lower.indexOf("tu\u1ea7n l\u1ed9c") >= 0
                    || lower.indexOf("phuong hoang") >= 0 || lower.indexOf("ph\u01b0\u1ee3ng ho\u00e0ng") >= 0
                    || lower.indexOf("ca chep") >= 0 || lower.indexOf("c\u00e1 ch\u00e9p") >= 0 || lower.indexOf("thu cuoi") >= 0
                    || lower.indexOf("th\u00fa c\u01b0\u1ee1i") >= 0 || lower.indexOf("than ma") >= 0
                    || lower.indexOf("th\u1ea7n m\u00e3") >= 0 || lower.indexOf("bach ma") >= 0
                    || lower.indexOf("b\u1ea1ch m\u00e3") >= 0 || lower.indexOf("xich tho") >= 0
                    || lower.indexOf("x\u00edch th\u1ed1") >= 0 || lower.indexOf("skeleton") >= 0) {
                return true;
            }
        }
        // Null option lines are skipped, so a sparse options array is accepted.
        if (item.options != null) {
            for (int i = 0; i < item.options.length; i++) {
                if (item.options[i] == null) {
                    continue;
                }
                String option = item.options[i].toLowerCase();
                if (option.indexOf("toc do di chuyen") >= 0
                        || option.indexOf("t\u1ed1c \u0111\u1ed9 di chuy\u1ec3n") >= 0 || option.indexOf("thu cuoi") >= 0
                        || option.indexOf("th\u00fa c\u01b0\u1ee1i") >= 0 || option.indexOf("di chuyen them") >= 0
                        || option.indexOf("di chuy\u1ec3n th\u00eam") >= 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Sends one mount request for a mount found in the inventory, following the chosen mount where
     * possible. Nothing happens while the player is dead or already mounted (mountIndex other than
     * -1). Nothing happens within 650 ms of the last item use either; that timer is shared with
     * useFireItems.
     */
    public static void autoUseMountItem() {
        long now = GameClock.now();
        if (GameState.player == null || GameState.player.state == 4 || GameState.player.mountIndex != -1
                || InventoryItem.inventory == null || now - lastEquipUseTime < 650L) {
            return;
        }
        // chosen holds either the exact preferred base id or the first base-form mount, meaning an
        // id equal to its own base; fallback holds an upgraded id and is replaced only by one
        // whose base is the preferred mount. Example with mountId 64: an inventory holding 62 and
        // then 72 leaves chosen at 62 and fallback at 72, and the check after the loop swaps in 72
        // because its base is 64.
        int chosen = 0;
        int fallback = 0;
        int preferredBase = baseMountId(mountId);
        for (int i = 0; i < InventoryItem.inventory.size(); i++) {
            InventoryItem item = (InventoryItem) InventoryItem.inventory.get(i);
            if (item == null || item.type != 4 || !isMountItem(item)) {
                continue;
            }
            int id = getItemId(item);
            // Id 67 is the item useFireItems sends for the fire, so it is skipped here even if
            // isMountItem accepts it.
            if (id <= 0 || id == 67) {
                continue;
            }
            int base = baseMountId(id);
            // An exact match on the preferred base ends the scan at once.
            if (id == preferredBase) {
                chosen = id;
                break;
            }
            if (id != base) {
                if (fallback == 0 || base == preferredBase) {
                    fallback = id;
                }
            } else if (chosen == 0) {
                chosen = id;
            }
        }
        // With mountId 0 the preferred base is 0, which no positive id folds to, so the fallback
        // is used only when no base-form mount was found.
        if (fallback != 0 && (chosen == 0 || chosen != preferredBase && baseMountId(fallback) == preferredBase)) {
            chosen = fallback;
        }
        if (chosen != 0) {
            // Sharing lastEquipUseTime with useFireItems keeps a mount request and a fire request
            // at least 650 ms apart.
            lastEquipUseTime = now;
            // Id âm: yêu cầu cưỡi thú
            NetClient.getInstance().useItem((short) -chosen);
        }
    }

    // Quy các bản nâng cấp của thú cưỡi về id gốc
    private static int baseMountId(int id) {
        // Ids 70 to 74 map to 62 to 66, so 72 becomes 64; each listed case maps to the id before
        // it, so 125 becomes 124; any other id is its own base.
        if (id >= 70 && id <= 74) {
            return id - 8;
        }
        switch (id) {
            case 125:
            case 223:
            case 247:
            case 270:
            case 272:
            case 276:
            case 280:
            case 282:
            case 295:
            case 300:
            case 302:
            case 324:
                return id - 1;
            default:
                return id;
        }
    }

    /**
     * Scans at most once every 5 s, and not within 650 ms of the last item use, over units with
     * templateId 110 that are neither removed nor hidden. It counts them, notes whether one
     * belongs to the player, and finds the nearest by squared distance, computed in long so that
     * large coordinates cannot overflow. The scan time is stored before the scan, so a pass that
     * stops early still waits the full 5 s. At most one item request is sent per call.
     */
    private static void useFireItems(long now) {
        if (InventoryItem.inventory == null) return;
        if (GameState.units == null) return;
        if (GameState.player.hp <= 0) return;
        if (now - lastFireScanTime < 5000L) return;
        if (now - lastEquipUseTime < 650L) return;
        lastFireScanTime = now;

        MapObject nearest = null;
        long bestDist = Long.MAX_VALUE;
        int nearbyCount = 0;
        boolean hasOwnFire = false;
        boolean hasUnnamedNearby = false;
        for (int i = 0; i < GameState.units.size(); i++) {
            Object obj = GameState.units.get(i);
            if (obj instanceof MapObject) {
                MapObject gobj = (MapObject) obj;
                if (gobj.templateId != 110 || gobj.removed || gobj.hidden) continue;
                nearbyCount++;
                if (!gobj.named || gobj.ownerName == null || gobj.ownerName.length() == 0) hasUnnamedNearby = true;
                if (GameState.player.name.equalsIgnoreCase(gobj.ownerName)) hasOwnFire = true;
                long dx = (long) GameState.player.x - gobj.x;
                long dy = (long) GameState.player.y - gobj.y;
                long dist = dx * dx + dy * dy;
                // On equal distance, an object owned by someone else replaces the current pick, so
                // the player's own object is kept only when it is strictly nearer.
                if (dist < bestDist || (dist == bestDist && !GameState.player.name.equalsIgnoreCase(gobj.ownerName))) {
                    bestDist = dist;
                    nearest = gobj;
                }
            }
        }
        // Chờ tới khi mọi vật thể gần đó đã rõ chủ
        if (hasUnnamedNearby) return;

        // 0 means no item qualifies; any nonzero value is the id looked up in the inventory below.
        int fireItemId = 0;
        // Item 68 needs autoUseOil, the nearest object owned by this player (names compared
        // ignoring case), and that object's level at 1 or 2.
        boolean oilsOwnFire = autoUseOil && nearest != null
                && GameState.player.name.equalsIgnoreCase(nearest.ownerName)
                && nearest.level >= 1 && nearest.level < 3;
        if (oilsOwnFire) {
            fireItemId = 68;
        } else if (autoUseFire && !hasOwnFire && nearbyCount < 5) {
            fireItemId = 67;
        }
        if (fireItemId == 0) return;

        // The first type-4 item with that id is enough; its presence in the inventory is the only
        // check before the request.
        for (int i = 0; i < InventoryItem.inventory.size(); i++) {
            InventoryItem item = (InventoryItem) InventoryItem.inventory.get(i);
            if (item == null || item.type != 4) continue;
            if (getItemId(item) == fireItemId) {
                lastEquipUseTime = now;
                NetClient.getInstance().useItem((short) fireItemId);
                return;
            }
        }
    }

    private static long lastFireScanTime = 0L;

    /**
     * Limits mount attempts to one every 2 seconds, using lastMountCheck as the timer.
     */
    public static void tickAutoUseMount(long now) {
        // lastMountCheck is stamped even when autoUseMountItem then returns early, for example
        // while the player is mounted, so a check happens at most every 2 s.
        if (now - lastMountCheck < 2000L) {
            return;
        }
        lastMountCheck = now;
        autoUseMountItem();
    }

    /**
     * Requires type 3 or level 3 and lockState 0, then compares the folded colour with the four
     * sell toggles.
     */
    public static boolean isAutoSellItem(InventoryItem item) {
        if (item == null) return false;
        if (item.type != 3 && item.level != 3) return false;
        if (item.lockState != 0) return false;
        byte color = item.color;
        // Colours 20 to 49 are reduced to their last digit within each band of ten: 23 becomes 3
        // (sellPurple) and 41 becomes 1 (sellGreen). A colour outside 0 to 3 after folding never
        // matches.
        if (color >= 20 && color < 30) {
            color -= 20;
        } else if (color >= 30 && color < 40) {
            color -= 30;
        } else if (color >= 40 && color < 50) {
            color -= 40;
        }
        if (sellWhite && color == 0) return true;
        if (sellGreen && color == 1) return true;
        if (sellYellow && color == 2) return true;
        if (sellPurple && color == 3) return true;
        return false;
    }

    /**
     * Arms a manual sell run, and refuses with a message when the inventory is absent or empty.
     * autoTick runs the seller while the pending flag is set, or when autoMaster and
     * autoSellWhenFull are both on.
     */
    public static void startAutoSell() {
        if (InventoryItem.inventory == null || InventoryItem.inventory.size() == 0) {
            GameScreen.showMessage("Hanh trang trong!");
            return;
        }
        autoSellActive = true;
        autoSellPending = true;
        // Resetting lastSellTime lets the next autoSellTick sell at once instead of waiting 650
        // ms.
        lastSellTime = 0L;
        GameScreen.showMessage("Dang tu dong ban trang bi phu hop...");
    }

    /**
     * Sells one matching item per call, at most once every 650 ms. Selling starts once the
     * inventory holds 24 or more entries, or when a manual sell is pending. It ends, clearing both
     * flags, on the first pass that finds nothing to sell; while the inventory is still that full,
     * it goes on scanning at the same pace without starting again.
     */
    public static void autoSellTick(long now) {
        if (InventoryItem.inventory == null || InventoryItem.inventory.size() == 0) {
            return;
        }
        if (!autoSellActive) {
            if (InventoryItem.inventory.size() >= 24 || autoSellPending) {
                autoSellActive = true;
                GameScreen.showMessage("Hanh trang day: Tu dong ban do...");
            } else {
                return;
            }
        }
        // The 650 ms gap applies to passes that find nothing as well as to sales, because both
        // paths stamp lastSellTime.
        if (now - lastSellTime < 650L) {
            return;
        }
        for (int i = 0; i < InventoryItem.inventory.size(); i++) {
            InventoryItem item = (InventoryItem) InventoryItem.inventory.get(i);
            if (item == null) {
                continue;
            }
            if (isAutoSellItem(item)) {
                // For an item that passed isAutoSellItem, both branches give 3: a type other than
                // 3 means the level is 3.
                byte invType = item.type == 3 ? (byte) 3 : item.level;
                // Sells a quantity of 1 per request, so a stack takes one pass per unit.
                NetClient.getInstance().sellItem(invType, (short) getItemId(item), (byte) 1);
                lastSellTime = now;
                return;
            }
        }
        lastSellTime = now;
        autoSellActive = InventoryItem.inventory.size() >= 24;
        autoSellPending = false;
    }

    /**
     * Walks the worn items and returns the first Pet with type 9; it gives null when nothing is
     * worn or no such pet exists.
     */
    public static Pet findPet() {
        if (InventoryItem.wearing == null) {
            return null;
        }
        Enumeration enumeration = InventoryItem.wearing.items.elements();
        while (enumeration.hasMoreElements()) {
            Object obj = enumeration.nextElement();
            if (obj instanceof Pet) {
                Pet pet = (Pet) obj;
                if (pet.type == 9) {
                    return pet;
                }
            }
        }
        return null;
    }

    /**
     * An item qualifies only with type 3, lockState 0, level 0, a slot from 0 to 11 other than 7,
     * and a templateId outside 4587 to 4590. Its colour, folded as in isAutoSellItem, must match
     * an enabled pet feed toggle; for example, 24 folds to 4 and fails all four toggles.
     */
    public static boolean isPetFeedTarget(InventoryItem item) {
        if (item == null) {
            return false;
        }
        if (item.type != 3 || item.lockState != 0 || item.level != 0) {
            return false;
        }
        if (item.slot < 0 || item.slot >= 12 || item.slot == 7) {
            return false;
        }
        if (item.templateId >= 4587 && item.templateId <= 4590) {
            return false;
        }
        int quality = item.color;
        if (quality >= 20 && quality < 50) {
            quality = quality % 10;
        }
        return quality == 0 && petFeedWhite || quality == 1 && petFeedGreen || quality == 2 && petFeedYellow || quality == 3 && petFeedPurple;
    }

    /**
     * Candy wins: the first type-4 item with id 48 to 51 and a positive quantity is returned as
     * soon as the scan reaches it, even when a feed target came earlier. Otherwise the first feed
     * target found is returned, or null.
     */
    public static InventoryItem findFeedItem() {
        if (InventoryItem.inventory == null) {
            return null;
        }
        InventoryItem best = null;
        for (int i = 0; i < InventoryItem.inventory.size(); i++) {
            InventoryItem item = (InventoryItem) InventoryItem.inventory.get(i);
            if (item == null) {
                continue;
            }
            if (petFeedCandy && item.type == 4 && item.id >= 48 && item.id <= 51 && item.quantity > 0) {
                return item;
            }
            if (best == null && isPetFeedTarget(item)) {
                best = item;
            }
        }
        return best;
    }

    public static void petFeedTick(long now) {
        // The timer is stamped before the pet lookup, so attempts stay spaced by feedIntervalMs
        // whether or not a pet or food exists.
        if (now - lastPetFeedTime < feedIntervalMs) {
            return;
        }
        lastPetFeedTime = now;
        Pet pet = findPet();
        if (pet == null) {
            return;
        }
        // A maxGrowth of 0 never stops feeding. Full growth turns petAutoFeed off in memory only;
        // the stored setting changes at the next saveConfig.
        if (pet.maxGrowth > 0 && pet.growth >= pet.maxGrowth) {
            petAutoFeed = false;
            GameScreen.showMessage("Pet da du diem tang truong.");
            return;
        }
        InventoryItem food = findFeedItem();
        if (food == null) {
            return;
        }
        // Feeds one unit per request, using the food's id and type.
        NetClient.getInstance().feedPet((short) pet.id, (short) food.id, (byte) food.type, (byte) 1);
    }

    /**
     * Fixed labels cover the menu values. Other values from 2 to 49 are printed as tenths, so 35
     * gives "x3.5" and 5 gives "x0.5"; anything else, including 50, 1 and negative values, gets
     * the maximum label.
     */
    public static String getSpeedLabel() {
        if (gameSpeedFactor == 10) {
            return "x1.0 (Chuan)";
        }
        if (gameSpeedFactor == 15) {
            return "x1.5";
        }
        if (gameSpeedFactor == 20) {
            return "x2.0";
        }
        if (gameSpeedFactor == 25) {
            return "x2.5";
        }
        if (gameSpeedFactor == 30) {
            return "x3.0";
        }
        if (gameSpeedFactor == 40) {
            return "x4.0";
        }
        if (gameSpeedFactor < 50 && gameSpeedFactor > 1) {
            return "x" + gameSpeedFactor / 10 + "." + gameSpeedFactor % 10;
        }
        return "x5.0 (Toi da)";
    }

    /**
     * Values above 50 or at most 1 become 50. tickRateMs is 200 / speed in integer division with a
     * floor of 4: 15 gives 13 ms, 30 gives 6 ms and 50 gives 4 ms.
     */
    public static void setGameSpeed(int speed) {
        if (speed > 50 || speed <= 1) {
            speed = 50;
        }
        gameSpeedFactor = speed;
        tickRateMs = 200L / speed;
        if (tickRateMs < 4L) {
            tickRateMs = 4L;
        }
    }

    /**
     * Applies the speed, shows its label and saves every setting.
     */
    public static void setGameSpeedAndSave(int speed) {
        setGameSpeed(speed);
        GameScreen.showMessage("Toc do game: " + getSpeedLabel());
        saveConfig();
    }

    /**
     * Names for the four stone ids the menu cycles through; any other id, including 0, gets the
     * fallback label.
     */
    public static String getEnhanceStoneName(int stoneId) {
        if (stoneId == 4) {
            return "Da may man";
        }
        if (stoneId == 12) {
            return "Co 3 la";
        }
        if (stoneId == 13) {
            return "Co 4 la";
        }
        if (stoneId == 14) {
            return "Da 3 mau";
        }
        return "Khong dung";
    }

    /**
     * Returns the first inventory entry with type 7 and the given id; each entry is cast to
     * EquipItem before the test.
     */
    public static EquipItem findEnhanceStone(int stoneId) {
        if (InventoryItem.inventory == null) {
            return null;
        }
        for (int i = 0; i < InventoryItem.inventory.size(); i++) {
            EquipItem item = (EquipItem) InventoryItem.inventory.get(i);
            if (item == null) {
                continue;
            }
            if (item.type == 7 && item.id == stoneId) {
                return item;
            }
        }
        return null;
    }

    /**
     * Works as a toggle: it stops a running auto enhance with a message, and otherwise opens the
     * enhance menu.
     */
    public static void showEnhanceStatus() {
        if (autoEnhancing) {
            stopEnhance("Da dung Auto Cuong Hoa.");
            return;
        }
        showEnhanceMenu();
    }

    /**
     * Acts only on an ItemSlot scene showing page 0. It releases state 2 in auto mode by restoring
     * ItemSlot.resumeState, relabels and places the Auto and confirm buttons for the current
     * layout, keeps the Auto button in the list only while an item sits in the slot, and finally
     * advances auto enhance. Within this class enhanceTick is called only from here, so auto
     * enhance advances only while this method keeps being called.
     */
    public static void updateEnhanceButtons(Object scene) {
        if (scene == null || !(scene instanceof ItemSlot)) {
            return;
        }
        ItemSlot upg = (ItemSlot) scene;
        if (upg.page != 0) {
            return;
        }
        if (ItemSlot.autoMode && ItemSlot.state == 2) {
            ItemSlot.state = ItemSlot.resumeState;
            upg.stateTime = 0L;
        }
        if (upg.autoButton != null) {
            upg.autoButton.label = autoEnhancing ? "Dung" : "Auto";
        }
        // With a BarLayout width, the buttons sit at a quarter and at three quarters of that
        // width, 10 px above BarLayout.top plus offsetY with the small style in compact mode, and
        // 15 px above it otherwise. With a touch layout and no width, they sit along the bottom
        // edge in MenuEntry-sized cells.
        int btnX = BarLayout.left;
        int btnY = BarLayout.top + upg.offsetY;
        if (BarLayout.width > 0) {
            if (BarLayout.compact) {
                if (upg.autoButton != null) {
                    upg.autoButton.place(btnX + BarLayout.width / 4, btnY - 10, UiStyles.small, upg.autoButton.label);
                }
                if (upg.confirmButton != null) {
                    upg.confirmButton.place(btnX + BarLayout.width / 4 * 3 + 2, btnY - 10, UiStyles.small, upg.confirmButton.label);
                }
            } else {
                if (upg.autoButton != null) {
                    upg.autoButton.place(btnX + BarLayout.width / 4, btnY - 15, null, upg.autoButton.label);
                }
                if (upg.confirmButton != null) {
                    upg.confirmButton.place(btnX + BarLayout.width / 4 * 3 + 2, btnY - 15, null, upg.confirmButton.label);
                }
            }
        } else if (GameScreen.touchLayout) {
            if (upg.autoButton != null) {
                upg.autoButton.place(MenuEntry.width / 2 + 2, GameScreen.screenHeight - MenuEntry.height / 2 - 2, null, upg.autoButton.label);
            }
            if (upg.confirmButton != null) {
                upg.confirmButton.place(MenuEntry.width + MenuEntry.width / 2 + 4, GameScreen.screenHeight - MenuEntry.height / 2 - 2, null, upg.confirmButton.label);
            }
            if (upg.closeButton != null) {
                upg.closeButton.place(GameScreen.screenWidth - MenuEntry.width / 2 - 2, GameScreen.screenHeight - MenuEntry.height / 2 - 2, null, upg.closeButton.label);
            }
        }
        // Chỉ hiện nút Auto khi đã có đồ trong ô cường hóa
        if (upg.buttons != null && upg.autoButton != null) {
            // The search records the index so that the button is added only once and can be
            // removed by position.
            boolean found = false;
            int foundIndex = -1;
            for (int i = 0; i < upg.buttons.size(); i++) {
                if (upg.buttons.get(i) == upg.autoButton) {
                    found = true;
                    foundIndex = i;
                    break;
                }
            }
            if (ItemSlot.targetItem != null) {
                if (!found) {
                    upg.buttons.add(upg.autoButton);
                }
            } else if (found && foundIndex >= 0) {
                upg.buttons.remove(foundIndex);
            }
        }
        enhanceTick(GameClock.now());
    }

    /**
     * Refuses without an item in the slot, or when the item is already at or above the target. A
     * stone already in the slot becomes the chosen stone, and if the stone minimum level is above
     * the item's current level it is reset to 1: with minimum 9 and an item at +5, the stone is
     * used from the first attempt. The first step is scheduled 200 ms ahead.
     */
    public static void startEnhance() {
        if (ItemSlot.targetItem == null) {
            GameScreen.showMessage("Chua dat do vao o cuong hoa!");
            return;
        }
        if (ItemSlot.targetItem.level >= enhanceTarget) {
            GameScreen.showMessage("Trang bi da dat cap +" + ItemSlot.targetItem.level + "!");
            return;
        }
        if (ItemSlot.stoneSet && ItemSlot.stone != null) {
            enhanceStoneId = ItemSlot.stone.id;
            if (enhanceStoneMinLevel > ItemSlot.targetItem.level) {
                enhanceStoneMinLevel = 1;
            }
        }
        autoEnhancing = true;
        ItemSlot.autoMode = true;
        enhanceNextTime = GameClock.now() + 200L;
        GameScreen.showMessage("Bat dau Auto Cuong Hoa len +" + enhanceTarget + "!");
    }

    /**
     * Clears both auto flags; a null or empty msg shows nothing.
     */
    public static void stopEnhance(String msg) {
        autoEnhancing = false;
        ItemSlot.autoMode = false;
        if (msg != null && msg.length() > 0) {
            GameScreen.showMessage(msg);
        }
    }

    /**
     * Performs at most one step per call. It stops at the target level, at +15, or when the slot
     * is empty. While ItemSlot.state is not 0, it only keeps auto mode on and closes a visible
     * popup. After that it honours enhanceNextTime, then puts in or takes out the stone, each
     * costing one call and 300 ms, before sending the enhance request and waiting 500 ms.
     */
    public static void enhanceTick(long now) {
        if (!autoEnhancing) {
            return;
        }
        if (ItemSlot.targetItem == null) {
            stopEnhance("Da dung Auto (Khong tim thay trang bi).");
            return;
        }
        if (ItemSlot.targetItem.level >= enhanceTarget) {
            stopEnhance("Cuong hoa thanh cong! Da dat cap +" + ItemSlot.targetItem.level + "!");
            return;
        }
        // Matters only when enhanceTarget is above 15, which a saved byte can give.
        if (ItemSlot.targetItem.level >= 15) {
            stopEnhance("Trang bi da dat cap toi da (+15)!");
            return;
        }
        if (ItemSlot.state != 0) {
            ItemSlot.autoMode = true;
            if (GameScreen.popupMenu != null && GameScreen.popupMenu.visible) {
                GameScreen.popupMenu.close();
            }
            return;
        }
        if (now < enhanceNextTime) {
            return;
        }
        // A stone placed by hand while no stone is chosen is adopted, and it is used from level 1.
        if (ItemSlot.stoneSet && ItemSlot.stone != null && enhanceStoneId == 0) {
            enhanceStoneId = ItemSlot.stone.id;
            enhanceStoneMinLevel = 1;
        }
        // Example with stone minimum 7: at +6 a stone in the slot is taken out with action 1, and
        // at +7 one from the inventory is put in with action 0 before the next attempt.
        if (enhanceStoneId != 0 && ItemSlot.targetItem.level >= enhanceStoneMinLevel) {
            EquipItem stone = findEnhanceStone(enhanceStoneId);
            if (stone == null) {
                // Running out stops the run only when the slot does not already hold the chosen
                // stone; a stone still in the slot lets attempts go on.
                if (!ItemSlot.stoneSet || ItemSlot.stone == null || ItemSlot.stone.id != enhanceStoneId) {
                    stopEnhance("Da het " + getEnhanceStoneName(enhanceStoneId) + "!");
                    return;
                }
            }
            // Đặt bùa vào ô nếu chưa có đúng loại
            if (ItemSlot.stoneSet && ItemSlot.stone != null && ItemSlot.stone.id == enhanceStoneId) {
            } else if (stone != null) {
                // Marks the slot as filled locally right after the request, so the next step does
                // not send the stone again.
                ItemSlot.stone = stone;
                NetClient.getInstance().upgradeAction((byte) 0, (short) stone.id, (byte) 7);
                ItemSlot.stoneSet = true;
                enhanceNextTime = now + 300L;
                return;
            }
        } else if (ItemSlot.stoneSet && enhanceStoneId != 0 && ItemSlot.targetItem.level < enhanceStoneMinLevel) {
            if (ItemSlot.stone != null) {
                NetClient.getInstance().upgradeAction((byte) 1, (short) ItemSlot.stone.id, (byte) 7);
            }
            ItemSlot.stoneSet = false;
            ItemSlot.stone = null;
            enhanceNextTime = now + 300L;
            return;
        }
        // Action 2 carries enhanceCurrency as its last byte; auto mode is set again here so
        // ItemSlot keeps treating the run as automatic.
        ItemSlot.autoMode = true;
        enhanceNextTime = now + 500L;
        NetClient.getInstance().upgradeAction((byte) 2, (short) 0, (byte) enhanceCurrency);
    }

    /**
     * Builds the auto enhance menu. The stone minimum row appears only when a stone is chosen, and
     * the remote open row only when the slot is empty. Choices return as ids 31 to 39 to
     * onMenuAction. Pointer state is reset first, and any exception leaves the menu unopened
     * without a message.
     */
    public static void showEnhanceMenu() {
        try {
            GameScreen.pointerPressed = false;
            GameScreen.pointerDown = false;
            GameScreen.pointerDragged = false;
            GameScreen.pointerHandled = true;
            Menu menu = new Menu("AUTO CUONG HOA");
            menu.add(new MenuEntry(autoEnhancing ? ">> DUNG AUTO <<" : ">> BAT DAU AUTO <<", 31, instance));
            menu.add(new MenuEntry("Cap muc tieu: [+" + enhanceTarget + "]", 32, instance));
            menu.add(new MenuEntry("Loai bua: [" + getEnhanceStoneName(enhanceStoneId) + "]", 33, instance));
            if (enhanceStoneId != 0) {
                menu.add(new MenuEntry("Dung bua tu: [+" + enhanceStoneMinLevel + "]", 34, instance));
            }
            menu.add(new MenuEntry("Loai tien: [" + (enhanceCurrency == 0 ? "Vang" : "Ngoc") + "]", 35, instance));
            if (ItemSlot.targetItem == null) {
                menu.add(new MenuEntry("Mo o Cuong Hoa (Tu xa)", 36, instance));
            }
            menu.add(new MenuEntry("Dong", 39, instance));
            GameScreen.popupMenu.open(menu, 2, "AUTO CUONG HOA", false, null);
        } catch (Exception ex) {
        }
    }

    /**
     * Offers levels 7 to 15 with a star on the current target. Each row returns id 37 with the
     * level as param, and the back row returns id 30, which reopens the enhance menu.
     */
    public static void showTargetLevelMenu() {
        try {
            Menu menu = new Menu("CHON CAP MUC TIEU");
            int[] levels = {7, 8, 9, 10, 11, 12, 13, 14, 15};
            for (int i = 0; i < levels.length; i++) {
                int lv = levels[i];
                menu.add(new MenuEntry("+" + lv + (enhanceTarget == lv ? " *" : ""), 37, lv, instance));
            }
            menu.add(new MenuEntry("Quay lai", 30, 0, instance));
            GameScreen.popupMenu.open(menu, 2, "CHON CAP MUC TIEU", false, null);
        } catch (Exception ex) {
        }
    }

    /**
     * Same pattern for the stone minimum level, using id 38; the list skips 2 and 4.
     */
    public static void showStoneMenu() {
        try {
            Menu menu = new Menu("DUNG BUA TU CAP");
            int[] levels = {1, 3, 5, 6, 7, 8, 9, 10, 11, 12};
            for (int i = 0; i < levels.length; i++) {
                int lv = levels[i];
                menu.add(new MenuEntry("+" + lv + (enhanceStoneMinLevel == lv ? " *" : ""), 38, lv, instance));
            }
            menu.add(new MenuEntry("Quay lai", 30, 0, instance));
            GameScreen.popupMenu.open(menu, 2, "DUNG BUA TU CAP", false, null);
        } catch (Exception ex) {
        }
    }

    /**
     * Checks three screen regions in order and acts on the first one the pointer is in: the first
     * opens the utility menu, the second the main menu, and the third toggles auto. Pointer state
     * is reset only when a region matches, so other taps pass through untouched.
     */
    public static void handleQuickKey() {
        try {
            if (GameScreen.isPointerIn(0, 66, 55, 32)) {
                GameScreen.pointerPressed = false;
                GameScreen.pointerDown = false;
                GameScreen.pointerDragged = false;
                GameScreen.pointerHandled = true;
                showUtilityMenu();
                return;
            }
            if (GameScreen.isPointerIn(0, 98, 55, 34)) {
                GameScreen.pointerPressed = false;
                GameScreen.pointerDown = false;
                GameScreen.pointerDragged = false;
                GameScreen.pointerHandled = true;
                showMainMenu();
                return;
            }
            if (!GameScreen.isPointerIn(0, 46, 70, 20)) return;
            GameScreen.pointerPressed = false;
            GameScreen.pointerDown = false;
            GameScreen.pointerDragged = false;
            GameScreen.pointerHandled = true;
            toggleAuto();
        } catch (Exception ex) {
        }
    }

    /**
     * Turning auto off also drops a target with actorType 1; the new state is saved at once.
     */
    public static void toggleAuto() {
        autoMaster = !autoMaster;
        if (autoMaster) {
            GameScreen.showMessage("Auto: BAT");
        } else {
            GameScreen.showMessage("Auto: TAT");
            if (GameState.target != null && GameState.target.actorType == 1) {
                GameState.target = null;
            }
        }
        saveConfig();
    }

    /**
     * Each row shows its toggle's current state and returns its id to onMenuAction, where ids 15
     * and 16 are handled before the switch. TargetSwitch appends its own rows between the speed
     * row and the save row. Pointer state is reset both before and after the menu opens.
     */
    public static void showMainMenu() {
        try {
            GameScreen.pointerPressed = false;
            GameScreen.pointerDown = false;
            GameScreen.pointerDragged = false;
            GameScreen.pointerHandled = true;
            Menu menu = new Menu("MOD HSO - MODDER");
            menu.add(new MenuEntry("Auto Tong Hop: " + (autoMaster ? "[BAT]" : "[TAT]"), 1, instance));
            menu.add(new MenuEntry("Tu Dong Danh: " + (autoAttack ? "[BAT]" : "[TAT]"), 2, instance));
            menu.add(new MenuEntry("Tu Dong Nhat: " + (autoPickup ? "[BAT]" : "[TAT]"), 3, instance));
            menu.add(new MenuEntry("Tu Dong Hoi Sinh: " + (autoRevive ? (reviveMode == 0 ? "[Ve Lang]" : "[Tai Cho]") : "[TAT]"), 4, instance));
            String hpStatus = autoHealHp ? "[" + healHpPercent + "%]" : "[TAT]";
            menu.add(new MenuEntry("Tu Dong Bom Mau: " + hpStatus, 5, instance));
            String mpStatus = autoHealMp ? "[" + healMpPercent + "%]" : "[TAT]";
            menu.add(new MenuEntry("Tu Dong Bom Mana: " + mpStatus, 6, instance));
            String mntStatus = autoMount ? "[" + mountName + "]" : "[TAT]";
            menu.add(new MenuEntry("Tu Dong Len Thu Cuoi: " + mntStatus, 7, instance));
            menu.add(new MenuEntry("T\u1ef1 d\u00f9ng L\u1eeda Thi\u00eang: " + (autoUseFire ? "[B\u1eacT]" : "[T\u1eaeT]"), 17, instance));
            menu.add(new MenuEntry("T\u1ef1 d\u00f9ng B\u00ecnh d\u1ea7u (c\u1ea5p 3): " + (autoUseOil ? "[B\u1eacT]" : "[T\u1eaeT]"), 18, instance));
            String mapStatus = autoSellWhenFull ? "[BAT]" : "[TAT]";
            menu.add(new MenuEntry("Tu Dong Ban Khi Day: " + mapStatus, 8, instance));
            String petStatus = petAutoFeed ? "[BAT]" : "[TAT]";
            menu.add(new MenuEntry("Cho Pet An: " + petStatus, 9, instance));
            menu.add(new MenuEntry("Tu Dong Dang Nhap: " + (autoLogin ? "[BAT]" : "[TAT]"), 13, instance));
            menu.add(new MenuEntry("Toc Do Game: [" + getSpeedLabel() + "]", 10, instance));
            TargetSwitch.appendSwitchMenu(menu);
            menu.add(new MenuEntry("Luu Cai Dat Ngay", 11, instance));
            menu.add(new MenuEntry("T\u1ef1 v\u00e0o khu 2: " + (Zone2AutoEntry.enabled ? "[B\u1eacT]" : "[T\u1eaeT]"), 15, instance));
            menu.add(new MenuEntry("Auto M\u1edf Ly", 16, instance));
            menu.add(new MenuEntry("Auto Cuong Hoa", 30, instance));
            menu.add(new MenuEntry(">> MENU TIEN ICH <<", 14, instance));
            menu.add(new MenuEntry("Dong", 12, instance));
            GameScreen.popupMenu.open(menu, 2, "MOD HSO - MODDER", false, null);
            GameScreen.pointerPressed = false;
            GameScreen.pointerDown = false;
            GameScreen.pointerDragged = false;
            GameScreen.pointerHandled = true;
        } catch (Exception ex) {
        }
    }

    /**
     * Param 0 turns auto HP healing off, and any other param becomes the threshold. The star
     * appears only when healing is on and the threshold matches. The back row returns id 90, which
     * reopens the main menu.
     */
    public static void showHpMenu() {
        try {
            Menu menu = new Menu("CAI DAT BOM MAU");
            menu.add(new MenuEntry(autoHealHp ? "Tat Tu Dong Bom Mau" : "Tat (Hien dang tat)", 21, 0, instance));
            menu.add(new MenuEntry("Bom khi duoi 30% HP" + (autoHealHp && healHpPercent == 30 ? " *" : ""), 21, 30, instance));
            menu.add(new MenuEntry("Bom khi duoi 50% HP" + (autoHealHp && healHpPercent == 50 ? " *" : ""), 21, 50, instance));
            menu.add(new MenuEntry("Bom khi duoi 70% HP (Khuyen dung)" + (autoHealHp && healHpPercent == 70 ? " *" : ""), 21, 70, instance));
            menu.add(new MenuEntry("Bom khi duoi 85% HP" + (autoHealHp && healHpPercent == 85 ? " *" : ""), 21, 85, instance));
            menu.add(new MenuEntry("Quay lai", 90, 0, instance));
            GameScreen.popupMenu.open(menu, 2, "CAI DAT BOM MAU", false, null);
        } catch (Exception ex) {
        }
    }

    /**
     * Same layout as showHpMenu, using id 22 and the MP settings.
     */
    public static void showMpMenu() {
        try {
            Menu menu = new Menu("CAI DAT BOM MANA");
            menu.add(new MenuEntry(autoHealMp ? "Tat Tu Dong Bom Mana" : "Tat (Hien dang tat)", 22, 0, instance));
            menu.add(new MenuEntry("Bom khi duoi 30% MP" + (autoHealMp && healMpPercent == 30 ? " *" : ""), 22, 30, instance));
            menu.add(new MenuEntry("Bom khi duoi 50% MP (Khuyen dung)" + (autoHealMp && healMpPercent == 50 ? " *" : ""), 22, 50, instance));
            menu.add(new MenuEntry("Bom khi duoi 70% MP" + (autoHealMp && healMpPercent == 70 ? " *" : ""), 22, 70, instance));
            menu.add(new MenuEntry("Bom khi duoi 85% MP" + (autoHealMp && healMpPercent == 85 ? " *" : ""), 22, 85, instance));
            menu.add(new MenuEntry("Quay lai", 90, 0, instance));
            GameScreen.popupMenu.open(menu, 2, "CAI DAT BOM MANA", false, null);
        } catch (Exception ex) {
        }
    }

    /**
     * Lists every inventory item that isMountItem accepts, with its inventory position passed as
     * the param; onMenuAction reads that position again when the row is chosen. An item without a
     * name is shown by its id.
     */
    public static void showMountMenu() {
        try {
            Menu menu = new Menu("THU CUOI TRONG RUONG");
            menu.add(new MenuEntry(autoMount ? "Tat Tu Dong Len Thu" : "Tat (Hien dang tat)", 23, 0, instance));
            menu.add(new MenuEntry("Bat ky (Thu trong ruong)" + (autoMount && mountId == 0 ? " *" : ""), 23, 1, instance));
            int mountCount = 0;
            if (InventoryItem.inventory != null) {
                for (int i = 0; i < InventoryItem.inventory.size(); i++) {
                    InventoryItem item = (InventoryItem) InventoryItem.inventory.get(i);
                    if (item == null || !isMountItem(item)) {
                        continue;
                    }
                    int mid = getItemId(item);
                    String mname = (item.name != null && item.name.length() > 0) ? item.name : ("Thu cuoi #" + mid);
                    // Tham số là vị trí trong hành trang, cộng 2 để tránh hai mục đầu
                    menu.add(new MenuEntry(mname + (autoMount && mountId == mid ? " *" : ""),
                            23, i + 2, instance));
                    mountCount++;
                }
            }
            // This placeholder row goes to the main menu, just like the back row.
            if (mountCount == 0) {
                menu.add(new MenuEntry("(Khong tim thay thu cuoi)", 90, 0, instance));
            }
            menu.add(new MenuEntry("Quay lai", 90, 0, instance));
            GameScreen.popupMenu.open(menu, 2, "TU DONG LEN THU CUOI", false, null);
        } catch (Exception ex) {
        }
    }

    /**
     * Params 0 to 4 of id 24 toggle sell-when-full and the four colour filters; param 5 starts a
     * manual sell.
     */
    public static void showSellMenu() {
        try {
            Menu menu = new Menu("CAI DAT BAN DO");
            menu.add(new MenuEntry("Tu Dong Ban Khi Day: " + (autoSellWhenFull ? "[BAT]" : "[TAT]"), 24, 0, instance));
            menu.add(new MenuEntry("Ban Do Trang: " + (sellWhite ? "[BAT]" : "[TAT]"), 24, 1, instance));
            menu.add(new MenuEntry("Ban Do Xanh: " + (sellGreen ? "[BAT]" : "[TAT]"), 24, 2, instance));
            menu.add(new MenuEntry("Ban Do Vang: " + (sellYellow ? "[BAT]" : "[TAT]"), 24, 3, instance));
            menu.add(new MenuEntry("Ban Do Tim: " + (sellPurple ? "[BAT]" : "[TAT]"), 24, 4, instance));
            menu.add(new MenuEntry(">> BAN NGAY DO DA CHON <<", 24, 5, instance));
            menu.add(new MenuEntry("Quay lai", 90, 0, instance));
            GameScreen.popupMenu.open(menu, 2, "CAI DAT BAN DO", false, null);
        } catch (Exception ex) {
        }
    }

    /**
     * Params 0 to 5 of id 25 toggle pet feeding and its food filters; param 6 opens the feed speed
     * menu.
     */
    public static void showPetMenu() {
        try {
            Menu menu = new Menu("CHO PET AN");
            menu.add(new MenuEntry("Tu Dong Cho An: " + (petAutoFeed ? "[BAT]" : "[TAT]"), 25, 0, instance));
            menu.add(new MenuEntry("Cho An Keo: " + (petFeedCandy ? "[BAT]" : "[TAT]"), 25, 1, instance));
            menu.add(new MenuEntry("Cho An Rac Trang: " + (petFeedWhite ? "[BAT]" : "[TAT]"), 25, 2, instance));
            menu.add(new MenuEntry("Cho An Rac Xanh: " + (petFeedGreen ? "[BAT]" : "[TAT]"), 25, 3, instance));
            menu.add(new MenuEntry("Cho An Rac Vang: " + (petFeedYellow ? "[BAT]" : "[TAT]"), 25, 4, instance));
            menu.add(new MenuEntry("Cho An Rac Tim: " + (petFeedPurple ? "[BAT]" : "[TAT]"), 25, 5, instance));
            menu.add(new MenuEntry("Toc Do Cho An: [" + feedIntervalMs + "ms]", 25, 6, instance));
            menu.add(new MenuEntry("Quay lai", 90, 0, instance));
            GameScreen.popupMenu.open(menu, 2, "CHO PET AN", false, null);
        } catch (Exception ex) {
        }
    }

    /**
     * Params 1 to 4 of id 26 set 600, 800, 1000 and 1500 ms; the back row uses id 25 with param
     * 99, which reopens the pet menu without saving.
     */
    public static void showFeedSpeedMenu() {
        try {
            Menu menu = new Menu("TOC DO CHO AN");
            menu.add(new MenuEntry("Nhanh (600ms - Khuyen dung)" + (feedIntervalMs == 600 ? " *" : ""), 26, 1, instance));
            menu.add(new MenuEntry("Vua (800ms)" + (feedIntervalMs == 800 ? " *" : ""), 26, 2, instance));
            menu.add(new MenuEntry("Cham (1000ms)" + (feedIntervalMs == 1000 ? " *" : ""), 26, 3, instance));
            menu.add(new MenuEntry("Rat cham (1500ms)" + (feedIntervalMs == 1500 ? " *" : ""), 26, 4, instance));
            menu.add(new MenuEntry("Quay lai", 25, 99, instance));
            GameScreen.popupMenu.open(menu, 2, "TOC DO CHO AN", false, null);
        } catch (Exception ex) {
        }
    }

    /**
     * Params are speeds in tenths and go straight to setGameSpeedAndSave.
     */
    public static void showSpeedMenu() {
        try {
            Menu menu = new Menu("TOC DO GAME");
            menu.add(new MenuEntry("Chuan (x1.0)" + (gameSpeedFactor == 10 ? " *" : ""), 27, 10, instance));
            menu.add(new MenuEntry("Nhanh (x1.5)" + (gameSpeedFactor == 15 ? " *" : ""), 27, 15, instance));
            menu.add(new MenuEntry("Sieu toc (x2.0)" + (gameSpeedFactor == 20 ? " *" : ""), 27, 20, instance));
            menu.add(new MenuEntry("Cuc toc (x2.5)" + (gameSpeedFactor == 25 ? " *" : ""), 27, 25, instance));
            menu.add(new MenuEntry("Sieu toc 3x (x3.0)" + (gameSpeedFactor == 30 ? " *" : ""), 27, 30, instance));
            menu.add(new MenuEntry("Than toc 4x (x4.0)" + (gameSpeedFactor == 40 ? " *" : ""), 27, 40, instance));
            menu.add(new MenuEntry("Toi da 5x (x5.0)" + (gameSpeedFactor == 50 ? " *" : ""), 27, 50, instance));
            menu.add(new MenuEntry("Quay lai", 90, 0, instance));
            GameScreen.popupMenu.open(menu, 2, "TOC DO GAME", false, null);
        } catch (Exception ex) {
        }
    }

    /**
     * Ids 201 to 213 open an NPC tab remotely or a submenu; this menu catches Throwable, not only
     * Exception.
     */
    public static void showUtilityMenu() {
        try {
            GameScreen.pointerPressed = false;
            GameScreen.pointerDown = false;
            GameScreen.pointerDragged = false;
            GameScreen.pointerHandled = true;
            Menu menu = new Menu("MENU TIEN ICH");
            menu.add(new MenuEntry("Cua hang (Lisa)", 201, instance));
            menu.add(new MenuEntry("Trang bi", 202, instance));
            menu.add(new MenuEntry("Phap su (Shop NL)", 203, instance));
            menu.add(new MenuEntry("Cuong hoa", 204, instance));
            menu.add(new MenuEntry("Chuyen hoa", 205, instance));
            menu.add(new MenuEntry("Kham ngoc", 206, instance));
            menu.add(new MenuEntry("Hop ngoc", 207, instance));
            menu.add(new MenuEntry("Duc lo", 208, instance));
            menu.add(new MenuEntry("Ruong do", 209, instance));
            menu.add(new MenuEntry("Kho bang", 210, instance));
            menu.add(new MenuEntry("Chuong thu", 211, instance));
            menu.add(new MenuEntry("Me day", 212, instance));
            menu.add(new MenuEntry("Tat ca NPC", 213, instance));
            menu.add(new MenuEntry("Dong", 12, instance));
            GameScreen.popupMenu.open(menu, 2, "MENU TIEN ICH", false, null);
            GameScreen.pointerPressed = false;
            GameScreen.pointerDown = false;
            GameScreen.pointerDragged = false;
            GameScreen.pointerHandled = true;
        } catch (Throwable t) {
        }
    }

    /**
     * Id 220 with param 0 uses the player's job as the shop tab, while 221 and 222 pass the param
     * unchanged as the tab byte; the back row returns id 200 to the utility menu.
     */
    public static void showEquipShopMenu() {
        try {
            GameScreen.pointerPressed = false;
            GameScreen.pointerDown = false;
            GameScreen.pointerDragged = false;
            GameScreen.pointerHandled = true;
            Menu menu = new Menu("CUA HANG TRANG BI");
            menu.add(new MenuEntry("Do theo phai", 220, 0, instance));
            menu.add(new MenuEntry("Ao Quan Chien Binh", 221, 0, instance));
            menu.add(new MenuEntry("Ao Quan Sat Thu", 221, 1, instance));
            menu.add(new MenuEntry("Ao Quan Phap Su", 221, 2, instance));
            menu.add(new MenuEntry("Ao Quan Xa Thu", 221, 3, instance));
            menu.add(new MenuEntry("Vu Khi Chien Binh", 222, 0, instance));
            menu.add(new MenuEntry("Vu Khi Sat Thu", 222, 1, instance));
            menu.add(new MenuEntry("Vu Khi Phap Su", 222, 2, instance));
            menu.add(new MenuEntry("Vu Khi Xa Thu", 222, 3, instance));
            menu.add(new MenuEntry("Che tao Tinh Tu", 220, 3, instance));
            menu.add(new MenuEntry("Nang cap Tinh Tu", 220, 4, instance));
            menu.add(new MenuEntry("NPC Doubar", 220, 5, instance));
            menu.add(new MenuEntry("NPC Hammer", 220, 6, instance));
            menu.add(new MenuEntry("Quay lai", 200, instance));
            GameScreen.popupMenu.open(menu, 2, "CUA HANG TRANG BI", false, null);
            GameScreen.pointerPressed = false;
            GameScreen.pointerDown = false;
            GameScreen.pointerDragged = false;
            GameScreen.pointerHandled = true;
        } catch (Throwable t) {
        }
    }

    /**
     * Refuses with a message when the player has no guild or an empty one, before it touches the
     * pointer state.
     */
    public static void showGuildWarehouseMenu() {
        try {
            if (GameState.player == null || GameState.player.guild == null || GameState.player.guild.empty) {
                GameScreen.showMessage("Ban chua gia nhap bang hoi!");
                return;
            }
            GameScreen.pointerPressed = false;
            GameScreen.pointerDown = false;
            GameScreen.pointerDragged = false;
            GameScreen.pointerHandled = true;
            Menu menu = new Menu("KHO BANG HOI");
            menu.add(new MenuEntry("Mo kho bang", 240, 0, instance));
            menu.add(new MenuEntry("Menu Zoro", 240, 3, instance));
            menu.add(new MenuEntry("Quay lai", 200, instance));
            GameScreen.popupMenu.open(menu, 2, "KHO BANG HOI", false, null);
            GameScreen.pointerPressed = false;
            GameScreen.pointerDown = false;
            GameScreen.pointerDragged = false;
            GameScreen.pointerHandled = true;
        } catch (Throwable t) {
        }
    }

    /**
     * Id 250 with params 0 to 2 opens a pet NPC tab, and param 3 talks to that NPC instead.
     */
    public static void showPetShopMenu() {
        try {
            GameScreen.pointerPressed = false;
            GameScreen.pointerDown = false;
            GameScreen.pointerDragged = false;
            GameScreen.pointerHandled = true;
            Menu menu = new Menu("CHUONG THU & PET");
            menu.add(new MenuEntry("Chuong thu", 250, 0, instance));
            menu.add(new MenuEntry("Shop thuc an", 250, 1, instance));
            menu.add(new MenuEntry("Shop trung", 250, 2, instance));
            menu.add(new MenuEntry("Menu Pet", 250, 3, instance));
            menu.add(new MenuEntry("Quay lai", 200, instance));
            GameScreen.popupMenu.open(menu, 2, "CHUONG THU & PET", false, null);
            GameScreen.pointerPressed = false;
            GameScreen.pointerDown = false;
            GameScreen.pointerDragged = false;
            GameScreen.pointerHandled = true;
        } catch (Throwable t) {
        }
    }

    /**
     * Id 230 with param 99 talks to the NPC; any other param is sent as the tab byte.
     */
    public static void showTrainingMenu() {
        try {
            GameScreen.pointerPressed = false;
            GameScreen.pointerDown = false;
            GameScreen.pointerDragged = false;
            GameScreen.pointerHandled = true;
            Menu menu = new Menu("ME DAY - PHAP SU");
            menu.add(new MenuEntry("Nang cap", 230, 8, instance));
            menu.add(new MenuEntry("Hop nguyen lieu", 230, 3, instance));
            menu.add(new MenuEntry("Me day Chien Binh", 230, 4, instance));
            menu.add(new MenuEntry("Me day Sat Thu", 230, 6, instance));
            menu.add(new MenuEntry("Me day Phap Su", 230, 5, instance));
            menu.add(new MenuEntry("Me day Xa Thu", 230, 7, instance));
            menu.add(new MenuEntry("Doi dong sat thuong", 230, 9, instance));
            menu.add(new MenuEntry("Doi % sat thuong", 230, 10, instance));
            menu.add(new MenuEntry("Menu Phap Su", 230, 99, instance));
            menu.add(new MenuEntry("Quay lai", 200, instance));
            GameScreen.popupMenu.open(menu, 2, "ME DAY - PHAP SU", false, null);
            GameScreen.pointerPressed = false;
            GameScreen.pointerDown = false;
            GameScreen.pointerDragged = false;
            GameScreen.pointerHandled = true;
        } catch (Throwable t) {
        }
    }

    /**
     * The negative params are NPC ids passed to talkToNpc through id 252; id 251 with param 1
     * opens the list of NPCs on the map.
     */
    public static void showNpcListMenu() {
        try {
            GameScreen.pointerPressed = false;
            GameScreen.pointerDown = false;
            GameScreen.pointerDragged = false;
            GameScreen.pointerHandled = true;
            Menu menu = new Menu("TAT CA NPC");
            menu.add(new MenuEntry("NPC tren ban do", 251, 1, instance));
            menu.add(new MenuEntry("Phap Su", 252, -36, instance));
            menu.add(new MenuEntry("Lisa", 252, -3, instance));
            menu.add(new MenuEntry("Hammer", 252, -5, instance));
            menu.add(new MenuEntry("Doubar", 252, -4, instance));
            menu.add(new MenuEntry("Titus / Aman", 252, -7, instance));
            menu.add(new MenuEntry("Zoro Bang", 252, -2, instance));
            menu.add(new MenuEntry("Zulu Toc", 252, -8, instance));
            menu.add(new MenuEntry("Mr Paul Thu", 252, -52, instance));
            menu.add(new MenuEntry("Miss Anna", 252, -44, instance));
            menu.add(new MenuEntry("Quan ly Pet", 252, -42, instance));
            menu.add(new MenuEntry("Cuop Bien", 252, -34, instance));
            menu.add(new MenuEntry("Loi Dai", 252, -81, instance));
            menu.add(new MenuEntry("Bang Xep Hang", 252, -32, instance));
            menu.add(new MenuEntry("Quay lai", 200, instance));
            GameScreen.popupMenu.open(menu, 2, "TAT CA NPC", false, null);
            GameScreen.pointerPressed = false;
            GameScreen.pointerDown = false;
            GameScreen.pointerDragged = false;
            GameScreen.pointerHandled = true;
        } catch (Throwable t) {
        }
    }

    /**
     * Lists the distinct units with actorType 2 in GameState.units, keyed by id. The second Menu
     * serves only as a list of ids already seen, so duplicates are skipped. Labels fall back to
     * "NPC " plus the id and are cut to 14 characters. Both the empty placeholder and the back row
     * return id 213, the full NPC list.
     */
    public static void showNpcOnMapMenu() {
        try {
            GameScreen.pointerPressed = false;
            GameScreen.pointerDown = false;
            GameScreen.pointerDragged = false;
            GameScreen.pointerHandled = true;
            Menu menu = new Menu("NPC TREN BAN DO");
            Menu seen = new Menu();
            if (GameState.units != null) {
                int count = GameState.units.size();
                for (int i = 0; i < count; i++) {
                    Monster mob = (Monster) GameState.units.get(i);
                    if (mob == null || mob.actorType != 2) {
                        continue;
                    }
                    int npcId = mob.id;
                    boolean dup = false;
                    for (int j = 0; j < seen.size(); j++) {
                        Integer prev = (Integer) seen.get(j);
                        if (prev != null && prev.intValue() == npcId) {
                            dup = true;
                            break;
                        }
                    }
                    if (dup) {
                        continue;
                    }
                    seen.add(new Integer(npcId));
                    String label = (mob.name != null && mob.name.length() > 0) ? mob.name : ("NPC " + npcId);
                    if (label.length() > 14) {
                        label = label.substring(0, 14);
                    }
                    menu.add(new MenuEntry(label, 252, npcId, instance));
                }
            }
            if (menu.size() == 0) {
                menu.add(new MenuEntry("(Khong co NPC nao)", 213, instance));
            }
            menu.add(new MenuEntry("Quay lai", 213, instance));
            GameScreen.popupMenu.open(menu, 2, "NPC TREN BAN DO", false, null);
            GameScreen.pointerPressed = false;
            GameScreen.pointerDown = false;
            GameScreen.pointerDragged = false;
            GameScreen.pointerHandled = true;
        } catch (Throwable t) {
        }
    }

    /**
     * Runs the reconnect state machine once per call. It loads settings if needed, notes scene
     * changes, and cancels reconnect when the pointer is pressed on the login or character
     * screens. In game it sets pendingLogin while connected, and arms autoReconnect on a detected
     * disconnect after a completed login. Outside the game, a dialog with disconnect phrases can
     * arm it too, while the first phrase set cancels it. While armed on the login scene it logs in
     * at most every 5 s.
     */
    public static void autoReconnectTick() {
        try {
            if (!configLoaded) {
                loadConfig();
            }
            if (!autoLogin) {
                autoReconnect = false;
                return;
            }
            long now = GameClock.now();
            if (GameScreen.currentScene != lastScreen) {
                // Moving from character select to the login scene stops reconnect and sets
                // wasDisconnected, which blocks re-arming until the player is next in game and
                // connected.
                if (lastScreen != null && lastScreen instanceof CharSelectScene && GameScreen.currentScene == GameScreen.loginScene) {
                    autoReconnect = false;
                    wasDisconnected = true;
                }
                lastScreen = GameScreen.currentScene;
            }
            // Người chơi đang thao tác thì không tự đăng nhập
            if (GameScreen.currentScene != null && GameScreen.currentScene == GameScreen.loginScene && (GameScreen.pointerDown || GameScreen.pointerPressed)) {
                autoReconnect = false;
            }
            if (GameScreen.currentScene != null && GameScreen.currentScene instanceof CharSelectScene && (GameScreen.pointerDown || GameScreen.pointerPressed)) {
                autoReconnect = false;
            }
            // Comparing the current scene with GameState.instance() is the in-game test used here.
            if (GameState.player != null && GameScreen.currentScene == GameState.instance()) {
                NetSession sess = NetSession.getInstance();
                if (sess != null && sess.isConnected()) {
                    pendingLogin = true;
                    autoReconnect = false;
                    wasDisconnected = false;
                    return;
                }
                boolean disc = ClientFlags.disconnected;
                // A dialog counts as a disconnect signal only when the client flag is not already
                // set, using the same phrase rules as isDisconnectMessage.
                if (!disc && GameScreen.messageDialog != null && isDisconnectMessage(GameScreen.messageDialog)) {
                    disc = true;
                }
                // Arms at most once per session: wasDisconnected must be clear, and the
                // fall-through below sets it for any other tick without a connection.
                if (disc && pendingLogin && !wasDisconnected) {
                    autoReconnect = true;
                    ClientFlags.disconnected = false;
                    if (GameScreen.messageDialog != null) {
                        GameScreen.messageDialog = null;
                    }
                    if (GameScreen.loginScene != null && GameScreen.currentScene != GameScreen.loginScene) {
                        GameScreen.loginScene.show();
                    }
                    return;
                }
                autoReconnect = false;
                wasDisconnected = true;
                return;
            }
            // Uses the same two phrase sets in the same order as isDisconnectMessage; here the
            // first matching line decides, through return or break.
            if (GameScreen.messageDialog != null) {
                ChatMessage msg = GameScreen.messageDialog;
                if (msg.lines != null) {
                    for (int i = 0; i < msg.lines.length; i++) {
                        if (msg.lines[i] == null) {
                            continue;
                        }
                        String line = msg.lines[i].toLowerCase();
                        if (line.indexOf("noi khac") >= 0 || line.indexOf("n\u01a1i kh\u00e1c") >= 0 || line.indexOf("trung lap") >= 0 || line.indexOf("tr\u00f9ng l\u1eb7p") >= 0 || line.indexOf("dang nhap tu") >= 0) {
                            autoReconnect = false;
                            return;
                        }
                        if (line.indexOf("mat ket noi") >= 0 || line.indexOf("m\u1ea5t k\u1ebft n\u1ed1i") >= 0 || line.indexOf("disconnect") >= 0 || line.indexOf("het han") >= 0 || line.indexOf("h\u1ebft h\u1ea1n") >= 0 || line.indexOf("phien") >= 0 || line.indexOf("phi\u00ean") >= 0) {
                            if (!wasDisconnected && pendingLogin) {
                                autoReconnect = true;
                                GameScreen.messageDialog = null;
                                if (GameScreen.loginScene != null && GameScreen.currentScene != GameScreen.loginScene) {
                                    GameScreen.loginScene.show();
                                }
                            }
                            break;
                        }
                    }
                }
            }
            // Credentials come first from the "user_pass" record as two UTF strings, then from the
            // pair saved in LoginInfo when the record gives no user. Login is attempted only with
            // a non-empty user and password, and any open session is closed before logging in
            // again.
            if (GameScreen.currentScene != null && GameScreen.currentScene == GameScreen.loginScene && autoReconnect && now - lastReconnectTime > 5000L) {
                lastReconnectTime = now;
                String user = null;
                String pass = null;
                byte[] stored = TemMidlet.loadRecord("user_pass");
                if (stored != null && stored.length > 0) {
                    try {
                        ByteArrayInputStream bis = new ByteArrayInputStream(stored);
                        DataInputStream dis = new DataInputStream(bis);
                        user = dis.readUTF();
                        pass = dis.readUTF();
                    } catch (Throwable t) {
                    }
                }
                // Falls back only when the user is missing, and then takes the saved password
                // along with it.
                if ((user == null || user.length() == 0) && LoginInfo.savedUser != null && LoginInfo.savedUser.length() > 0) {
                    user = LoginInfo.savedUser;
                    pass = LoginInfo.savedPassword;
                }
                if (user != null && user.length() > 0 && pass != null && pass.length() > 0) {
                    try {
                        if (LoginInfo.userField != null) {
                            LoginInfo.userField.setText(user);
                        }
                        if (LoginInfo.passwordField != null) {
                            LoginInfo.passwordField.setText(pass);
                        }
                    } catch (Throwable t) {
                    }
                    GameScreen.showMessage("Auto Reconnect: " + user);
                    NetSession sess = NetSession.getInstance();
                    if (sess != null) {
                        sess.close();
                    }
                    GameScreen.prepareLogin();
                    NetClient.getInstance().login(user, pass, Flags.loginMode, "SECRET_KEY_PLACEHOLDER", "SECRET_KEY_PLACEHOLDER", "SECRET_KEY_PLACEHOLDER", -1, (byte) -1);
                    // Sets both character select flags right after the login request, so the next
                    // scene can pick and enter a character.
                    CharSelectScene.autoSelect = true;
                    CharSelectScene.autoEnter = true;
                }
            }
            // While a character list is shown and reconnect is armed, the flags are set again at
            // most every 1.5 s.
            if (GameScreen.currentScene != null && GameScreen.currentScene instanceof CharSelectScene && autoReconnect && CharSelectScene.characters != null && CharSelectScene.characters.size() > 0) {
                if (now - lastCharSelectTime <= 1500L) {
                    return;
                }
                lastCharSelectTime = now;
                GameScreen.showMessage("Auto chon nhan vat...");
                CharSelectScene.autoSelect = true;
                CharSelectScene.autoEnter = true;
            }
        } catch (Throwable t) {
        }
    }

    /**
     * Scans lines in order. Within a line, the first phrase set is tested before the disconnect
     * phrases, so a line containing both returns false. The first line with either kind decides,
     * and no match returns false.
     */
    public static boolean isDisconnectMessage(ChatMessage msg) {
        if (msg == null || msg.lines == null) {
            return false;
        }
        for (int i = 0; i < msg.lines.length; i++) {
            if (msg.lines[i] == null) {
                continue;
            }
            String line = msg.lines[i].toLowerCase();
            if (line.indexOf("noi khac") >= 0 || line.indexOf("n\u01a1i kh\u00e1c") >= 0 || line.indexOf("trung lap") >= 0 || line.indexOf("tr\u00f9ng l\u1eb7p") >= 0 || line.indexOf("dang nhap tu") >= 0) {
                return false;
            }
            if (line.indexOf("mat ket noi") >= 0 || line.indexOf("m\u1ea5t k\u1ebft n\u1ed1i") >= 0 || line.indexOf("disconnect") >= 0 || line.indexOf("het han") >= 0 || line.indexOf("h\u1ebft h\u1ea1n") >= 0 || line.indexOf("phien") >= 0 || line.indexOf("phi\u00ean") >= 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the first record of "mod_cfg" in the byte layout saveConfig writes. Records shorter
     * than 26 bytes are ignored; bytes 26 to 29, the enhance settings, load only from 30 bytes up,
     * and bytes 30 and 31, the fire and oil toggles, default to off when absent. configLoaded is
     * set first, so the method runs at most once even if reading fails.
     */
    public static synchronized void loadConfig() {
        if (configLoaded) {
            return;
        }
        configLoaded = true;
        RecordStore rs = null;
        RecordEnumeration re = null;
        try {
            rs = RecordStore.openRecordStore("mod_cfg", true);
            re = rs.enumerateRecords(null, null, false);
            if (re.hasNextElement()) {
                byte[] data = re.nextRecord();
                if (data != null && data.length >= 26) {
                    autoMaster = (data[0] == 1);
                    autoAttack = (data[1] == 1);
                    autoRevive = (data[2] == 1);
                    reviveMode = data[3];
                    autoPickup = (data[4] == 1);
                    autoHealHp = (data[5] == 1);
                    healHpPercent = data[6] & 255;
                    autoHealMp = (data[7] == 1);
                    healMpPercent = data[8] & 255;
                    autoMount = (data[9] == 1);
                    // Two bytes with the high byte first: 1 and 60 give 256 + 60 = 316.
                    mountId = ((data[10] & 255) << 8) | (data[11] & 255);
                    mountName = (mountId > 0) ? ("Thu #" + mountId) : "Bat ky";
                    autoSellWhenFull = (data[12] == 1);
                    sellWhite = (data[13] == 1);
                    sellGreen = (data[14] == 1);
                    sellYellow = (data[15] == 1);
                    sellPurple = (data[16] == 1);
                    petAutoFeed = (data[17] == 1);
                    petFeedCandy = (data[18] == 1);
                    petFeedWhite = (data[19] == 1);
                    petFeedGreen = (data[20] == 1);
                    petFeedYellow = (data[21] == 1);
                    petFeedPurple = (data[22] == 1);
                    // Speeds from 10 to 50 apply as saved; 0, 1 and anything above 50 become 50; 2
                    // to 9 leave the current speed.
                    int savedSpeed = data[23] & 255;
                    if (savedSpeed >= 10 && savedSpeed <= 50) {
                        setGameSpeed(savedSpeed);
                    } else if (savedSpeed == 1 || savedSpeed == 0 || savedSpeed > 50) {
                        setGameSpeed(50);
                    }
                    // Codes 1 to 4 match the feed interval codes in saveConfig; any other value
                    // keeps feedIntervalMs as it is.
                    int savedFeed = data[24] & 255;
                    if (savedFeed == 1) {
                        feedIntervalMs = 600;
                    } else if (savedFeed == 2) {
                        feedIntervalMs = 800;
                    } else if (savedFeed == 3) {
                        feedIntervalMs = 1000;
                    } else if (savedFeed == 4) {
                        feedIntervalMs = 1500;
                    }
                    autoLogin = (data[25] == 1);
                    if (data.length >= 30) {
                        enhanceTarget = data[26] & 255;
                        enhanceStoneId = data[27] & 255;
                        enhanceStoneMinLevel = data[28] & 255;
                        // A stored 0 is raised to 1, so the stone minimum stays at level 1 or
                        // above.
                        if (enhanceStoneMinLevel <= 0) {
                            enhanceStoneMinLevel = 1;
                        }
                        enhanceCurrency = data[29] & 255;
                    }
                    autoUseFire = data.length > 30 && data[30] == 1;
                    autoUseOil   = data.length > 31 && data[31] == 1;
                }
            }
            re.destroy();
        } catch (Throwable t) {
            if (re != null) re.destroy();
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (Throwable ignored) {
                }
            }
            return;
        }
        if (rs != null) {
            try {
                rs.closeRecordStore();
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Deletes the whole store and writes one fresh 32-byte record, so the first record loadConfig
     * reads is the latest successful save. The method is synchronized, like loadConfig, so a save
     * and a load do not run at the same time.
     */
    public static synchronized void saveConfig() {
        RecordStore rs = null;
        try {
            try {
                RecordStore.deleteRecordStore("mod_cfg");
            } catch (Throwable ignored) {
            }
            rs = RecordStore.openRecordStore("mod_cfg", true);
            // The byte order must match loadConfig: percentages and speed are single bytes,
            // mountId takes two bytes with the high byte first, and bytes 30 and 31 hold the fire
            // and oil toggles.
            byte[] data = new byte[] {
                    (byte) (autoMaster ? 1 : 0),
                    (byte) (autoAttack ? 1 : 0),
                    (byte) (autoRevive ? 1 : 0),
                    reviveMode,
                    (byte) (autoPickup ? 1 : 0),
                    (byte) (autoHealHp ? 1 : 0),
                    (byte) healHpPercent,
                    (byte) (autoHealMp ? 1 : 0),
                    (byte) healMpPercent,
                    (byte) (autoMount ? 1 : 0),
                    (byte) ((mountId >> 8) & 255),
                    (byte) (mountId & 255),
                    (byte) (autoSellWhenFull ? 1 : 0),
                    (byte) (sellWhite ? 1 : 0),
                    (byte) (sellGreen ? 1 : 0),
                    (byte) (sellYellow ? 1 : 0),
                    (byte) (sellPurple ? 1 : 0),
                    (byte) (petAutoFeed ? 1 : 0),
                    (byte) (petFeedCandy ? 1 : 0),
                    (byte) (petFeedWhite ? 1 : 0),
                    (byte) (petFeedGreen ? 1 : 0),
                    (byte) (petFeedYellow ? 1 : 0),
                    (byte) (petFeedPurple ? 1 : 0),
                    (byte) gameSpeedFactor,
                    0,
                    0,
                    0,
                    0,
                    0,
                    0,
                    (byte) (autoUseFire ? 1 : 0),
                    (byte) (autoUseOil   ? 1 : 0)
            };
            // Các byte 24..29 được điền dưới đây
            int savedFeed = 1;
            // Feed interval codes: 600 gives 1, 800 gives 2, 1000 gives 3, 1500 gives 4, and any
            // other value gives 1, so the default 650 reloads as 600.
            if (feedIntervalMs == 600) {
                savedFeed = 1;
            } else if (feedIntervalMs == 800) {
                savedFeed = 2;
            } else if (feedIntervalMs == 1000) {
                savedFeed = 3;
            } else if (feedIntervalMs == 1500) {
                savedFeed = 4;
            }
            data[24] = (byte) savedFeed;
            data[25] = (byte) (autoLogin ? 1 : 0);
            // The enhance values are single bytes, read back with & 255, so values up to 255
            // round-trip.
            data[26] = (byte) enhanceTarget;
            data[27] = (byte) enhanceStoneId;
            data[28] = (byte) enhanceStoneMinLevel;
            data[29] = (byte) enhanceCurrency;
            rs.addRecord(data, 0, data.length);
        } catch (Throwable t) {
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (Throwable ignored) {
                }
            }
            return;
        }
        if (rs != null) {
            try {
                rs.closeRecordStore();
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Runs one pass of the automation per call, in a fixed order. AutoCupPlayer and Zone2AutoEntry
     * update first, and nothing else runs while zone entry is under way. Settings load lazily. A
     * dead player goes only through revive handling; a live one gets potions, then target
     * clearing, pickup, mounting, fire items, selling, pet feeding and auto attack, each gated by
     * its toggles. Any Exception ends the pass without a message.
     */
    public static void autoTick() {
        try {
            AutoCupPlayer.checkState();
            Zone2AutoEntry.update();
            if (Zone2AutoEntry.isEnabledAndEntering()) {
                return;
            }
            if (!configLoaded) {
                loadConfig();
            }
            if (GameState.player == null) {
                return;
            }
            long now = GameClock.now();
            // Trạng thái 4: nhân vật đã chết
            if (GameState.player.state == 4) {
                // Revival first looks for a dialog whose lines contain one of the listed phrases;
                // if found, it fires menu action (2, 1) on the command handler, activates both
                // dialog commands and closes dialogs. Without such a dialog it waits until the
                // player has been dead for more than 1500 ms, then sends a revive request at most
                // every 3 s. Example: dying at t = 0 gives requests just after 1500 ms and 4500
                // ms, and so on.
                if (autoMaster && autoRevive) {
                    boolean canRebirth = false;
                    ChatMessage msg = GameScreen.messageDialog;
                    if (msg != null) {
                        if (msg.lines != null) {
                            for (int i = 0; i < msg.lines.length; i++) {
                                if (msg.lines[i] == null) {
                                    continue;
                                }
                                String txt = msg.lines[i].toLowerCase();
                                if (txt.indexOf("hoi sinh") >= 0 || txt.indexOf("h\u1ed3i sinh") >= 0 || txt.indexOf("vang") >= 0 || txt.indexOf("v\u00e0ng") >= 0) {
                                    canRebirth = true;
                                    break;
                                }
                            }
                        }
                    }
                    if (canRebirth) {
                        if (GameScreen.commandHandler != null) {
                            GameScreen.commandHandler.onMenuAction(2, 1);
                        }
                        if (msg != null) {
                            if (msg.leftCommand != null) {
                                msg.leftCommand.activate();
                            }
                            if (msg.rightCommand != null) {
                                msg.rightCommand.activate();
                            }
                        }
                        GameScreen.closeDialogs();
                        idleSince = now;
                        lastReviveTime = now;
                    } else {
                        if (idleSince == 0L) {
                            idleSince = now;
                        }
                        if (now - idleSince > 1500L && now - lastReviveTime > 3000L) {
                            lastReviveTime = now;
                            NetClient.getInstance().revive(reviveMode);
                            GameScreen.showMessage(reviveMode == 0 ? "Auto: Ve lang" : "Auto: Hoi sinh tai cho");
                        }
                    }
                }
                return;
            }
            // Cleared on every live tick, so the next death starts a fresh 1500 ms wait.
            idleSince = 0L;
            if (GameState.player.state != 4) {
                // The class's own threshold applies only with autoMaster and autoHealHp; otherwise
                // HealSettings supplies it, and 0 disables healing. The percent is an integer: hp
                // 349 of 500 gives 69, which is below a threshold of 70, so a potion is used. A
                // potion needs more than 2 s since the last one and cooldown slot 0 at zero; after
                // use, that slot is set to a 2000 ms cooldown starting now.
                int effHpPct = autoMaster && autoHealHp ? healHpPercent : 0;
                if (effHpPct == 0) {
                    effHpPct = HealSettings.hpPercent();
                }
                if (effHpPct > 0 && GameState.player.maxHp > 0) {
                    if (GameState.player.hp * 100 / GameState.player.maxHp < effHpPct) {
                        boolean canDrink = now - lastHpPotionTime > 2000L;
                        if (GameData.potionCooldowns != null && GameData.potionCooldowns.length > 0 && GameData.potionCooldowns[0] != null && GameData.potionCooldowns[0].remaining > 0) {
                            canDrink = false;
                        }
                        if (canDrink) {
                            InventoryItem hpBot = findHpPotion();
                            if (hpBot != null) {
                                lastHpPotionTime = now;
                                int hpProductId = getItemId(hpBot);
                                NetClient.getInstance().useItem((short) hpProductId);
                                if (GameData.potionCooldowns != null && GameData.potionCooldowns.length > 0 && GameData.potionCooldowns[0] != null) {
                                    GameData.potionCooldowns[0].remaining = 2000;
                                    GameData.potionCooldowns[0].duration = 2000;
                                    GameData.potionCooldowns[0].startTime = GameClock.now();
                                }
                            }
                        }
                    }
                }
                // MP follows the same steps, using cooldown slot 1 and its own 2 s timer.
                int effMpPct = autoMaster && autoHealMp ? healMpPercent : 0;
                if (effMpPct == 0) {
                    effMpPct = HealSettings.mpPercent();
                }
                if (effMpPct > 0 && GameState.player.maxMp > 0) {
                    if (GameState.player.mp * 100 / GameState.player.maxMp < effMpPct) {
                        boolean canDrinkMp = now - lastMpPotionTime > 2000L;
                        if (GameData.potionCooldowns != null && GameData.potionCooldowns.length > 1 && GameData.potionCooldowns[1] != null && GameData.potionCooldowns[1].remaining > 0) {
                            canDrinkMp = false;
                        }
                        if (canDrinkMp) {
                            InventoryItem mpBot = findMpPotion();
                            if (mpBot != null) {
                                lastMpPotionTime = now;
                                int mpProductId = getItemId(mpBot);
                                NetClient.getInstance().useItem((short) mpProductId);
                                if (GameData.potionCooldowns != null && GameData.potionCooldowns.length > 1 && GameData.potionCooldowns[1] != null) {
                                    GameData.potionCooldowns[1].remaining = 2000;
                                    GameData.potionCooldowns[1].duration = 2000;
                                    GameData.potionCooldowns[1].startTime = GameClock.now();
                                }
                            }
                        }
                    }
                }
            }
            // Bỏ chọn mục tiêu là vật phẩm rơi
            if (autoMaster && (autoAttack || autoPickup) && GameState.target != null && (GameState.target.actorType == 3 || GameState.target.actorType == 4 || GameState.target.actorType == 5 || GameState.target.actorType == 7)) {
                // Actor types 3, 4, 5 and 7 are the same ones the pickup step below collects.
                GameState.target = null;
            }
            if (autoMaster && autoPickup && GameState.player.state != 4) {
                // At most one pick request per tick and per 150 ms: the first unmarked pickable
                // unit within 250 is requested and marked, so it is not requested again.
                if (GameState.units != null && now - lastPickupTime > 150L) {
                    int count = GameState.units.size();
                    for (int i = 0; i < count; i++) {
                        Monster mon = (Monster) GameState.units.get(i);
                        if (mon != null && !mon.marked && (mon.actorType == 3 || mon.actorType == 4 || mon.actorType == 5 || mon.actorType == 7)) {
                            if (Monster.distance(GameState.player.x, GameState.player.y, mon.x, mon.y) < 250) {
                                NetClient.getInstance().pickItem((short) mon.id, mon.actorType);
                                mon.marked = true;
                                lastPickupTime = now;
                                break;
                            }
                        }
                    }
                }
            }
            if (autoMaster && autoMount && GameState.player.state != 4) {
                // Mount attempts are spaced 2 s apart inside tickAutoUseMount.
                tickAutoUseMount(now);
            }
            if ((autoUseFire || autoUseOil) && GameState.player.state != 4) {
                useFireItems(now);
            }
            // A pending manual sell runs even with autoMaster off.
            if ((autoMaster && autoSellWhenFull || autoSellPending) && GameState.player.state != 4) {
                autoSellTick(now);
            }
            // Pet feeding depends only on petAutoFeed, not on autoMaster.
            if (petAutoFeed && GameState.player.state != 4) {
                petFeedTick(now);
            }
            if (autoMaster && autoAttack && GameState.player.state != 4) {
                // Keys 1 to 4 or an active pointer count as input: the step pauses, moveMode 1
                // drops back to 0, and for 200 ms after the last input nothing further runs in
                // this pass.
                boolean busy = GameScreen.isKeyDown(1) || GameScreen.isKeyDown(2) || GameScreen.isKeyDown(3) || GameScreen.isKeyDown(4) || GameScreen.pointerActive;
                if (busy) {
                    lastBusyTime = now;
                    if (GameData.moveMode == 1) {
                        GameData.moveMode = 0;
                    }
                } else {
                    if (now - lastBusyTime < 200L) {
                        return;
                    }
                    if (GameState.target != null && (GameState.target.actorType == 3 || GameState.target.actorType == 4 || GameState.target.actorType == 5 || GameState.target.actorType == 7)) {
                        GameState.target = null;
                    }
                    // Keeps the target only while it is a live, unmarked, targetable unit with
                    // actorType 1; otherwise it picks the nearest such unit within cast range.
                    if (GameState.target == null || GameState.target.actorType != 1 || GameState.target.state == 4 || GameState.target.marked || GameState.target.isUntargetable()) {
                        GameState.target = findNearestMonster(SkillHotkeys.calcCastRange());
                    }
                    if (GameState.target != null && GameState.target.actorType == 1 && GameState.target.state != 4 && !GameState.target.marked && !GameState.target.isUntargetable()) {
                        int distY = Monster.distance(GameState.player.x, GameState.player.y, GameState.target.x, GameState.target.y);
                        // In range with moveMode 1, it does not attack; it sets the move target to
                        // the player's own position with a timer of 60. Out of range, the target
                        // is dropped and a new one is chosen on the next pass.
                        if (distY <= SkillHotkeys.calcCastRange()) {
                            if (GameData.moveMode != 1) {
                                GameState.player.attack();
                            } else {
                                GameData.moveTargetX = GameState.player.x;
                                GameData.moveTargetY = GameState.player.y;
                                GameData.moveTimer = 60;
                            }
                        } else {
                            if (GameData.moveMode == 1) {
                                GameData.moveMode = 0;
                            }
                            GameState.target = null;
                        }
                    } else {
                        if (GameData.moveMode == 1) {
                            GameData.moveMode = 0;
                        }
                        GameState.target = null;
                    }
                    // Runs on every pass that is not paused by input, whether or not a target
                    // exists.
                    SkillHotkeys.autoCastStep();
                }
            } else if (GameState.player != null && GameData.moveMode == 1) {
                GameData.moveMode = 0;
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Dispatches every menu id built in this class. Toggles save at once and reopen the menu they
     * came from. Ids 15 and 16 are handled before the switch, which matches on the low 8 bits of
     * menuId.
     */
    public void onMenuAction(int menuId, int param) {
        try {
            if (menuId == 15) {
                Zone2AutoEntry.toggle();
                return;
            }
            if (menuId == 16) {
                AutoCupPlayer.showMenu();
                return;
            }
            switch (menuId & 255) {
                case 1:
                    toggleAuto();
                    showMainMenu();
                    break;
                case 2:
                    autoAttack = !autoAttack;
                    GameScreen.showMessage("Tu Dong Danh: " + (autoAttack ? "BAT" : "TAT"));
                    saveConfig();
                    showMainMenu();
                    break;
                case 3:
                    autoPickup = !autoPickup;
                    GameScreen.showMessage("Tu Dong Nhat: " + (autoPickup ? "BAT" : "TAT"));
                    saveConfig();
                    showMainMenu();
                    break;
                case 4:
                    // Cycles through off, mode 0, mode 1 and back to off.
                    if (!autoRevive) {
                        autoRevive = true;
                        reviveMode = 0;
                        GameScreen.showMessage("Hoi Sinh: Ve Lang");
                    } else if (reviveMode == 0) {
                        reviveMode = 1;
                        GameScreen.showMessage("Hoi Sinh: Tai Cho");
                    } else {
                        autoRevive = false;
                        GameScreen.showMessage("Hoi Sinh: TAT");
                    }
                    saveConfig();
                    showMainMenu();
                    break;
                case 5:
                    showHpMenu();
                    break;
                case 6:
                    showMpMenu();
                    break;
                case 7:
                    showMountMenu();
                    break;
                case 17: // Bat/Tat tu dung Lua Thieng
                    autoUseFire = !autoUseFire;
                    // Resetting the scan time lets useFireItems act on the next tick instead of
                    // waiting out 5 s.
                    lastFireScanTime = 0L;
                    saveConfig();
                    showMainMenu();
                    break;
                case 18: // Bat/Tat tu dung Binh dau
                    autoUseOil = !autoUseOil;
                    lastFireScanTime = 0L;
                    saveConfig();
                    showMainMenu();
                    break;
                case 8:
                    showSellMenu();
                    break;
                case 9:
                    showPetMenu();
                    break;
                case 10:
                    showSpeedMenu();
                    break;
                case 11:
                    saveConfig();
                    GameScreen.showMessage("Da luu cai dat vao bo nho!");
                    showMainMenu();
                    break;
                case 13:
                    autoLogin = !autoLogin;
                    // Turning auto login on also arms autoReconnect directly.
                    if (autoLogin) {
                        autoReconnect = true;
                    }
                    GameScreen.showMessage("Tu Dong Dang Nhap: " + (autoLogin ? "BAT" : "TAT"));
                    saveConfig();
                    showMainMenu();
                    break;
                case 14:
                    showUtilityMenu();
                    break;
                case 21:
                    if (param <= 0) {
                        autoHealHp = false;
                        GameScreen.showMessage("Tu Dong Bom Mau: TAT");
                    } else {
                        autoHealHp = true;
                        healHpPercent = param;
                        GameScreen.showMessage("Bom mau khi duoi: " + healHpPercent + "% HP");
                    }
                    saveConfig();
                    showHpMenu();
                    break;
                case 22:
                    if (param <= 0) {
                        autoHealMp = false;
                        GameScreen.showMessage("Tu Dong Bom Mana: TAT");
                    } else {
                        autoHealMp = true;
                        healMpPercent = param;
                        GameScreen.showMessage("Bom mana khi duoi: " + healMpPercent + "% MP");
                    }
                    saveConfig();
                    showMpMenu();
                    break;
                case 23:
                    // Param 0 turns mounting off, param 1 picks any mount, and higher params are
                    // inventory positions plus 2.
                    if (param == 0) {
                        autoMount = false;
                        GameScreen.showMessage("Tu Dong Len Thu: TAT");
                    } else if (param == 1) {
                        autoMount = true;
                        mountId = 0;
                        mountName = "Bat ky";
                        GameScreen.showMessage("Tu Dong Len Thu: Bat ky");
                        autoUseMountItem();
                    } else {
                        // Reads the inventory position again, so the item there must still pass
                        // isMountItem; otherwise no field changes, although the settings are saved
                        // anyway.
                        int midx = param - 2;
                        if (InventoryItem.inventory != null && midx >= 0 && midx < InventoryItem.inventory.size()) {
                            InventoryItem item = (InventoryItem) InventoryItem.inventory.get(midx);
                            if (item != null && isMountItem(item)) {
                                int mid = getItemId(item);
                                autoMount = true;
                                mountId = mid;
                                mountName = (item.name != null && item.name.length() > 0) ? item.name : ("Thu #" + mid);
                                GameScreen.showMessage("Chon thu cuoi: " + mountName);
                                autoUseMountItem();
                            }
                        }
                    }
                    saveConfig();
                    showMountMenu();
                    break;
                case 24:
                    if (param == 0) {
                        autoSellWhenFull = !autoSellWhenFull;
                        GameScreen.showMessage("Tu Dong Ban Khi Day: " + (autoSellWhenFull ? "BAT" : "TAT"));
                    } else if (param == 1) {
                        sellWhite = !sellWhite;
                        GameScreen.showMessage("Ban do Trang: " + (sellWhite ? "BAT" : "TAT"));
                    } else if (param == 2) {
                        sellGreen = !sellGreen;
                        GameScreen.showMessage("Ban do Xanh: " + (sellGreen ? "BAT" : "TAT"));
                    } else if (param == 3) {
                        sellYellow = !sellYellow;
                        GameScreen.showMessage("Ban do Vang: " + (sellYellow ? "BAT" : "TAT"));
                    } else if (param == 4) {
                        sellPurple = !sellPurple;
                        GameScreen.showMessage("Ban do Tim: " + (sellPurple ? "BAT" : "TAT"));
                    } else if (param == 5) {
                        startAutoSell();
                    }
                    saveConfig();
                    showSellMenu();
                    break;
                case 25:
                    if (param == 0) {
                        petAutoFeed = !petAutoFeed;
                        GameScreen.showMessage("Cho Pet An: " + (petAutoFeed ? "BAT" : "TAT"));
                    } else if (param == 1) {
                        petFeedCandy = !petFeedCandy;
                        GameScreen.showMessage("Cho an Keo: " + (petFeedCandy ? "BAT" : "TAT"));
                    } else if (param == 2) {
                        petFeedWhite = !petFeedWhite;
                        GameScreen.showMessage("Cho an do Trang: " + (petFeedWhite ? "BAT" : "TAT"));
                    } else if (param == 3) {
                        petFeedGreen = !petFeedGreen;
                        GameScreen.showMessage("Cho an do Xanh: " + (petFeedGreen ? "BAT" : "TAT"));
                    } else if (param == 4) {
                        petFeedYellow = !petFeedYellow;
                        GameScreen.showMessage("Cho an do Vang: " + (petFeedYellow ? "BAT" : "TAT"));
                    } else if (param == 5) {
                        petFeedPurple = !petFeedPurple;
                        GameScreen.showMessage("Cho an do Tim: " + (petFeedPurple ? "BAT" : "TAT"));
                    } else if (param == 6) {
                        showFeedSpeedMenu();
                        // Submenu navigation breaks out before saving.
                        break;
                    } else if (param == 99) {
                        showPetMenu();
                        break;
                    }
                    saveConfig();
                    showPetMenu();
                    break;
                case 26:
                    if (param == 1) {
                        feedIntervalMs = 600;
                    } else if (param == 2) {
                        feedIntervalMs = 800;
                    } else if (param == 3) {
                        feedIntervalMs = 1000;
                    } else if (param == 4) {
                        feedIntervalMs = 1500;
                    }
                    GameScreen.showMessage("Toc do cho an: " + feedIntervalMs + "ms");
                    saveConfig();
                    showPetMenu();
                    break;
                case 27:
                    setGameSpeedAndSave(param);
                    showSpeedMenu();
                    break;
                case 30:
                    showEnhanceMenu();
                    break;
                case 31:
                    // A running auto enhance is stopped. Otherwise the popup closes only when
                    // startEnhance has accepted; a refusal reopens the menu after its message.
                    if (autoEnhancing) {
                        stopEnhance("Da dung Auto Cuong Hoa.");
                        showEnhanceMenu();
                        return;
                    }
                    startEnhance();
                    if (autoEnhancing) {
                        GameScreen.popupMenu.close();
                        return;
                    } else {
                        showEnhanceMenu();
                        return;
                    }
                case 32:
                    showTargetLevelMenu();
                    break;
                case 33:
                    // Cycles the stone through 0, 4, 12, 13 and 14, then back to 0.
                    enhanceStoneId = enhanceStoneId == 0 ? 4 : (enhanceStoneId == 4 ? 12 : (enhanceStoneId == 12 ? 13 : (enhanceStoneId == 13 ? 14 : 0)));
                    saveConfig();
                    showEnhanceMenu();
                    break;
                case 34:
                    showStoneMenu();
                    break;
                case 35:
                    enhanceCurrency = enhanceCurrency == 0 ? 1 : 0;
                    saveConfig();
                    showEnhanceMenu();
                    break;
                case 36:
                    // Opens the enhance tab of NPC -36 remotely, with the same call as utility id
                    // 204.
                    NpcState.currentNpc = -36;
                    NetClient.getInstance().openNpcMenu((short) -36, (byte) 0, (byte) 0);
                    GameScreen.showMessage("Dang mo Cuong Hoa Trang Bi...");
                    break;
                case 37:
                    enhanceTarget = param;
                    saveConfig();
                    showEnhanceMenu();
                    break;
                case 38:
                    enhanceStoneMinLevel = param;
                    saveConfig();
                    showEnhanceMenu();
                    break;
                case 39:
                    GameScreen.popupMenu.close();
                    break;
                case 90:
                    showMainMenu();
                    break;
                case 99:
                    showMainMenu();
                    break;
                case 200:
                    showUtilityMenu();
                    break;
                case 201:
                    NpcState.currentNpc = -3;
                    NetClient.getInstance().openNpcMenu((short) -3, (byte) 0, (byte) 0);
                    GameScreen.showMessage("Dang mo Cua Hang (Lisa)...");
                    break;
                case 202:
                    showEquipShopMenu();
                    break;
                case 203:
                    NpcState.currentNpc = -36;
                    NetClient.getInstance().openNpcMenu((short) -36, (byte) 0, (byte) 1);
                    GameScreen.showMessage("Dang mo Shop Nguyen Lieu...");
                    break;
                case 204:
                    NpcState.currentNpc = -36;
                    NetClient.getInstance().openNpcMenu((short) -36, (byte) 0, (byte) 0);
                    GameScreen.showMessage("Dang mo Cuong Hoa Trang Bi...");
                    break;
                case 205:
                    NpcState.currentNpc = -36;
                    NetClient.getInstance().openNpcMenu((short) -36, (byte) 0, (byte) 2);
                    GameScreen.showMessage("Dang mo Chuyen Hoa Trang Bi...");
                    break;
                case 206:
                    NpcState.currentNpc = -36;
                    NetClient.getInstance().openNpcMenu((short) -36, (byte) 0, (byte) 12);
                    GameScreen.showMessage("Dang mo Kham Ngoc...");
                    break;
                case 207:
                    NpcState.currentNpc = -36;
                    NetClient.getInstance().openNpcMenu((short) -36, (byte) 0, (byte) 11);
                    GameScreen.showMessage("Dang mo Hop Ngoc...");
                    break;
                case 208:
                    NpcState.currentNpc = -36;
                    NetClient.getInstance().openNpcMenu((short) -36, (byte) 0, (byte) 13);
                    GameScreen.showMessage("Dang mo Duc Lo Trang Bi...");
                    break;
                case 209:
                    NpcState.currentNpc = -7;
                    NetClient.getInstance().openNpcMenu((short) -7, (byte) 0, (byte) 0);
                    GameScreen.showMessage("Dang mo Ruong Do...");
                    break;
                case 210:
                    showGuildWarehouseMenu();
                    break;
                case 211:
                    showPetShopMenu();
                    break;
                case 212:
                    showTrainingMenu();
                    break;
                case 213:
                    showNpcListMenu();
                    break;
                case 220:
                    if (param == 0) {
                        // Uses the player's job as the tab byte, or 0 when there is no player.
                        int job = GameState.player != null ? GameState.player.job : 0;
                        NpcState.currentNpc = -4;
                        NetClient.getInstance().openNpcMenu((short) -4, (byte) 0, (byte) job);
                        GameScreen.showMessage("Dang mo Shop Ao Quan...");
                    } else if (param == 3) {
                        NpcState.currentNpc = -5;
                        NetClient.getInstance().openNpcMenu((short) -5, (byte) 0, (byte) 4);
                        GameScreen.showMessage("Dang mo Che Tao Tinh Tu...");
                    } else if (param == 4) {
                        NpcState.currentNpc = -5;
                        NetClient.getInstance().openNpcMenu((short) -5, (byte) 0, (byte) 5);
                        GameScreen.showMessage("Dang mo Nang Cap Tinh Tu...");
                    } else if (param == 5) {
                        NpcState.currentNpc = -4;
                        NetClient.getInstance().talkToNpc((byte) -4);
                    } else if (param == 6) {
                        NpcState.currentNpc = -5;
                        NetClient.getInstance().talkToNpc((byte) -5);
                    }
                    break;
                case 221:
                    NpcState.currentNpc = -4;
                    NetClient.getInstance().openNpcMenu((short) -4, (byte) 0, (byte) param);
                    GameScreen.showMessage("Dang mo Shop Ao Quan...");
                    break;
                case 222:
                    NpcState.currentNpc = -5;
                    NetClient.getInstance().openNpcMenu((short) -5, (byte) 0, (byte) param);
                    GameScreen.showMessage("Dang mo Shop Vu Khi...");
                    break;
                case 230:
                    NpcState.currentNpc = -36;
                    // Param 99 talks to the NPC; any other param opens that tab.
                    if (param == 99) {
                        NetClient.getInstance().talkToNpc((byte) -36);
                    } else {
                        NetClient.getInstance().openNpcMenu((short) -36, (byte) 0, (byte) param);
                        GameScreen.showMessage("Dang xu ly Me Day...");
                    }
                    break;
                case 240:
                    NpcState.currentNpc = -2;
                    // Param 0 opens guild storage, and param 3 talks to NPC -2.
                    if (param == 0) {
                        NetClient.getInstance().openGuildStorage((byte) 0);
                        GameScreen.showMessage("Dang mo Kho Bang...");
                    } else if (param == 3) {
                        NetClient.getInstance().talkToNpc((byte) -2);
                    }
                    break;
                case 250:
                    NpcState.currentNpc = -42;
                    if (param == 3) {
                        NetClient.getInstance().talkToNpc((byte) -42);
                    } else {
                        NetClient.getInstance().openNpcMenu((short) -42, (byte) 0, (byte) param);
                        if (param == 0) {
                            GameScreen.showMessage("Dang mo Chuong Thu...");
                        } else if (param == 1) {
                            GameScreen.showMessage("Dang mo Shop Thuc An...");
                        } else if (param == 2) {
                            GameScreen.showMessage("Dang mo Shop Trung...");
                        }
                    }
                    break;
                case 251:
                    if (param == 1) {
                        showNpcOnMapMenu();
                    }
                    break;
                case 252:
                    // param is the NPC id, stored as the current NPC and passed to talkToNpc as a
                    // byte.
                    NpcState.currentNpc = param;
                    NetClient.getInstance().talkToNpc((byte) param);
                    GameScreen.showMessage("Giao tiep NPC ID: " + param);
                    break;
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Draws only on the in-game scene with a player present. It draws a 32 by 26 "Menu Mod" button
     * at (6, 100), with one colour pair when auto is on and another when it is off, a fixed "Tiện
     * Ích" button at (6, 70), and optionally the auto status text at (6, 52). Each button gets a 1
     * px border by first filling a rectangle 2 px larger.
     */
    public static void paintToggleButton(Painter g) {
        try {
            if (GameScreen.currentScene != GameState.instance()) return;
            if (GameState.player == null) return;
            int bx = 6;
            int by = 100;
            int bw = 32;
            int bh = 26;
            g.setColor(0x111111);
            g.fillRect(bx - 1, by - 1, bw + 2, bh + 2);
            if (autoMaster) g.setColor(0x184818);
            else g.setColor(0x2D1D0C);
            g.fillRect(bx, by, bw, bh);
            if (autoMaster) g.setColor(0x32CD32);
            else g.setColor(0xB58840);
            g.drawRect(bx, by, bw, bh);
            drawText(g, "Menu", bx + bw / 2, by + 2, 2);
            drawText(g, "Mod", bx + bw / 2, by + 13, 2);

            int bx2 = 6;
            int by2 = 70;
            int bw2 = 32;
            int bh2 = 26;
            g.setColor(0x111111);
            g.fillRect(bx2 - 1, by2 - 1, bw2 + 2, bh2 + 2);
            g.setColor(0x3B2808);
            g.fillRect(bx2, by2, bw2, bh2);
            g.setColor(0xDAA520);
            g.drawRect(bx2, by2, bw2, bh2);
            drawText(g, "Ti\u1ec7n", bx2 + bw2 / 2, by2 + 2, 2);
            drawText(g, "\u00cdch", bx2 + bw2 / 2, by2 + 13, 2);

            if (showAutoStatus) {
                drawText(g, autoMaster ? "Auto: B\u1eacT" : "Auto: T\u1eaeT", 6, 52, 0);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Type 0 reads into a temporary list and merges it into the inventory for that inventory type,
     * then refreshes equipment slots for type 4 or material counts for type 7. Type 2 for
     * inventory types 4 or 7 is skipped, and any other packet is read straight into the inventory.
     * Failures are printed, not rethrown.
     */
    public static void handleInventoryPacket(PacketReader pr, PacketStream ps) {
        try {
            if (ps == null || ps.input() == null) {
                return;
            }
            // Đọc trước hai byte đầu rồi trả lại vị trí cho bộ đọc gói
            ps.input().mark(32);
            // mark(32) allows the two peeked bytes to be rewound with reset below.
            byte type = ps.input().readByte();
            byte invType = ps.input().readByte();
            ps.input().reset();
            if (type == 0) {
                Menu temp = new Menu("tempInv");
                pr.readItems(ps, temp, (byte) 0);
                mergeInventory(InventoryItem.inventory, temp, invType);
                if (invType == 4) {
                    EquipItem.refreshSlots((byte) 1, false);
                    EquipItem.refreshSlots((byte) 0, false);
                } else if (invType == 7 && ItemSlot.materialSlots != null && ItemSlot.materialCounts != null) {
                    // Each material slot's count becomes the quantity of the matching inventory
                    // item, or 0 when the slot is empty or the item is gone.
                    for (int es = 0; es < ItemSlot.materialSlots.length; es++) {
                        EquipItem eq = InventoryItem.lookup(ItemSlot.materialSlots[es]);
                        int qtyUsed = 0;
                        if (eq != null) {
                            InventoryItem usable = InventoryItem.find(eq.type, (short) eq.id);
                            if (usable != null) {
                                qtyUsed = usable.quantity;
                            }
                        }
                        ItemSlot.materialCounts[es] = qtyUsed;
                    }
                }
            } else {
                if (type == 2 && (invType == 4 || invType == 7)) {
                    return;
                }
                pr.readItems(ps, InventoryItem.inventory, (byte) 0);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Items match on id; for inventory type 3, the templateId must match as well.
     */
    private static boolean isSameItem(InventoryItem first, InventoryItem second, int invType) {
        if (first == null || second == null) {
            return false;
        }
        if (first.id != second.id) {
            return false;
        }
        if (invType == 3 && first.templateId != second.templateId) {
            return false;
        }
        return true;
    }

    /**
     * Updates oldInv in place from a fresh list for one inventory type, and leaves items of other
     * types alone. Each old item of that type takes the first unmatched new item that isSameItem
     * accepts and is replaced by it in the same position; old items with no match are removed, and
     * new items left over are inserted by rank. An empty oldInv just receives every new item in
     * order, unsorted. Example: old ids 5 and 7 with new ids 7 and 9 remove 5, replace 7 in place,
     * and insert 9 by rank.
     */
    public static void mergeInventory(Menu oldInv, Menu newInv, int invType) {
        if (oldInv == null || newInv == null) {
            return;
        }
        if (oldInv.size() == 0) {
            for (int i = 0; i < newInv.size(); i++) {
                oldInv.add(newInv.get(i));
            }
            return;
        }
        int newSize = newInv.size();
        boolean[] matched = new boolean[newSize];
        for (int i = 0; i < oldInv.size(); i++) {
            InventoryItem oldItem = (InventoryItem) oldInv.get(i);
            if (oldItem == null || oldItem.type != invType) {
                continue;
            }
            int bestMatch = -1;
            for (int j = 0; j < newSize; j++) {
                if (!matched[j]) {
                    InventoryItem newItem = (InventoryItem) newInv.get(j);
                    if (newItem != null && isSameItem(oldItem, newItem, invType)) {
                        bestMatch = j;
                        break;
                    }
                }
            }
            if (bestMatch != -1) {
                matched[bestMatch] = true;
                oldInv.set(newInv.get(bestMatch), i);
            } else {
                oldInv.remove(i);
                // Steps back so that the entry shifted into position i is not skipped.
                i--;
            }
        }
        // Unmatched new items go through insertSorted, so they land after existing items of the
        // same rank.
        for (int j = 0; j < newSize; j++) {
            if (!matched[j]) {
                insertSorted(oldInv, (InventoryItem) newInv.get(j));
            }
        }
    }

    /**
     * Stable insertion sort by getItemRank, done in place; items of equal rank keep their order.
     * It returns the same Menu, and lists of 0 or 1 entries are returned untouched.
     */
    public static Menu sortInventory(Menu menu) {
        if (menu == null || menu.size() <= 1) return menu;
        int n = menu.size();
        for (int i = 1; i < n; i++) {
            InventoryItem key = (InventoryItem) menu.get(i);
            int keyRank = getItemRank(key);
            int j = i - 1;
            while (j >= 0) {
                InventoryItem cur = (InventoryItem) menu.get(j);
                if (getItemRank(cur) <= keyRank) break;
                menu.set(cur, j + 1);
                j--;
            }
            menu.set(key, j + 1);
        }
        return menu;
    }

    /**
     * Type 4 sorts first, then 7, 5 and 3, then every other type; null sorts last with 99.
     */
    public static int getItemRank(InventoryItem item) {
        if (item == null) return 99;
        if (item.type == 4) return 0;
        if (item.type == 7) return 1;
        if (item.type == 5) return 2;
        if (item.type == 3) return 3;
        return 4;
    }

    /**
     * Inserts before the first item of a higher rank, so a new item goes after every item of its
     * own rank: ranks 0, 0, 1, 3 with a new item of rank 1 give position 3.
     */
    public static void insertSorted(Menu menu, InventoryItem newItem) {
        if (menu == null || newItem == null) return;
        int newRank = getItemRank(newItem);
        int insertPos = menu.size();
        for (int i = 0; i < menu.size(); i++) {
            InventoryItem cur = (InventoryItem) menu.get(i);
            if (getItemRank(cur) > newRank) {
                insertPos = i;
                break;
            }
        }
        if (insertPos < menu.size()) {
            menu.insert(newItem, insertPos);
        } else {
            menu.add(newItem);
        }
    }
}
