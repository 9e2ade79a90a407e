/*
 * Runs client-side automations for the player and exposes their settings through in-game menus.
 * Each frame, autoTick works through the features in a fixed order: revive, potions, pickup,
 * mount, fire items, selling, pet feeding, then attack. Separately, checkReconnect follows screen
 * changes and disconnect messages so it can log back in and pick a character. All settings live in
 * static fields shared by every method; loadConfig reads them once from a single 32-byte record,
 * and saveConfig rewrites that record whole after most menu changes. Menu entries carry type/value
 * codes that come back to onMenuAction on the shared instance, while onInventoryPacket merges
 * incoming item lists by category and rank.
 */
package app.auto;

import app.com.silverknight.TemMidlet;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Enumeration;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * onMenuAction is the only instance method and every field is static, so all state is global to
 * the class rather than held per object.
 */
public class AutoMod extends MenuBase {
    /**
     * Passed as the callback target to every MenuItem built in this class, so each tapped entry
     * arrives at onMenuAction on this one object.
     */
    public static AutoMod instance = new AutoMod();
    /**
     * Menu type code for the fire toggle. It is matched after onMenuAction masks the type to its
     * low byte, so it must not equal any other code used in that switch.
     */
    private static final int AUTO_FIRE_KEY = 17;
    /**
     * Menu type code for the oil toggle, matched the same way as the fire code and bound by the
     * same rule against colliding with other codes.
     */
    private static final int AUTO_OIL_KEY = 18;
    public static String[][] serverList = new String[][]{
        {"GameServer", "sv.gameserver.example"}
    };
    
    // === Auto state ===
    public static boolean autoMaster = false;
    /**
     * Auto attack only runs while autoMaster is also on, as do pickup, revive, mount and
     * sell-when-full. Potions differ: with their own toggle off they fall back to the default
     * thresholds instead of stopping.
     */
    public static boolean autoAttack = false;
    public static int searchRadius = 300;
    /**
     * Time of the last held direction key or touch. Auto attack stays paused until 200 ms have
     * passed since this time, so the player can steer without the automation pulling back at once.
     */
    private static long lastManualInputTime = 0;
    
    /**
     * This byte is sent unchanged to sendRevive. The menu cycles it between 0 and 1, and autoTick
     * shows one toast for 0 and another for any other value.
     */
    public static boolean autoRevive = false;
    public static byte reviveMode = 0; 
    /**
     * Zero means no death is being timed. autoTick stamps it on the first tick in state 4 and
     * resets it to 0 on any tick outside that state.
     */
    private static long reviveTimer = 0;
    /**
     * Time of the last revive packet or revive-dialog answer; further revive packets wait 3000 ms
     * after it.
     */
    private static long lastReviveAction = 0;
    
    public static boolean autoPickup = true;
    /**
     * Pickup sends at most one interact request per 150 ms.
     */
    private static long lastPickupTime = 0;
    
    public static boolean autoHealHp = false;
    /**
     * Percent of maximum HP. Healing fires when the integer percentage drops strictly below it,
     * and it is stored as a single byte.
     */
    public static int hpThreshold = 70;
    public static boolean autoHealMp = false;
    /**
     * Percent of maximum MP, compared the same way as hpThreshold.
     */
    public static int mpThreshold = 50;
    /**
     * HP and MP potions each keep their own 2000 ms spacing. That spacing is checked together with
     * their on-screen cooldown slot, so a potion drunk by hand also holds the automation back.
     */
    private static long lastHpPotionTime = 0;
    private static long lastMpPotionTime = 0;
    
    public static boolean autoMount = false;
    private static boolean autoUseFire = false;
    private static boolean autoUseOil = false;
    /**
     * Shared by useBestMount and useFireItems, so any two automatic item uses, whether mount, fire
     * or oil, are at least 650 ms apart.
     */
    private static long lastAutoUseTime = 0;
    /**
     * useFireItems scans at most every 5000 ms. The fire and oil toggles reset this to 0 so that
     * the next tick scans at once.
     */
    private static long lastFireScanTime = 0;
    /**
     * Zero means any mount; otherwise it holds the id chosen in the mount menu. It is saved as two
     * bytes, so only 0..65535 round-trips through the config.
     */
    public static int mountId = 0;
    /**
     * Display text only. The name is not stored, so loadConfig rebuilds this from the id.
     */
    public static String mountName = "Bat ky";
    /**
     * tickMount calls useBestMount at most every 2000 ms.
     */
    private static long lastScanTime = 0;
    
    public static boolean autoSellWhenFull = false;
    public static boolean sellWhite = true;
    public static boolean sellGreen = true;
    public static boolean sellYellow = false;
    public static boolean sellPurple = false;
    /**
     * Stays true while autoSellTick works through sellable items. It remains true after a pass if
     * the bag still holds 24 or more entries.
     */
    public static boolean sellingInProgress = false;
    /**
     * Set by the manual sell entry. While set, autoSellTick runs even with autoMaster or
     * autoSellWhenFull off, and it is cleared once a pass finds nothing left to sell.
     */
    public static boolean sellNowPending = false;

    /**
     * Sales are paced at one packet per 650 ms.
     */
    private static long lastSellTime = 0;
    
    public static boolean petFeed = false;
    public static boolean feedCandy = true;
    public static boolean feedWhiteTrash = true;
    public static boolean feedGreenTrash = true;
    public static boolean feedYellowTrash = false;
    public static boolean feedPurpleTrash = false;
    /**
     * Delay between feed attempts. Menu choices and loaded configs only ever set 600, 800, 1000 or
     * 1500, so the initial 650 lasts until one of those is applied.
     */
    public static int petFeedDelayMs = 650;
    private static long lastPetFeedTime = 0;
    
    /**
     * Speed in tenths: 10 is x1.0 and 50 is x5.0. setGameSpeed is the only place in this class
     * that changes it, and it updates gameTickMs in the same step.
     */
    public static int gameSpeed = 10; 
    /**
     * Frame interval, derived as 200 / gameSpeed, so the default speed 10 gives the default 20 ms.
     */
    public static long gameTickMs = 20;
    
    public static boolean autoLogin = true;
    /**
     * Set when a disconnect is detected or when auto login is turned back on. While it is set,
     * checkReconnect submits saved credentials on the login screen and requests a character on the
     * select screen.
     */
    public static boolean loginPending = false;
    /**
     * Blocks re-login triggers. It is set on every game-screen tick that does not trigger, and on
     * moving from character select back to login. Only a waiting ReconnectHelper seen on the game
     * screen clears it.
     */
    public static boolean disconnectedFlag = false;
    /**
     * Becomes true the first time a waiting ReconnectHelper is seen in game, and re-login fires
     * only while it is true. No method in this class sets it back to false.
     */
    public static boolean reconnectArmed = false;
    /**
     * Screen seen on the previous checkReconnect call, so that each transition is handled exactly
     * once.
     */
    private static Object lastScreen = null;
    /**
     * Login submissions are at least 5000 ms apart, which also covers retries when credentials are
     * missing.
     */
    private static long lastReconnectTime = 0;
    /**
     * Character selection requests are at least 1500 ms apart.
     */
    private static long lastCharSelectTime = 0;
    
    /**
     * When true, drawMenuButton also draws the Auto on/off status text above the buttons.
     */
    public static boolean showStatus = true;
    /**
     * Guards loadConfig so the record store is read at most once per run, whether autoTick or
     * checkReconnect reaches it first.
     */
    private static boolean configLoaded = false;
    
    // === Auto Enchant ===
    private static long enchantNextTime = 0;
    /**
     * While this is on, EnchantSlot.busy is held set. enchantNextTime, declared just above, holds
     * the earliest time autoEnchantTick may send its next action.
     */
    public static boolean autoEnchantOn = false;
    /**
     * Target level. The run stops once the placed item's subCategory reaches this value, and it
     * always stops at 15 even if the target is set higher.
     */
    public static int enchantTarget = 11;
    /**
     * Scroll id to place, or 0 for none. The menu cycles through 0, 4, 12, 13 and 14, but
     * startAutoEnchant and autoEnchantTick can also adopt the id of whatever scroll is already in
     * the slot.
     */
    public static int enchantScrollType = 0;
    /**
     * Item level from which the configured scroll is placed. Below this level any placed scroll is
     * removed before enhancing.
     */
    public static int enchantFromLevel = 1;

    /**
     * Sent as the last byte of each enhance request; the menu toggles it between 0 and 1.
     */
    public static int enchantCurrency = 0;

    /**
     * Read by isMountItem, which accepts an item when either its id or its category equals one of
     * these values.
     */
    private static final int[] mountItemIds = new int[] {62, 63, 64, 65, 66, 70, 71, 72, 73, 74, 124, 125, 146, 159, 160, 161, 163, 222, 223, 246, 247, 248, 250, 251, 268, 269, 270, 296, 271, 272, 275, 276, 279, 280, 283, 316, 281, 282, 317, 294, 295, 315, 299, 300, 313, 301, 302, 314, 323, 324, 325};
    
    static {
        // Runs once at class load and overwrites the client's default connection tables with the
        // single configured server. Any failure is swallowed, so loading this class never fails
        // because of it.
        try {
            ChatScreen.defaultServerIndex = 0;
            ChatScreen.defaultPort = 2389;
            ChatScreen.defaultPortAlt = 80;
            // Every row of both tables gets the same name and host, whatever it held before.
            for (int i = 0; i < TimeUtil.defaultServers.length; i++) {
                TimeUtil.defaultServers[i][0] = "GameServer";
                TimeUtil.defaultServers[i][1] = "sv.gameserver.example";
            }
            for (int i = 0; i < TimeUtil.serverList.length; i++) {
                TimeUtil.serverList[i][0] = "GameServer";
                TimeUtil.serverList[i][1] = "sv.gameserver.example";
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Returns -1 for a missing item, so callers can compare ids without their own null check.
     */
    public static int idOf(Item item) {
        return item == null ? -1 : item.id;
    }
    public static AutoMod getInstance() { return instance; }
    
    // === Config Persistence ===
    public static synchronized void loadConfig() {
        // The flag is set before reading, so a missing or unreadable record is not retried and the
        // field defaults stay in effect.
        if (configLoaded) return;
        configLoaded = true;
        RecordStore rs = null;
        RecordEnumeration re = null;
        try {
            // Opening with create set to true gives an empty store on first run instead of an
            // exception.
            rs = RecordStore.openRecordStore("mod_cfg", true);
            re = rs.enumerateRecords(null, null, false);
            // Only the first record is read. saveConfig deletes the store before adding its one
            // record, so normally just one exists.
            if (re.hasNextElement()) {
                byte[] data = re.nextRecord();
                // Records shorter than 26 bytes are ignored entirely. Each flag byte counts as
                // true only when it is exactly 1, so any other value reads as false.
                if (data != null && data.length >= 26) {
                    autoMaster = data[0] == 1;
                    autoAttack = data[1] == 1;
                    autoRevive = data[2] == 1;
                    reviveMode = data[3];
                    autoPickup = data[4] == 1;
                    autoHealHp = data[5] == 1;
                    // Masked to read the byte as 0..255, undoing the signed truncation in
                    // saveConfig. For example, a stored 85 reads back as 85, and 200 would also
                    // survive.
                    hpThreshold = data[6] & 0xFF;
                    autoHealMp = data[7] == 1;
                    mpThreshold = data[8] & 0xFF;
                    autoMount = data[9] == 1;
                    // Two bytes, high byte first: 0x01 then 0x2C decode to 256 + 44 = 300.
                    mountId = ((data[10] & 0xFF) << 8) | (data[11] & 0xFF);
                    // The stored id is the only mount data, so the display name becomes a generic
                    // numbered label.
                    mountName = mountId > 0 ? "Thu #" + mountId : "Bat ky";
                    autoSellWhenFull = data[12] == 1;
                    sellWhite = data[13] == 1;
                    sellGreen = data[14] == 1;
                    sellYellow = data[15] == 1;
                    sellPurple = data[16] == 1;
                    petFeed = data[17] == 1;
                    feedCandy = data[18] == 1;
                    feedWhiteTrash = data[19] == 1;
                    feedGreenTrash = data[20] == 1;
                    feedYellowTrash = data[21] == 1;
                    feedPurpleTrash = data[22] == 1;
                    // Lưu vào data[23] là tốc độ game
                    int spd = data[23] & 0xFF;
                    // Speeds from 10 to 50 apply directly, while 0, 1 and anything above 50 become
                    // 50. Stored values 2 through 9 match neither branch and leave the current
                    // speed untouched.
                    if (spd >= 10 && spd <= 50) {
                        setGameSpeed(spd);
                    } else if (spd == 1 || spd == 0 || spd > 50) {
                        setGameSpeed(50); // Map tất cả giá trị cũ không hợp lệ hoặc 1, 0 thành 50 (x5.0)
                    }
                    
                    // Lưu vào data[24] là tốc độ bỏ mồi pet
                    int petDelayIdx = data[24] & 0xFF;
                    // Index 1..4 maps to 600, 800, 1000 and 1500 ms; 0 or anything above 4 keeps
                    // the current delay.
                    if (petDelayIdx == 1) petFeedDelayMs = 600;
                    else if (petDelayIdx == 2) petFeedDelayMs = 800;
                    else if (petDelayIdx == 3) petFeedDelayMs = 1000;
                    else if (petDelayIdx == 4) petFeedDelayMs = 1500;
                    
                    // Byte 25 is the last field required by the 26-byte minimum.
                    autoLogin = data[25] == 1;
                    
                    // data[26..29]: Auto Enchant settings
                    if (data.length >= 30) {
                        // The enchant block exists only in records of at least 30 bytes. Shorter
                        // records keep the enchant defaults.
                        enchantTarget = data[26] & 0xFF;
                        enchantScrollType = data[27] & 0xFF;
                        enchantFromLevel = data[28] & 0xFF;
                        // A stored 0 would let scrolls apply from level 0, so it is raised to 1.
                        if (enchantFromLevel <= 0) enchantFromLevel = 1;
                        enchantCurrency = data[29] & 0xFF;
                    }

                    // Bytes 30 and 31 are optional. A record without them turns fire and oil
                    // automation off rather than leaving the previous values.
                    autoUseFire = data.length > 30 && data[30] == 1;
                    autoUseOil = data.length > 31 && data[31] == 1;
                }
            }
        } catch (Throwable e) {
        } finally {
            // Runs even when parsing threw, so the enumeration is destroyed and the store closed;
            // close errors are ignored.
            if (re != null) re.destroy();
            if (rs != null) {
                try { rs.closeRecordStore(); } catch (Throwable e2) {}
            }
        }
    }

    /**
     * Replaces the whole store with one freshly written record. Every error is swallowed, so
     * callers get no signal of failure, and the menu confirmation appears regardless.
     */
    public static synchronized void saveConfig() {
        RecordStore rs = null;
        try {
            // Deleting first makes this the only record, which is the one loadConfig reads. A
            // store that does not exist yet just throws here, and that is ignored.
            try { RecordStore.deleteRecordStore("mod_cfg"); } catch (Throwable e) {}
            rs = RecordStore.openRecordStore("mod_cfg", true);
            // Always writes 32 bytes, so every field loadConfig knows about, including the
            // optional enchant, fire and oil bytes, is present.
            byte[] data = new byte[32];
            data[0] = (byte)(autoMaster ? 1 : 0);
            data[1] = (byte)(autoAttack ? 1 : 0);
            data[2] = (byte)(autoRevive ? 1 : 0);
            data[3] = reviveMode;
            data[4] = (byte)(autoPickup ? 1 : 0);
            data[5] = (byte)(autoHealHp ? 1 : 0);
            // Thresholds are cast to a byte. loadConfig masks them back, so any value 0..255
            // round-trips, such as 85 written and read as 85.
            data[6] = (byte)hpThreshold;
            data[7] = (byte)(autoHealMp ? 1 : 0);
            data[8] = (byte)mpThreshold;
            data[9] = (byte)(autoMount ? 1 : 0);
            // High byte of mountId first, matching the decode in loadConfig: 300 is written as
            // 0x01, 0x2C.
            data[10] = (byte)((mountId >> 8) & 0xFF);
            data[11] = (byte)(mountId & 0xFF);
            data[12] = (byte)(autoSellWhenFull ? 1 : 0);
            data[13] = (byte)(sellWhite ? 1 : 0);
            data[14] = (byte)(sellGreen ? 1 : 0);
            data[15] = (byte)(sellYellow ? 1 : 0);
            data[16] = (byte)(sellPurple ? 1 : 0);
            data[17] = (byte)(petFeed ? 1 : 0);
            data[18] = (byte)(feedCandy ? 1 : 0);
            data[19] = (byte)(feedWhiteTrash ? 1 : 0);
            data[20] = (byte)(feedGreenTrash ? 1 : 0);
            data[21] = (byte)(feedYellowTrash ? 1 : 0);
            data[22] = (byte)(feedPurpleTrash ? 1 : 0);
            // setGameSpeed caps the speed at 50, so it fits the byte without a sign change.
            data[23] = (byte)gameSpeed;
            
            // Turns the delay back into the 1..4 index that loadConfig reads. Any delay not in the
            // list, including the initial 650, is saved as index 1.
            int petDelayIdx = 1;
            if (petFeedDelayMs == 600) petDelayIdx = 1;
            else if (petFeedDelayMs == 800) petDelayIdx = 2;
            else if (petFeedDelayMs == 1000) petDelayIdx = 3;
            else if (petFeedDelayMs == 1500) petDelayIdx = 4;
            data[24] = (byte)petDelayIdx;
            
            data[25] = (byte)(autoLogin ? 1 : 0);
            data[26] = (byte)enchantTarget;
            data[27] = (byte)enchantScrollType;
            data[28] = (byte)enchantFromLevel;
            data[29] = (byte)enchantCurrency;
            data[30] = (byte)(autoUseFire ? 1 : 0);
            data[31] = (byte)(autoUseOil ? 1 : 0);
            
            // The single record is added only after every byte is filled, so a failure while
            // building the array adds nothing.
            rs.addRecord(data, 0, data.length);
        } catch (Throwable e) {
        } finally {
            if (rs != null) {
                try { rs.closeRecordStore(); } catch (Throwable e2) {}
            }
        }
    }
    
    // === Auto Reconnect ===
    public static boolean isDisconnectMessage(Message m) {
        // Lower-cases each line and decides on the first line that matches either keyword group,
        // with exclusions checked first. A line mentioning a login elsewhere therefore returns
        // false even if later lines mention a disconnect. Both accented and plain spellings are
        // listed, so messages match with or without diacritics.
        if (m == null || m.lines == null) return false;
        for (int i = 0; i < m.lines.length; i++) {
            if (m.lines[i] != null) {
                String lower = m.lines[i].toLowerCase();
                
                // Nếu thông báo chứa các từ khóa đăng nhập nơi khác, trùng lặp... thì không phải rớt mạng
                if (lower.indexOf("noi khac") >= 0 || lower.indexOf("nơi khác") >= 0
                        || lower.indexOf("trung lap") >= 0 || lower.indexOf("trùng lặp") >= 0
                        || lower.indexOf("dang nhap tu") >= 0) {
                    // Messages about logging in elsewhere or a duplicate session are not treated
                    // as a network drop.
                    return false;
                }
                
                if (lower.indexOf("mat ket noi") >= 0 || lower.indexOf("mất kết nối") >= 0
                        || lower.indexOf("disconnect") >= 0 || lower.indexOf("het han") >= 0 
                        || lower.indexOf("hết hạn") >= 0 || lower.indexOf("phien") >= 0 
                        || lower.indexOf("phiên") >= 0) {
                    // Matching is by substring, so any line containing one of these fragments
                    // counts, wherever it appears in the text.
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Called repeatedly, this moves a small state machine built on loginPending, disconnectedFlag
     * and reconnectArmed. On the game screen it only arms or triggers a re-login; on the login
     * screen it submits credentials; on character select it asks for a character. All errors are
     * swallowed.
     */
    public static void checkReconnect() {
        try {
            // This can run before the first autoTick, so it loads the config itself if needed.
            if (!configLoaded) loadConfig();
            // Turning auto login off drops any pending attempt and skips everything else.
            if (!autoLogin) {
                loginPending = false;
                return;
            }
            
            long nowMs = TimeUtil.now();
            
            // Phát hiện chuyển màn hình — reset cờ
            if (ChatScreen.currentScreen != lastScreen) {
                // Chuyển từ CharSelectScreen → LoginScreen = bị rớt hoặc logout
                if (lastScreen != null && lastScreen instanceof CharSelectScreen
                        && ChatScreen.currentScreen == ChatScreen.loginScreen) {
                    // Moving from character select back to login counts as a disconnect or logout.
                    // The pending attempt is cancelled, and re-login triggers stay blocked until
                    // the game screen clears the block again.
                    loginPending = false;
                    disconnectedFlag = true;
                }
                // Updated only when the screen changes, so the transition check above fires once
                // per change.
                lastScreen = ChatScreen.currentScreen;
            }
            
            if (ChatScreen.currentScreen != null && ChatScreen.currentScreen == ChatScreen.loginScreen) {
                // A blocked input or dialog on the login screen cancels the pending attempt.
                if (ChatScreen.inputBlocked || ChatScreen.dialogBlocked) {
                    loginPending = false;
                }
            }
            if (ChatScreen.currentScreen != null && ChatScreen.currentScreen instanceof CharSelectScreen) {
                // Same rule on the character select screen, so a blocking dialog there also stops
                // the automatic selection.
                if (ChatScreen.inputBlocked || ChatScreen.dialogBlocked) {
                    loginPending = false;
                }
            }
            
            // Trong game: nếu có thông báo mất kết nối thì chuẩn bị tự đăng nhập lại
            if (GameScreen.player != null && ChatScreen.currentScreen == GameScreen.getInstance()) {
                // While ReconnectHelper is waiting, the flags are set so that the next disconnect
                // can trigger. The call then returns without checking messages.
                ReconnectHelper helper = ReconnectHelper.current();
                if (helper != null && helper.isWaiting()) {
                    reconnectArmed = true;
                    loginPending = false;
                    disconnectedFlag = false;
                    return;
                }

                // Either ReconnectState.active, set elsewhere, or a pending message accepted by
                // isDisconnectMessage counts as a disconnect.
                boolean msgIsDisconnect = ReconnectState.active || (ChatScreen.pendingMessage != null && isDisconnectMessage(ChatScreen.pendingMessage));
                
                // Triggers only when armed and not blocked. Clearing the active flag and the
                // pending message here means one disconnect fires once.
                if (msgIsDisconnect && reconnectArmed && !disconnectedFlag) {
                    // Đang trong game mà nhận thông báo đăng xuất → có thể là mất mạng
                    loginPending = true;
                    ReconnectState.active = false;
                    if (ChatScreen.pendingMessage != null) ChatScreen.pendingMessage = null;
                    // close is called on the login screen only when it exists and is not already
                    // the current screen.
                    if (ChatScreen.loginScreen != null && ChatScreen.currentScreen != ChatScreen.loginScreen) {
                        ChatScreen.loginScreen.close();
                    }
                } else {
                    // Không phải rớt mạng
                    loginPending = false;
                    // Any in-game tick that does not trigger re-arms the block. A later disconnect
                    // message therefore only fires after a waiting ReconnectHelper has cleared it.
                    disconnectedFlag = true;
                }
                // The game-screen branch always returns here, so the steps below run only off the
                // game screen.
                return;
            }
            
            // Phát hiện thông báo đăng xuất
            if (ChatScreen.pendingMessage != null) {
                // Off the game screen the same keyword rules are applied inline. An exclusion
                // match ends the whole call with nothing pending, skipping the login and select
                // steps.
                Message m = ChatScreen.pendingMessage;
                if (m.lines != null) {
                    for (int i = 0; i < m.lines.length; i++) {
                        if (m.lines[i] != null) {
                            String lower = m.lines[i].toLowerCase();
                            
                            if (lower.indexOf("noi khac") >= 0 || lower.indexOf("nơi khác") >= 0
                                    || lower.indexOf("trung lap") >= 0 || lower.indexOf("trùng lặp") >= 0
                                    || lower.indexOf("dang nhap tu") >= 0) {
                                loginPending = false;
                                return;
                            }
                            
                            if (lower.indexOf("mat ket noi") >= 0 || lower.indexOf("mất kết nối") >= 0
                                    || lower.indexOf("disconnect") >= 0 || lower.indexOf("het han") >= 0
                                    || lower.indexOf("hết hạn") >= 0 || lower.indexOf("phien") >= 0
                                    || lower.indexOf("phiên") >= 0) {
                                // A disconnect line triggers only when armed and not blocked; in
                                // either case scanning stops at that line.
                                if (!disconnectedFlag && reconnectArmed) {
                                    loginPending = true;
                                    ChatScreen.pendingMessage = null;
                                    if (ChatScreen.loginScreen != null && ChatScreen.currentScreen != ChatScreen.loginScreen) {
                                        ChatScreen.loginScreen.close();
                                    }
                                }
                                break;
                            }
                        }
                    }
                }
            }
            
            // Auto điền thông tin + login ở LoginScreen khi Game tự chuyển sang đây
            if (ChatScreen.currentScreen != null && ChatScreen.currentScreen == ChatScreen.loginScreen && loginPending) {
                // Attempts run only on the login screen with an attempt pending, and at least 5000
                // ms apart. The timestamp is taken before credentials are read, so a failed read
                // also waits the full interval.
                if (nowMs - lastReconnectTime > 5000) {
                    lastReconnectTime = nowMs;
                    String account = null;
                    String password = null;
                    // The stored blob holds two UTF strings, account then password. A short or
                    // malformed blob leaves one or both of them null.
                    byte[] blob = TemMidlet.load("user_pass");
                    if (blob != null && blob.length > 0) {
                        try {
                            ByteArrayInputStream bais = new ByteArrayInputStream(blob);
                            DataInputStream dis = new DataInputStream(bais);
                            account = dis.readUTF();
                            password = dis.readUTF();
                        } catch (Throwable e) {}
                    }
                    // Falls back to the credentials held in LoginCredentials when the stored
                    // account is missing or empty.
                    if ((account == null || account.length() == 0)
                            && LoginCredentials.savedUser != null && LoginCredentials.savedUser.length() > 0) {
                        account = LoginCredentials.savedUser;
                        password = LoginCredentials.savedPass;
                    }

                    // Both values must be non-empty; otherwise nothing is sent and the next try
                    // waits another 5000 ms.
                    if (account != null && account.length() > 0
                            && password != null && password.length() > 0) {
                        // Tự điền vào input để người dùng có thể nhìn thấy
                        try {
                            // Filling the fields is only for display and may fail without stopping
                            // the login.
                            if (LoginCredentials.userField != null) LoginCredentials.userField.setText(account);
                            if (LoginCredentials.passField != null) LoginCredentials.passField.setText(password);
                        } catch (Throwable e) {}

                        ChatScreen.showMessage("Auto Reconnect: " + account);
                        // Cancels any running ReconnectHelper so it does not compete with this
                        // login.
                        ReconnectHelper helper = ReconnectHelper.current();
                        if (helper != null) helper.cancel();
                        ChatScreen.prepareLogin();
                        // The login packet is sent directly; the server type and every argument
                        // after the password are fixed values.
                        PacketSender.getInstance().sendLogin(account, password, ServerType.DEFAULT,
                                "SECRET_KEY_PLACEHOLDER", "SECRET_KEY_PLACEHOLDER", "SECRET_KEY_PLACEHOLDER",
                                -1, (byte)-1);

                        // Đợi login xong thì tự chọn nhân vật
                        CharSelectScreen.selectRequested = true;
                        // Selection and confirmation are requested ahead of time, so character
                        // select can act as soon as it appears.
                        CharSelectScreen.confirmRequested = true;
                    }
                }
            }

            // Tự chọn nhân vật đầu tiên ở CharSelectScreen khi reconnect pending
            if (ChatScreen.currentScreen != null && ChatScreen.currentScreen instanceof CharSelectScreen) {
                // On character select, selection is requested again every 1500 ms while an attempt
                // is pending and the character list is non-empty. loginPending is not cleared by
                // this step.
                if (loginPending && CharSelectScreen.characters != null && CharSelectScreen.characters.size() > 0) {
                    if (nowMs - lastCharSelectTime > 1500) {
                        lastCharSelectTime = nowMs;
                        ChatScreen.showMessage("Auto chon nhan vat...");
                        CharSelectScreen.selectRequested = true;
                        CharSelectScreen.confirmRequested = true;
                    }
                }
            }
        } catch (Throwable e) {}
    }
    
    // === Auto Tick ===
    public static void autoTick() {
        // Runs once per frame. A zone join in progress, a missing player or state 4 stops the
        // features that follow. Every exception is caught, so a failure in one tick never reaches
        // the caller.
        try {
            // These two run first on every call, before the config is loaded or the player is
            // checked.
            AutoOpener.update();
            ZoneAutoJoin.update();
            // While a zone join is in progress, no other automation runs.
            if (ZoneAutoJoin.isJoining()) return;
            
            if (!configLoaded) loadConfig();
            // Nothing below can run without a player object.
            if (GameScreen.player == null) return;
            long nowMs = TimeUtil.now();
            
            // === AUTO HOI SINH ===
            if (GameScreen.player.state == 4) {
                // While the player is in state 4, only this revive logic runs and every other
                // feature is skipped for the tick.
                if (autoMaster && autoRevive) {
                    // Ưu tiên bấm nút của thông báo hồi sinh đang hiện
                    if (ChatScreen.pendingMessage != null) {
                        // A pending message containing one of the listed revive keywords is
                        // answered first. The active menu gets action (2, 1), both dialog buttons
                        // are pressed, the dialog is closed, and both revive timers restart.
                        Message pend = ChatScreen.pendingMessage;
                        boolean foundMsg = false;
                        if (pend != null && pend.lines != null) {
                            for (int i = 0; i < pend.lines.length; i++) {
                                if (pend.lines[i] != null) {
                                    String l = pend.lines[i].toLowerCase();
                                    if (l.indexOf("hoi sinh") >= 0 || l.indexOf("hồi sinh") >= 0 || l.indexOf("vang") >= 0 || l.indexOf("vàng") >= 0) {
                                        foundMsg = true;
                                        break;
                                    }
                                }
                            }
                        }

                        if (foundMsg) {
                            if (ChatScreen.activeMenu != null) {
                                ChatScreen.activeMenu.onMenuAction(2, 1);
                            }
                            if (pend != null) {
                                if (pend.leftButton != null) pend.leftButton.press();
                                if (pend.rightButton != null) pend.rightButton.press();
                            }
                            ChatScreen.closeDialog();
                            reviveTimer = nowMs;
                            lastReviveAction = nowMs;
                            return;
                        }
                    }

                    // The first tick in this state starts the wait.
                    if (reviveTimer == 0) reviveTimer = nowMs;
                    // Đợi sau khi chết thì mới thực hiện với độ đợi tối thiểu 1.5 giây
                    if (nowMs - reviveTimer > 1500 && nowMs - lastReviveAction > 3000) {
                        // The packet goes out only after 1500 ms from the start of the wait and
                        // 3000 ms from the last action. With the wait starting at 10000, the first
                        // send is no earlier than 11501.
                        lastReviveAction = nowMs;
                        PacketSender.getInstance().sendRevive(reviveMode);
                        ChatScreen.showMessage(reviveMode == 0 ? "Auto: Ve lang" : "Auto: Hoi sinh tai cho");
                    }
                    return;
                }
                // Without both autoMaster and autoRevive the tick just ends, still skipping every
                // other feature.
                return;
            }
            // Leaving state 4 resets the timer, so the next death starts a fresh 1500 ms wait.
            reviveTimer = 0;
            
            // === AUTO BƠM MÁU / MANA ===
            // Nếu không bật trong cài đặt Auto thì dùng ngưỡng mặc định
            if (GameScreen.player.state != 4) {
                // Tự động bơm máu (HP)
                int threshHp = (autoMaster && autoHealHp) ? hpThreshold : 0;
                // A disabled or zero threshold falls back to the default, which can itself be 0
                // and then turns healing off.
                if (threshHp == 0) threshHp = Defaults.defaultHpThreshold();
                if (threshHp > 0 && GameScreen.player.maxHp > 0) {
                    // Integer percentage: 349 HP of 500 gives 69, which is below a threshold of
                    // 70. A positive maxHp is required first, which rules out dividing by zero.
                    int hpPercent = (GameScreen.player.hp * 100) / GameScreen.player.maxHp;
                    if (hpPercent < threshHp) {
                        // Needs 2000 ms since the last HP potion and no time left on cooldown slot
                        // 0.
                        boolean canHp = nowMs - lastHpPotionTime > 2000;
                        if (PlayerState.cooldowns != null && PlayerState.cooldowns.length > 0 && PlayerState.cooldowns[0] != null && PlayerState.cooldowns[0].remainingMs > 0) {
                            canHp = false;
                        }
                        if (canHp) {
                            // findHpPotion returns the first suitable item in inventory order, or
                            // null, in which case nothing is sent and no timer changes.
                            Item potion = findHpPotion();
                            if (potion != null) {
                                lastHpPotionTime = nowMs;
                                int pid = idOf(potion);
                                // The item id is narrowed to a short for the packet.
                                PacketSender.getInstance().sendUseItem((short)pid);
                                // Kích hoạt đếm ngược nút bấm Máu trên màn hình
                                if (PlayerState.cooldowns != null && PlayerState.cooldowns.length > 0 && PlayerState.cooldowns[0] != null) {
                                    // Starts a 2000 ms countdown on slot 0. The on-screen button
                                    // shows it, and the cooldown check above blocks the next
                                    // attempt until it runs out.
                                    PlayerState.cooldowns[0].remainingMs = 2000;
                                    PlayerState.cooldowns[0].durationMs = 2000;
                                    PlayerState.cooldowns[0].startedAt = TimeUtil.now();
                                }
                            }
                        }
                    }
                }
                // Tự động bơm mana (MP)
                int threshMp = (autoMaster && autoHealMp) ? mpThreshold : 0;
                // Same fallback rule as for HP, using the MP default.
                if (threshMp == 0) threshMp = Defaults.defaultMpThreshold();
                if (threshMp > 0 && GameScreen.player.maxMp > 0) {
                    // Same integer percentage as for HP: 49 MP of 100 is below a threshold of 50.
                    int mpPercent = (GameScreen.player.mp * 100) / GameScreen.player.maxMp;
                    if (mpPercent < threshMp) {
                        // MP uses cooldown slot 1, so an HP potion and an MP potion can both be
                        // used in the same tick.
                        boolean canMp = nowMs - lastMpPotionTime > 2000;
                        if (PlayerState.cooldowns != null && PlayerState.cooldowns.length > 1 && PlayerState.cooldowns[1] != null && PlayerState.cooldowns[1].remainingMs > 0) {
                            canMp = false;
                        }
                        if (canMp) {
                            Item potion = findMpPotion();
                            if (potion != null) {
                                lastMpPotionTime = nowMs;
                                int pid = idOf(potion);
                                PacketSender.getInstance().sendUseItem((short)pid);
                                // Kích hoạt đếm ngược nút bấm MP trên màn hình
                                if (PlayerState.cooldowns != null && PlayerState.cooldowns.length > 1 && PlayerState.cooldowns[1] != null) {
                                    // Mirrors the HP countdown, on slot 1.
                                    PlayerState.cooldowns[1].remainingMs = 2000;
                                    PlayerState.cooldowns[1].durationMs = 2000;
                                    PlayerState.cooldowns[1].startedAt = TimeUtil.now();
                                }
                            }
                        }
                    }
                }
            }
            
            // Targets of kinds 3, 4, 5 or 7 are dropped while attack or pickup is on. The attack
            // step then picks a monster, and pickup handles those kinds itself by scanning
            // entities.
            if (autoMaster && (autoAttack || autoPickup) && GameScreen.target != null && (GameScreen.target.kind == 3 || GameScreen.target.kind == 4 || GameScreen.target.kind == 5 || GameScreen.target.kind == 7)) {
                GameScreen.target = null;
            }
            
            // === AUTO PICKUP ===
            if (autoMaster && autoPickup && GameScreen.player.state != 4) {
                // At most one interact request per 150 ms, and only when an entity list exists.
                if (Game.entities != null && nowMs - lastPickupTime > 150) {
                    int eSize = Game.entities.size();
                    for (int i = 0; i < eSize; i++) {
                        Character e = (Character) Game.entities.get(i);
                        // Takes the first unmarked entity of kind 3, 4, 5 or 7 within 250 units,
                        // in list order rather than by nearness.
                        if (e != null && !e.marked && (e.kind == 3 || e.kind == 4 || e.kind == 5 || e.kind == 7)) {
                            if (Character.distance(GameScreen.player.posX, GameScreen.player.posY, e.posX, e.posY) < 250) {
                                PacketSender.getInstance().sendInteract((short)e.id, e.kind);
                                // The mark stops this entity from being sent again, whatever the
                                // server's answer. It also makes findNearestMonster skip it.
                                e.marked = true; 
                                lastPickupTime = nowMs; 
                                break;
                            }
                        }
                    }
                }
            }
            
            // Mount handling is throttled again inside tickMount.
            if (autoMaster && autoMount && GameScreen.player.state != 4) {
                tickMount(nowMs);
            }
            // Fire and oil automation do not depend on autoMaster.
            if ((autoUseFire || autoUseOil) && GameScreen.player.state != 4) {
                useFireItems(nowMs);
            }
            // Runs when selling on a full bag is enabled under autoMaster, or unconditionally
            // while a manual sale is pending.
            if ((autoMaster && autoSellWhenFull || sellNowPending) && GameScreen.player.state != 4) {
                autoSellTick(nowMs);
            }
            
            // === AUTO PET FEED ===
            if (petFeed && GameScreen.player.state != 4) {
                // Pet feeding needs only its own toggle.
                feedPet(nowMs);
            }
            
            // === AUTO ATTACK ===
            if (autoMaster && autoAttack && GameScreen.player.state != 4) {
                // Direction keys 0 to 3 or a held touch count as manual input.
                boolean isHoldingInput = ChatScreen.isKeyDown(0) || ChatScreen.isKeyDown(1) 
                        || ChatScreen.isKeyDown(2) || ChatScreen.isKeyDown(3) 
                        || ChatScreen.touchHeld;
                
                // Đang giữ phím/chạm: tạm dừng auto
                if (isHoldingInput) {
                    // Manual input pauses the attack and cancels any movement the automation
                    // started.
                    lastManualInputTime = nowMs;
                    if (PlayerState.moveState == 1) {
                        PlayerState.moveState = 0; // Hủy di chuyển khi chủ động bấm
                    }
                } else {
                    // The attack resumes once 200 ms have passed without manual input.
                    if (nowMs - lastManualInputTime >= 200) {
                        // Nếu mục tiêu đang là NPC/Item thì xóa để tìm quái
                        if (GameScreen.target != null && (GameScreen.target.kind == 3 || GameScreen.target.kind == 4 || GameScreen.target.kind == 5 || GameScreen.target.kind == 7)) {
                            // A non-monster target is dropped before a monster is searched for.
                            GameScreen.target = null;
                        }

                        // Chọn quái vật mục tiêu
                        if (GameScreen.target == null || GameScreen.target.kind != 1 || GameScreen.target.state == 4 || GameScreen.target.marked || GameScreen.target.isUnreachable()) {
                            // Tìm quái trong tầm skill tối đa
                            GameScreen.target = findNearestMonster(SkillBar.getMaxRange());
                        }
                        
                        // Only a live, unmarked, reachable kind-1 target within the maximum skill
                        // range is engaged. When the player is not moving, chaseTarget starts the
                        // approach. When already moving, the move target is pinned to the current
                        // position with 60 frames.
                        if (GameScreen.target != null && GameScreen.target.kind == 1 && GameScreen.target.state != 4 && !GameScreen.target.marked && !GameScreen.target.isUnreachable() 
                                && Character.distance(GameScreen.player.posX, GameScreen.player.posY, GameScreen.target.posX, GameScreen.target.posY) <= SkillBar.getMaxRange()) {
                            if (PlayerState.moveState != 1) {
                                GameScreen.player.chaseTarget();
                            } else if (PlayerState.moveState == 1) {
                                PlayerState.moveTargetX = GameScreen.player.posX; // Giữ đích đến tại vị trí hiện tại
                                PlayerState.moveTargetY = GameScreen.player.posY;
                                PlayerState.moveFrames = 60;
                            }
                        } else {
                            // Không tìm thấy quái hoặc quái đã chết/văng xa -> Dừng chạy ngay lập tức
                            if (PlayerState.moveState == 1) {
                                // With no valid target, movement stops and the target is cleared.
                                PlayerState.moveState = 0; 
                            }
                            GameScreen.target = null;
                        }
                        // Called on every unpaused tick, with or without a target.
                        SkillBar.autoCastNext();
                    }
                }
            } else if (GameScreen.player != null && PlayerState.moveState == 1) {
                // Nếu bị tắt Auto Attack thì hủy trạng thái di chuyển tự động do Auto đang kéo
                PlayerState.moveState = 0;
            }
            
        } catch (Exception e) {
        }
    }
    
    /**
     * Linear scan for the closest live, unmarked, reachable kind-1 entity. The comparison is
     * strict, so an entity exactly at maxDist is excluded and ties keep the earlier one: with
     * maxDist 200 and two monsters at 150, the first one listed wins.
     */
    public static Character findNearestMonster(int maxDist) {
        if (Game.entities == null || GameScreen.player == null) return null;
        Character best = null;
        int bestDist = maxDist; // tìm trong bán kính tối đa
        int eSize = Game.entities.size();
        for (int i = 0; i < eSize; i++) {
            Character e = (Character) Game.entities.get(i);
            if (e == null || e.kind != 1 || e.state == 4 || e.marked || e.isUnreachable()) continue;
            int d = Character.distance(GameScreen.player.posX, GameScreen.player.posY, e.posX, e.posY);
            if (d < bestDist) {
                bestDist = d;
                best = e;
            }
        }
        return best;
    }
    
    /**
     * Checks run in a fixed order: the category gate, a fixed accept list, a fixed reject list,
     * package names, potionType 0 with an id below 100, then name keywords. The first decisive
     * check wins.
     */
    public static boolean isHpPotion(Item item) {
        if (item == null) return false;
        if (item.category != 4 && item.subCategory != 4) return false;
        int id = idOf(item);
        // Listed ids are accepted before any name test. The ids in the next list are rejected
        // here, but findHpPotion's second pass can still return them.
        if (id == 0 || id == 1 || id == 2 || id == 25) return true;
        if (id == 11 || id == 12 || id == 13 || id == 26) return false;
        if (item.name != null) {
            String lower = item.name.toLowerCase();
            // Names containing "gói" are rejected, even if potionType or a keyword would accept
            // them later.
            if (lower.indexOf("gói") >= 0) return false;
        }
        
        // potionType 0 = bình HP
        if (item.potionType == 0 && id < 100) return true;

        // Name fallback: a name starting with "hp" or containing one of the HP phrases is
        // accepted, unless it also contains "buff".
        if (item.name != null) {
            String lower = item.name.toLowerCase();
            if (lower.startsWith("hp") || lower.indexOf("bình hp") >= 0 || lower.indexOf("hồi máu") >= 0) {
                if (lower.indexOf("buff") >= 0) return false;
                return true;
            }
        }
        return false;
    }
    
    /**
     * Follows the same order as isHpPotion, using MP ids, potionType 1 and MP keywords. Any name
     * containing "mana" is accepted, and there is no buff exclusion.
     */
    public static boolean isMpPotion(Item item) {
        if (item == null) return false;
        if (item.category != 4 && item.subCategory != 4) return false;
        int id = idOf(item);
        if (id == 3 || id == 4 || id == 5) return true;
        if (id == 14 || id == 15 || id == 16) return false;
        if (item.name != null) {
            String lower = item.name.toLowerCase();
            if (lower.indexOf("gói") >= 0) return false;
        }
        
        // potionType 1 = bình MP
        if (item.potionType == 1 && id < 100) return true;

        if (item.name != null) {
            String lower = item.name.toLowerCase();
            if (lower.startsWith("mp") || lower.indexOf("bình mp") >= 0 || lower.indexOf("hồi mana") >= 0 || lower.indexOf("mana") >= 0) return true;
        }
        return false;
    }
    
    // Trả về bình Máu đầu tiên
    public static Item findHpPotion() {
        // The first pass returns the first item that isHpPotion accepts.
        if (Item.inventory == null) return null;
        int i;
        for (i = 0; i < Item.inventory.size(); i++) {
            Item it = (Item) Item.inventory.get(i);
            if (it != null && isHpPotion(it)) return it;
        }
        // Fallback: các bình hồi Máu bị loại ở lượt đầu
        for (i = 0; i < Item.inventory.size(); i++) {
            // The second pass returns the first item whose id is on isHpPotion's reject list, so
            // those potions are used only when nothing else qualifies.
            Item it = (Item) Item.inventory.get(i);
            if (it != null && (it.category == 4 || it.subCategory == 4)) {
                int id = idOf(it);
                if (id == 11 || id == 12 || id == 13 || id == 26) return it;
            }
        }
        return null;
    }
    
    // Trả về bình Mana đầu tiên
    public static Item findMpPotion() {
        // The same two-pass search as findHpPotion, for MP.
        if (Item.inventory == null) return null;
        int i;
        for (i = 0; i < Item.inventory.size(); i++) {
            Item it = (Item) Item.inventory.get(i);
            if (it != null && isMpPotion(it)) return it;
        }
        // Fallback: các bình hồi Mana bị loại ở lượt đầu
        for (i = 0; i < Item.inventory.size(); i++) {
            // This fallback accepts the ids that isMpPotion rejects.
            Item it = (Item) Item.inventory.get(i);
            if (it != null && (it.category == 4 || it.subCategory == 4)) {
                int id = idOf(it);
                if (id == 14 || id == 15 || id == 16) return it;
            }
        }
        return null;
    }

    /**
     * An item counts as a mount by a type marker, by the id list, by name keywords, or by tooltip
     * text, checked in that order. The first match returns true.
     */
    public static boolean isMountItem(Item it) {
        if (it == null) return false;
        int id = idOf(it);
        
        // Category 4 with potionType 44 is accepted outright.
        if (it.category == 4 && it.potionType == 44) return true;

        // Check known mount ids
        for (int k = 0; k < mountItemIds.length; k++) {
            // The item's category is compared against the list as well as its id, so a category
            // equal to a listed value also qualifies.
            if (id == mountItemIds[k] || it.id == mountItemIds[k] || it.category == mountItemIds[k]) return true;
        }
        
        String n;
        if (it.name != null) {
            n = it.name.toLowerCase();
            // Substring match on the lower-cased name, so any name containing one of the listed
            // fragments counts as a mount.
            if (n.indexOf("ngua") >= 0 || n.indexOf("ngựa") >= 0 || n.indexOf("soi") >= 0 || n.indexOf("sói") >= 0 || n.indexOf("voi") >= 0 || n.indexOf("trau") >= 0 || n.indexOf("trâu") >= 0 || n.indexOf("bo ") >= 0 || n.indexOf("bò") >= 0 || n.indexOf("heo") >= 0 || n.indexOf("lợn") >= 0 || n.indexOf("lan") >= 0 || n.indexOf("lân") >= 0 || n.indexOf("rong") >= 0 || n.indexOf("rồng") >= 0 || n.indexOf("su tu") >= 0 || n.indexOf("sư tử") >= 0 || n.indexOf("can dau van") >= 0 || n.indexOf("cân đẩu vân") >= 0 || n.indexOf("mo to") >= 0 || n.indexOf("mô tô") >= 0 || n.indexOf("xe truot") >= 0 || n.indexOf("xe trượt") >= 0 || n.indexOf("chuot") >= 0 || n.indexOf("chuột") >= 0 || n.indexOf("tuan loc") >= 0 || n.indexOf("tuần lộc") >= 0 || n.indexOf("phuong hoang") >= 0 || n.indexOf("phượng hoàng") >= 0 || n.indexOf("ca chep") >= 0 || n.indexOf("cá chép") >= 0 || n.indexOf("thu cuoi") >= 0 || n.indexOf("thú cưỡi") >= 0 || n.indexOf("than ma") >= 0 || n.indexOf("thần mã") >= 0 || n.indexOf("bach ma") >= 0 || n.indexOf("bạch mã") >= 0 || n.indexOf("xich tho") >= 0 || n.indexOf("xích thố") >= 0 || n.indexOf("skeleton") >= 0) {
                return true;
            }
        }
        
        // Fallback: check tooltip lines for "Tốc độ di chuyển"
        if (it.tooltipLines != null) {
            // Tooltip fallback: any line that mentions movement speed or mount wording accepts the
            // item.
            for (int i = 0; i < it.tooltipLines.length; i++) {
                if (it.tooltipLines[i] != null) {
                    String l = it.tooltipLines[i].toLowerCase();
                    if (l.indexOf("toc do di chuyen") >= 0 || l.indexOf("tốc độ di chuyển") >= 0 || l.indexOf("thu cuoi") >= 0 || l.indexOf("thú cưỡi") >= 0 || l.indexOf("di chuyen them") >= 0 || l.indexOf("di chuyển thêm") >= 0) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
    
    /**
     * Picks one mount from the inventory and uses it. Preference order: an item whose id equals
     * the saved mount's base id, then a variant whose base matches, then the first base-form item,
     * then the first variant. With mountId 0 the saved base is 0, which no item id matches.
     */
    public static void useBestMount() {
        long now = TimeUtil.now();
        // Nothing is used while the player is in state 4 or has a target id other than -1.
        if (GameScreen.player == null || GameScreen.player.state == 4 || GameScreen.player.targetId != -1) return;
        // Shares the 650 ms spacing with fire and oil uses.
        if (Item.inventory == null || now - lastAutoUseTime < 650L) return;
        int chosenId = 0;
        int variantId = 0;
        // Reduces the saved id to its base form; for example, 72 becomes 64.
        int savedBaseId = baseMountId(mountId);
        for (int i = 0; i < Item.inventory.size(); i++) {
            Item it = (Item) Item.inventory.get(i);
            // Only category-4 items that isMountItem accepts are considered.
            if (it == null || it.category != 4 || !isMountItem(it)) continue;
            int id = idOf(it);
            // Id 67 is skipped even if isMountItem accepts it.
            if (id <= 0 || id == 67) continue;
            int baseId = baseMountId(id);
            // An exact match on the saved base id ends the search.
            if (id == savedBaseId) {
                chosenId = id;
                break;
            }
            // A variant id is kept: either the first one seen, or a later one whose base matches
            // the saved base.
            if (id != baseId) {
                if (variantId == 0 || baseId == savedBaseId) {
                    variantId = id;
                }
            } else if (chosenId == 0) {
                // Otherwise the first base-form id seen becomes the fallback choice.
                chosenId = id;
            }
        }
        // Worked case: mountId 72 is saved, and the inventory holds 62 then 72. The loop keeps 62
        // as the base fallback and 72 as the variant. Because 72's base, 64, matches the saved
        // base, 72 is the one used.
        if (variantId != 0 && (chosenId == 0 || (chosenId != savedBaseId && baseMountId(variantId) == savedBaseId))) {
            chosenId = variantId;
        }
        if (chosenId != 0) {
            lastAutoUseTime = now;
            // The use packet carries the negated id.
            PacketSender.getInstance().sendUseItem((short)(-chosenId));
        }
    }

    /**
     * Maps a variant id to its base id: 70..74 become 62..66, and each listed case maps to its
     * partner. Any other value comes back unchanged.
     */
    private static int baseMountId(int val) {
        if (val >= 70 && val <= 74) return val - 8;
        switch (val) {
            case 223: return 222;
            case 247: return 246;
            case 270: return 269;
            case 272: return 271;
            case 300: return 299;
            case 324: return 323;
            case 302: return 301;
            case 280: return 279;
            case 276: return 275;
            case 282: return 281;
            case 295: return 294;
            case 125: return 124;
        }
        return val;
    }

    // Tự dùng Lửa Thiêng (67) hoặc Bình dầu (68)
    private static void useFireItems(long now) {
        // Runs at most every 5000 ms, never within 650 ms of another automatic use, and not while
        // HP is 0 or below.
        if (Item.inventory == null || Game.entities == null || GameScreen.player.hp <= 0 || now - lastFireScanTime < 5000L || now - lastAutoUseTime < 650L) return;
        lastFireScanTime = now;
        int fireCount = 0;
        int hasOwnFire = 0;
        int hasUnnamedFire = 0;
        Npc nearestFire = null;
        long closest = Long.MAX_VALUE;
        for (int i = 0; i < Game.entities.size(); i++) {
            Object entity = Game.entities.get(i);
            if (!(entity instanceof Npc)) continue;
            Npc npc = (Npc)entity;
            // Only live, visible Npc entries of type 110 are counted.
            if (npc.npcType != 110 || npc.dead || npc.hidden) continue;
            fireCount++;
            // If any counted fire has no owner name, nothing is used on this scan.
            if (!npc.hasName || npc.ownerName == null || npc.ownerName.length() == 0) hasUnnamedFire = 1;
            // Owner names are compared with the player's name case-insensitively.
            if (GameScreen.player.name.equalsIgnoreCase(npc.ownerName)) hasOwnFire = 1;
            long dx = (long) GameScreen.player.posX - npc.posX;
            long dy = (long) GameScreen.player.posY - npc.posY;
            // Squared distance computed in longs, which avoids both overflow and a square root.
            long dist = dx * dx + dy * dy;
            // When distances are equal, a fire owned by someone else replaces the current pick.
            if (dist < closest || dist == closest && !GameScreen.player.name.equalsIgnoreCase(npc.ownerName)) {
                closest = dist;
                nearestFire = npc;
            }
        }
        if (hasUnnamedFire != 0) return;
        int itemId = 0;
        // Oil takes precedence: it is used when the nearest fire belongs to the player and is at
        // stage 1 or 2. Otherwise fire is used when the player owns none and fewer than 5 are
        // counted.
        if (autoUseOil && nearestFire != null && GameScreen.player.name.equalsIgnoreCase(nearestFire.ownerName) && nearestFire.stage >= 1 && nearestFire.stage < 3) {
            itemId = 68;
        } else if (autoUseFire && hasOwnFire == 0 && fireCount < 5) {
            itemId = 67;
        }
        if (itemId == 0) return;
        // Uses the first category-4 item with the chosen id. Without one nothing is sent, and
        // because the scan time was already stamped, the next try waits 5000 ms.
        for (int i = 0; i < Item.inventory.size(); i++) {
            Item it = (Item)Item.inventory.get(i);
            if (it == null || it.category != 4 || idOf(it) != itemId) continue;
            lastAutoUseTime = now;
            PacketSender.getInstance().sendUseItem((short)itemId);
            return;
        }
    }
    
    /**
     * Limits useBestMount to one call per 2000 ms, on top of that method's own checks.
     */
    public static void tickMount(long now) {
        if (now - lastScanTime >= 2000) {
            lastScanTime = now;
            useBestMount();
        }
    }
    
    /**
     * Sells only unbound items whose category or subCategory is 3, choosing by a colour tier
     * derived from the item's level.
     */
    public static boolean isAutoSellItem(Item it) {
        if (it == null) return false;
        if (it.category != 3 && it.subCategory != 3) return false;
        if (it.bound != 0) return false; // skip bound items
        
        // Levels 20..49 fold to their last digit, so 32 becomes 2 and is sold when sellYellow is
        // on. Other levels are used as they are, so only 0..3 can match.
        int color = it.level;
        if (color >= 20 && color < 30) color -= 20;
        else if (color >= 30 && color < 40) color -= 30;
        else if (color >= 40 && color < 50) color -= 40;
        
        if (sellWhite && color == 0) return true;
        if (sellGreen && color == 1) return true;
        if (sellYellow && color == 2) return true;
        if (sellPurple && color == 3) return true;
        return false;
    }

    /**
     * Rank order used by insertSorted and sortInventory: category 4, then 7, then 5, then 3, then
     * everything else. A null item ranks last with 99.
     */
    public static int getSortRank(Item item) {
        if (item == null) return 99;
        if (item.category == 4) return 0; // Potion / Consumable
        if (item.category == 7) return 1; // Scroll
        if (item.category == 5) return 2;
        if (item.category == 3) return 3; // Equip
        return 4;
    }
    
    /**
     * Only unbound category-3 items with subCategory 0 qualify. The slot must be 0..11 but not 7,
     * and the template must lie outside 4587..4590.
     */
    public static boolean isFeedableItem(Item item) {
        if (item == null || item.category != 3 || item.bound != 0 || item.subCategory != 0) return false;
        if (item.slot < 0 || item.slot >= 12 || item.slot == 7) return false;
        if (item.templateId >= 4587 && item.templateId <= 4590) return false;
        int lvl = item.level;
        // Levels 20..49 reduce modulo 10, so 41 becomes 1 and needs feedGreenTrash.
        if (lvl >= 20 && lvl < 50) lvl = lvl % 10;
        if (lvl == 0 && feedWhiteTrash) return true;
        if (lvl == 1 && feedGreenTrash) return true;
        if (lvl == 2 && feedYellowTrash) return true;
        if (lvl == 3 && feedPurpleTrash) return true;
        return false;
    }
    
    /**
     * Candy wins as soon as it is found; otherwise the first feedable item seen during the same
     * pass is returned.
     */
    public static Item findFeedItem() {
        if (Item.inventory == null) return null;
        Item anyExp = null;
        int i;
        for (i = 0; i < Item.inventory.size(); i++) {
            Item it = (Item) Item.inventory.get(i);
            if (it == null) continue;
            // Category-4 items with ids 48..51 and a positive quantity count as candy when
            // feedCandy is on.
            if (feedCandy && it.category == 4 && it.id >= 48 && it.id <= 51) {
                if (it.quantity > 0) return it;
            }
            if (anyExp == null && isFeedableItem(it)) {
                anyExp = it;
            }
        }
        return anyExp;
    }

    /**
     * The throttle is stamped before the pet lookup, so attempts that find no pet or no food also
     * wait the full delay.
     */
    public static void feedPet(long now) {
        if (now - lastPetFeedTime < petFeedDelayMs) return;
        lastPetFeedTime = now;
        Pet p = findPet();
        if (p == null) return;
        // A pet at its growth cap turns feeding off entirely, and the user has to turn it back on.
        if (p.growthMax > 0 && p.growth >= p.growthMax) {
            petFeed = false;
            ChatScreen.showMessage("Pet da du diem tang truong.");
            return;
        }
        Item food = findFeedItem();
        if (food != null) {
            // Feeds one unit; the pet and food ids are narrowed to shorts and the category to a
            // byte.
            PacketSender.getInstance().sendPetFeed((short)p.id, (short)food.id, (byte)food.category, (byte)1);
        }
    }

    /**
     * Returns the first Pet in the registry's enumeration whose category is 9, or null.
     */
    public static Pet findPet() {
        // Find by iterating all entries in the registry
        if (Item.petRegistry == null) return null;
        for (Enumeration e = Item.petRegistry.table.elements(); e.hasMoreElements();) {
            Object obj = e.nextElement();
            if (obj instanceof Pet && ((Pet) obj).category == 9) return (Pet) obj;
        }
        return null;
    }

    
    // === Game Speed ===
    public static String getSpeedLabel() {
        // Known speeds get fixed labels, and any other value is printed as tenths, such as 35
        // shown as "x3.5".
        if (gameSpeed == 10) return "x1.0 (Chuan)";
        if (gameSpeed == 15) return "x1.5";
        if (gameSpeed == 20) return "x2.0";
        if (gameSpeed == 25) return "x2.5";
        if (gameSpeed == 30) return "x3.0";
        if (gameSpeed == 40) return "x4.0";
        if (gameSpeed >= 50 || gameSpeed <= 1) return "x5.0 (Toi da)";
        return "x" + (gameSpeed / 10) + "." + (gameSpeed % 10);
    }
    
    
    /**
     * Clamps out-of-range values to 50, then derives the tick by integer division: 15 gives 200/15
     * = 13 ms, and 50 gives 4 ms. Values 2 to 9 pass the clamp, so 5 gives 40 ms.
     */
    public static void setGameSpeed(int speed) {
        if (speed > 50 || speed <= 1) speed = 50; // x5.0
        
        gameSpeed = speed;
        gameTickMs = 200 / speed;
        // Giới hạn tối thiểu 4ms
        if (gameTickMs < 4) gameTickMs = 4;
    }

    /**
     * Used by the speed menu: sets the speed, shows the new label and saves it.
     */
    public static void applyGameSpeed(int speed) {

        setGameSpeed(speed);
        ChatScreen.showMessage("Toc do game: " + getSpeedLabel());
        saveConfig();
    }
    
    // === Auto Enchant ===
    public static String getEnchantName(int type) {
        // Labels for the scroll ids the menu cycles through; any other id gets the fallback label.
        if (type == 4) return "Da may man";
        if (type == 12) return "Co 3 la";
        if (type == 13) return "Co 4 la";
        if (type == 14) return "Da 3 mau";
        return "Khong dung";
    }
    
    /**
     * Returns the first category-7 inventory entry with the given id, or null.
     */
    public static Scroll findScrollById(int targetId) {
        if (Item.inventory == null) return null;
        for (int i = 0; i < Item.inventory.size(); i++) {
            Scroll s = (Scroll) Item.inventory.get(i);
            if (s != null && s.category == 7 && s.id == targetId) return s;
        }
        return null;
    }

    /**
     * When running, this stops the run. Otherwise it opens the settings menu rather than starting
     * directly.
     */
    public static void toggleAutoEnchant() {
        if (autoEnchantOn) {
            stopAutoEnchant("Da dung Auto Cuong Hoa.");
        } else {
            showAutoEnchantMenu();
        }
    }

    /**
     * Per-frame hook for the enchant panel. It advances a waiting stage, draws labels in one of
     * three layouts, keeps the main label in the item list only while an item is placed, then runs
     * autoEnchantTick. Anything other than an EnchantSlot in state 0 returns early, so auto
     * enchanting only moves while this panel is drawn.
     */
    public static void updateEnchantUi(Object parent) {
        if (parent == null || !(parent instanceof EnchantSlot)) return;
        EnchantSlot enchantSlot = (EnchantSlot)parent;
        if (enchantSlot.state != 0) return;
        // While busy at stage 2, the stage jumps to nextStage and the wait time is cleared.
        if (EnchantSlot.busy && EnchantSlot.stage == 2) {
            EnchantSlot.stage = EnchantSlot.nextStage;
            enchantSlot.waitUntil = 0;
        }
        // The main label doubles as the start/stop control, and its text follows autoEnchantOn.
        if (enchantSlot.mainLabel != null) enchantSlot.mainLabel.text = autoEnchantOn ? "Dung" : "Auto";
        int x = HudLayout.hudX;
        int y = HudLayout.hudY + enchantSlot.offsetY;
        // A positive bar width selects the HUD layout: compact mode uses the highlight style 10 px
        // up, otherwise no style 15 px up. With no bar width, labels go to the button row, and
        // only when buttons are shown.
        if (HudLayout.barWidth > 0) {
            if (HudLayout.compact) {
                if (enchantSlot.mainLabel != null) enchantSlot.mainLabel.draw(x + HudLayout.barWidth / 4, y - 10, TextStyle.highlight, enchantSlot.mainLabel.text);
                if (enchantSlot.leftLabel != null) enchantSlot.leftLabel.draw(x + HudLayout.barWidth / 4 * 3 + 2, y - 10, TextStyle.highlight, enchantSlot.leftLabel.text);
            } else {
                if (enchantSlot.mainLabel != null) enchantSlot.mainLabel.draw(x + HudLayout.barWidth / 4, y - 15, null, enchantSlot.mainLabel.text);
                if (enchantSlot.leftLabel != null) enchantSlot.leftLabel.draw(x + HudLayout.barWidth / 4 * 3 + 2, y - 15, null, enchantSlot.leftLabel.text);
            }
        } else if (ChatScreen.showButtons) {
            if (enchantSlot.mainLabel != null) enchantSlot.mainLabel.draw(MenuItem.itemWidth / 2 + 2, ChatScreen.anchorY - MenuItem.itemHeight / 2 - 2, null, enchantSlot.mainLabel.text);
            if (enchantSlot.leftLabel != null) enchantSlot.leftLabel.draw(MenuItem.itemWidth + MenuItem.itemWidth / 2 + 4, ChatScreen.anchorY - MenuItem.itemHeight / 2 - 2, null, enchantSlot.leftLabel.text);
            if (enchantSlot.rightLabel != null) enchantSlot.rightLabel.draw(ChatScreen.anchorX - MenuItem.itemWidth / 2 - 2, ChatScreen.anchorY - MenuItem.itemHeight / 2 - 2, null, enchantSlot.rightLabel.text);
        }
        // The main label is looked up by identity, so it is added at most once and removed by its
        // found index.
        if (enchantSlot.items != null && enchantSlot.mainLabel != null) {
            boolean found = false;
            int foundIdx = -1;
            for (int i = 0; i < enchantSlot.items.size(); i++) {
                if (enchantSlot.items.get(i) == enchantSlot.mainLabel) {
                    found = true;
                    foundIdx = i;
                    break;
                }
            }
            if (EnchantSlot.targetItem != null) {
                if (!found) enchantSlot.items.add(enchantSlot.mainLabel);
            } else {
                if (found && foundIdx >= 0) enchantSlot.items.removeAt(foundIdx);
            }
        }
        
        long now = TimeUtil.now();
        // The auto step runs after drawing on every accepted call.
        autoEnchantTick(now);
    }
    
    /**
     * Refuses when no item is placed or the item already meets the target. A scroll already in the
     * slot becomes the configured scroll. The start level resets to 1 if it is above the item's
     * current level.
     */
    public static void startAutoEnchant() {

        if (EnchantSlot.targetItem == null) {
            ChatScreen.showMessage("Chua dat do vao o cuong hoa!");
            return;
        }
        if (EnchantSlot.targetItem.subCategory >= enchantTarget) {
            ChatScreen.showMessage("Trang bi da dat cap +" + EnchantSlot.targetItem.subCategory + "!");
            return;
        }
        // Ghi nhớ bùa đang đặt trong ô cường hóa
        if (EnchantSlot.scrollPlaced && EnchantSlot.placedScroll != null) {
            enchantScrollType = EnchantSlot.placedScroll.id;
            if (enchantFromLevel > EnchantSlot.targetItem.subCategory) {
                enchantFromLevel = 1;
            }
        }
        autoEnchantOn = true;
        EnchantSlot.busy = true;
        // The first action is delayed by 200 ms.
        enchantNextTime = TimeUtil.now() + 200;
        ChatScreen.showMessage("Bat dau Auto Cuong Hoa len +" + enchantTarget + "!");
    }

    /**
     * A null or empty reason stops the run without a toast.
     */
    public static void stopAutoEnchant(String reason) {
        autoEnchantOn = false;
        EnchantSlot.busy = false;
        if (reason != null && reason.length() > 0) {
            ChatScreen.showMessage(reason);
        }
    }

    /**
     * Each call takes at most one step: the stop checks, a wait for the slot stage, the
     * next-action time, scroll handling, then an enhance request.
     */
    public static void autoEnchantTick(long now) {

        if (!autoEnchantOn) return;
        if (EnchantSlot.targetItem == null) {
            stopAutoEnchant("Da dung Auto (Khong tim thay trang bi).");
            return;
        }
        if (EnchantSlot.targetItem.subCategory >= enchantTarget) {
            stopAutoEnchant("Cuong hoa thanh cong! Da dat cap +" + EnchantSlot.targetItem.subCategory + "!");
            return;
        }
        // Level 15 is a hard stop whatever the target is.
        if (EnchantSlot.targetItem.subCategory >= 15) {
            stopAutoEnchant("Trang bi da dat cap toi da (+15)!");
            return;
        }
        // A non-zero stage means an earlier action is still in flight, so any open menu is closed
        // to keep it from blocking.
        if (EnchantSlot.stage != 0) {
            EnchantSlot.busy = true;
            if (ChatScreen.menuHost != null && ChatScreen.menuHost.visible) {
                ChatScreen.menuHost.close(); // Đóng menu tạm để quá trình tự động không bị cản trở
            }
            return;
        }
        // Pacing comes from the previous step: 300 ms after a scroll change, 500 ms after an
        // enhance request.
        if (now < enchantNextTime) return;
        
        // Lấy bùa đang đặt làm bùa cấu hình nếu chưa chọn
        if (EnchantSlot.scrollPlaced && EnchantSlot.placedScroll != null && enchantScrollType == 0) {
            // A scroll placed by hand is adopted when none is configured, and it applies from
            // level 1.
            enchantScrollType = EnchantSlot.placedScroll.id;
            enchantFromLevel = 1;
        }

        // Example with scroll 12 from +7: at +5 any placed scroll is removed first. From +7 the
        // scroll is placed, and every later step sends an enhance request.
        if (enchantScrollType != 0 && EnchantSlot.targetItem.subCategory >= enchantFromLevel) {
            // Đã tới cấp dùng bùa: đặt bùa cấu hình vào ô nếu chưa có
            Scroll sc = findScrollById(enchantScrollType);
            // With no matching scroll in the inventory and no correct one in the slot, the run
            // ends.
            if (sc == null && (!EnchantSlot.scrollPlaced || EnchantSlot.placedScroll == null || EnchantSlot.placedScroll.id != enchantScrollType)) {
                stopAutoEnchant("Da het " + getEnchantName(enchantScrollType) + "!");
                return;
            }
            // Places the scroll with action 0, then waits 300 ms before enhancing.
            if ((!EnchantSlot.scrollPlaced || EnchantSlot.placedScroll == null || EnchantSlot.placedScroll.id != enchantScrollType) && sc != null) {
                EnchantSlot.placedScroll = sc;
                PacketSender.getInstance().sendEnchantAction((byte)0, (short)sc.id, (byte)7);
                EnchantSlot.scrollPlaced = true;
                enchantNextTime = now + 300;
                return;
            }
        } else if (EnchantSlot.scrollPlaced && enchantScrollType != 0 && EnchantSlot.targetItem.subCategory < enchantFromLevel) {
            // Chưa tới cấp dùng bùa: gỡ bùa đang đặt
            if (EnchantSlot.placedScroll != null) PacketSender.getInstance().sendEnchantAction((byte)1, (short)EnchantSlot.placedScroll.id, (byte)7);
            // Removal is sent with action 1, and the slot is then marked empty.
            EnchantSlot.scrollPlaced = false;
            EnchantSlot.placedScroll = null;
            enchantNextTime = now + 300;
            return;
        }

        // Gửi yêu cầu cường hóa
        EnchantSlot.busy = true;
        // Action 2 carries the chosen currency. Within this class, busy is cleared only by
        // stopAutoEnchant.
        enchantNextTime = now + 500;
        PacketSender.getInstance().sendEnchantAction((byte)2, (short)0, (byte)enchantCurrency);
    }
    
    // === Menu ===
    public static void handleMenuTap() {
        // Checks three screen rectangles in order and acts on the first hit. Each path clears the
        // dialog and input blocks and requests the menu before acting.
        try {
            // Nút "Tiện Ích"
            if (ChatScreen.hitTest(0, 66, 55, 32)) {
                ChatScreen.dialogBlocked = false;
                ChatScreen.inputBlocked = false;
                ChatScreen.closeRequested = false;
                ChatScreen.menuRequested = true;
                showUtilityMenu();
                return;
            }
            
            // Nút "Menu Mod"
            if (ChatScreen.hitTest(0, 98, 55, 34)) {
                ChatScreen.dialogBlocked = false;
                ChatScreen.inputBlocked = false;
                ChatScreen.closeRequested = false;
                ChatScreen.menuRequested = true;
                showModMenu();
                return;
            }
            
            // Nút Auto ON/OFF nhanh (dòng trạng thái Auto)
            if (ChatScreen.hitTest(0, 46, 70, 20)) {
                ChatScreen.dialogBlocked = false;
                ChatScreen.inputBlocked = false;
                ChatScreen.closeRequested = false;
                ChatScreen.menuRequested = true;
                // A hit on the status row toggles auto directly instead of opening a menu.
                toggleAutoMaster();
                return;
            }
        } catch (Exception e) {
        }
    }
    
    /**
     * Turning auto off also drops a kind-1 target so the attack logic lets go of it. Every toggle
     * is saved.
     */
    public static void toggleAutoMaster() {
        autoMaster = !autoMaster;
        if (autoMaster) {
            ChatScreen.showMessage("Auto: BAT");
        } else {
            ChatScreen.showMessage("Auto: TAT");
            if (GameScreen.target != null && GameScreen.target.kind == 1) {
                GameScreen.target = null;
            }
        }
        saveConfig();
    }
    
    /**
     * Builds the main menu, with each entry's type code handled in onMenuAction. Current states
     * appear in brackets, so reopening the menu after a change shows the new values.
     */
    public static void showModMenu() {
        try {
            ChatScreen.dialogBlocked = false;
            ChatScreen.inputBlocked = false;
            ChatScreen.closeRequested = false;
            ChatScreen.menuRequested = true;
            ItemList ml = new ItemList("MOD HSO - TOOLKIT");
            ml.add(new MenuItem("Auto Tong Hop: " + (autoMaster ? "[BAT]" : "[TAT]"), 1, instance));
            ml.add(new MenuItem("Tu Dong Danh: " + (autoAttack ? "[BAT]" : "[TAT]"), 2, instance));
            ml.add(new MenuItem("Tu Dong Nhat: " + (autoPickup ? "[BAT]" : "[TAT]"), 3, instance));
            
            String reviveStr = autoRevive ? (reviveMode == 0 ? "[Ve Lang]" : "[Tai Cho]") : "[TAT]";
            ml.add(new MenuItem("Tu Dong Hoi Sinh: " + reviveStr, 4, instance));
            
            // The threshold is shown only when the feature is on.
            String hpStr = autoHealHp ? ("[" + hpThreshold + "%]") : "[TAT]";
            ml.add(new MenuItem("Tu Dong Bom Mau: " + hpStr, 5, instance));
            
            String mpStr = autoHealMp ? ("[" + mpThreshold + "%]") : "[TAT]";
            ml.add(new MenuItem("Tu Dong Bom Mana: " + mpStr, 6, instance));
            
            String itemStr = autoMount ? ("[" + mountName + "]") : "[TAT]";
            ml.add(new MenuItem("Tu Dong Len Thu Cuoi: " + itemStr, 7, instance));
            ml.add(new MenuItem("T\u1ef1 d\u00f9ng L\u1eeda Thi\u00eang: " + (autoUseFire ? "[B\u1eacT]" : "[T\u1eaeT]"), AUTO_FIRE_KEY, instance));
            ml.add(new MenuItem("T\u1ef1 d\u00f9ng B\u00ecnh d\u1ea7u (c\u1ea5p 3): " + (autoUseOil ? "[B\u1eacT]" : "[T\u1eaeT]"), AUTO_OIL_KEY, instance));
            
            String sellStr = autoSellWhenFull ? "[BAT]" : "[TAT]";
            ml.add(new MenuItem("Tu Dong Ban Khi Day: " + sellStr, 8, instance));
            
            String petFeedStr = petFeed ? "[BAT]" : "[TAT]";
            ml.add(new MenuItem("Cho Pet An: " + petFeedStr, 9, instance));
            
            ml.add(new MenuItem("Tu Dong Dang Nhap: " + (autoLogin ? "[BAT]" : "[TAT]"), 13, instance));
            
            // Tốc độ game
            ml.add(new MenuItem("Toc Do Game: [" + getSpeedLabel() + "]", 10, instance));
            // These modules add their own entries between the speed entry and the save entry.
            TargetSwitch.addMenuEntry(ml);
            SkillBar.addMenuEntry(ml);
            ml.add(new MenuItem("Luu Cai Dat Ngay", 11, instance));
            ml.add(new MenuItem("T\u1ef1 v\u00e0o khu 2: " + (ZoneAutoJoin.autoJoinEnabled ? "[B\u1eacT]" : "[T\u1eaeT]"), 15, instance));
            ml.add(new MenuItem("Auto M\u1edf Ly", 16, instance));
            ml.add(new MenuItem("Auto Cuong Hoa", 30, instance));
            ml.add(new MenuItem(">> MENU TIEN ICH <<", 14, instance));
            ml.add(new MenuItem("Dong", 12, instance));
            ChatScreen.menuHost.show(ml, 2, "MOD HSO - TOOLKIT", false, null);
            ChatScreen.dialogBlocked = false;
            ChatScreen.inputBlocked = false;
            ChatScreen.closeRequested = false;
            ChatScreen.menuRequested = true;
        } catch (Exception e) {}
    }

    /**
     * Type 21 entries carry the threshold as their value; value 0 turns healing off and type 90
     * goes back. A star marks the active choice.
     */
    public static void showHpPotionMenu() {
        try {
            ItemList ml = new ItemList("CAI DAT BOM MAU");
            ml.add(new MenuItem(autoHealHp ? "Tat Tu Dong Bom Mau" : "Tat (Hien dang tat)", 21, 0, instance));
            ml.add(new MenuItem("Bom khi duoi 30% HP" + (autoHealHp && hpThreshold == 30 ? " *" : ""), 21, 30, instance));
            ml.add(new MenuItem("Bom khi duoi 50% HP" + (autoHealHp && hpThreshold == 50 ? " *" : ""), 21, 50, instance));
            ml.add(new MenuItem("Bom khi duoi 70% HP (Khuyen dung)" + (autoHealHp && hpThreshold == 70 ? " *" : ""), 21, 70, instance));
            ml.add(new MenuItem("Bom khi duoi 85% HP" + (autoHealHp && hpThreshold == 85 ? " *" : ""), 21, 85, instance));
            ml.add(new MenuItem("Quay lai", 90, 0, instance));
            ChatScreen.menuHost.show(ml, 2, "CAI DAT BOM MAU", false, null);
        } catch (Exception e) {}
    }
    
    /**
     * Same layout as the HP menu, using type 22 for MP.
     */
    public static void showMpPotionMenu() {
        try {
            ItemList ml = new ItemList("CAI DAT BOM MANA");
            ml.add(new MenuItem(autoHealMp ? "Tat Tu Dong Bom Mana" : "Tat (Hien dang tat)", 22, 0, instance));
            ml.add(new MenuItem("Bom khi duoi 30% MP" + (autoHealMp && mpThreshold == 30 ? " *" : ""), 22, 30, instance));
            ml.add(new MenuItem("Bom khi duoi 50% MP (Khuyen dung)" + (autoHealMp && mpThreshold == 50 ? " *" : ""), 22, 50, instance));
            ml.add(new MenuItem("Bom khi duoi 70% MP" + (autoHealMp && mpThreshold == 70 ? " *" : ""), 22, 70, instance));
            ml.add(new MenuItem("Bom khi duoi 85% MP" + (autoHealMp && mpThreshold == 85 ? " *" : ""), 22, 85, instance));
            ml.add(new MenuItem("Quay lai", 90, 0, instance));
            ChatScreen.menuHost.show(ml, 2, "CAI DAT BOM MANA", false, null);
        } catch (Exception e) {}
    }
    
    /**
     * Entry values are the inventory index plus 2, which keeps 0 for off and 1 for any mount.
     * onMenuAction subtracts 2 and checks the item at that index again.
     */
    public static void showMountMenu() {
        try {
            ItemList ml = new ItemList("THU CUOI TRONG RUONG");
            ml.add(new MenuItem(autoMount ? "Tat Tu Dong Len Thu" : "Tat (Hien dang tat)", 23, 0, instance));
            ml.add(new MenuItem("Bat ky (Thu trong ruong)" + (autoMount && mountId == 0 ? " *" : ""), 23, 1, instance));
            int count = 0;
            if (Item.inventory != null) {
                for (int i = 0; i < Item.inventory.size(); i++) {
                    Item it = (Item) Item.inventory.get(i);
                    if (it == null || !isMountItem(it)) continue;
                    int id = idOf(it);
                    String name = (it.name != null && it.name.length() > 0) ? it.name : "Thu cuoi #" + id;
                    String extra = (autoMount && mountId == id) ? " *" : "";
                    ml.add(new MenuItem(name + extra, 23, i + 2, instance));
                    count++;
                }
            }
            // When no mount is found, a placeholder with the back code keeps the list from being
            // only the back entry.
            if (count == 0) {
                ml.add(new MenuItem("(Khong tim thay thu cuoi)", 90, 0, instance));
            }
            ml.add(new MenuItem("Quay lai", 90, 0, instance));
            ChatScreen.menuHost.show(ml, 2, "TU DONG LEN THU CUOI", false, null);
        } catch (Exception e) {}
    }

    /**
     * Type 24 values 0..4 toggle the flags, and value 5 starts an immediate sale.
     */
    public static void showSellMenu() {
        try {
            ItemList ml = new ItemList("CAI DAT BAN DO");
            ml.add(new MenuItem("Tu Dong Ban Khi Day: " + (autoSellWhenFull ? "[BAT]" : "[TAT]"), 24, 0, instance));
            ml.add(new MenuItem("Ban Do Trang: " + (sellWhite ? "[BAT]" : "[TAT]"), 24, 1, instance));
            ml.add(new MenuItem("Ban Do Xanh: " + (sellGreen ? "[BAT]" : "[TAT]"), 24, 2, instance));
            ml.add(new MenuItem("Ban Do Vang: " + (sellYellow ? "[BAT]" : "[TAT]"), 24, 3, instance));
            ml.add(new MenuItem("Ban Do Tim: " + (sellPurple ? "[BAT]" : "[TAT]"), 24, 4, instance));
            ml.add(new MenuItem(">> BAN NGAY DO DA CHON <<", 24, 5, instance));
            ml.add(new MenuItem("Quay lai", 90, 0, instance));
            ChatScreen.menuHost.show(ml, 2, "CAI DAT BAN DO", false, null);
        } catch (Exception e) {}
    }

    /**
     * Type 25 values 0..5 toggle the flags, and value 6 opens the speed submenu.
     */
    public static void showPetMenu() {
        try {
            ItemList ml = new ItemList("CHO PET AN");
            ml.add(new MenuItem("Tu Dong Cho An: " + (petFeed ? "[BAT]" : "[TAT]"), 25, 0, instance));
            ml.add(new MenuItem("Cho An Keo: " + (feedCandy ? "[BAT]" : "[TAT]"), 25, 1, instance));
            ml.add(new MenuItem("Cho An Rac Trang: " + (feedWhiteTrash ? "[BAT]" : "[TAT]"), 25, 2, instance));
            ml.add(new MenuItem("Cho An Rac Xanh: " + (feedGreenTrash ? "[BAT]" : "[TAT]"), 25, 3, instance));
            ml.add(new MenuItem("Cho An Rac Vang: " + (feedYellowTrash ? "[BAT]" : "[TAT]"), 25, 4, instance));
            ml.add(new MenuItem("Cho An Rac Tim: " + (feedPurpleTrash ? "[BAT]" : "[TAT]"), 25, 5, instance));
            ml.add(new MenuItem("Toc Do Cho An: [" + petFeedDelayMs + "ms]", 25, 6, instance));
            ml.add(new MenuItem("Quay lai", 90, 0, instance));
            ChatScreen.menuHost.show(ml, 2, "CHO PET AN", false, null);
        } catch (Exception e) {}
    }

    /**
     * Type 26 values 1..4 choose the delays. The back entry uses type 25 with value 99, which
     * reopens the pet menu without saving.
     */
    public static void showFeedSpeedMenu() {
        try {
            ItemList ml = new ItemList("TOC DO CHO AN");
            ml.add(new MenuItem("Nhanh (600ms - Khuyen dung)" + (petFeedDelayMs == 600 ? " *" : ""), 26, 1, instance));
            ml.add(new MenuItem("Vua (800ms)" + (petFeedDelayMs == 800 ? " *" : ""), 26, 2, instance));
            ml.add(new MenuItem("Cham (1000ms)" + (petFeedDelayMs == 1000 ? " *" : ""), 26, 3, instance));
            ml.add(new MenuItem("Rat cham (1500ms)" + (petFeedDelayMs == 1500 ? " *" : ""), 26, 4, instance));
            ml.add(new MenuItem("Quay lai", 25, 99, instance));
            ChatScreen.menuHost.show(ml, 2, "TOC DO CHO AN", false, null);
        } catch (Exception e) {}
    }
    
    /**
     * Type 27 carries the speed in tenths as its value.
     */
    public static void showGameSpeedMenu() {
        try {
            ItemList ml = new ItemList("TOC DO GAME");
            ml.add(new MenuItem("Chuan (x1.0)" + (gameSpeed == 10 ? " *" : ""), 27, 10, instance));
            ml.add(new MenuItem("Nhanh (x1.5)" + (gameSpeed == 15 ? " *" : ""), 27, 15, instance));
            ml.add(new MenuItem("Sieu toc (x2.0)" + (gameSpeed == 20 ? " *" : ""), 27, 20, instance));
            ml.add(new MenuItem("Cuc toc (x2.5)" + (gameSpeed == 25 ? " *" : ""), 27, 25, instance));
            ml.add(new MenuItem("Sieu toc 3x (x3.0)" + (gameSpeed == 30 ? " *" : ""), 27, 30, instance));
            ml.add(new MenuItem("Than toc 4x (x4.0)" + (gameSpeed == 40 ? " *" : ""), 27, 40, instance));
            ml.add(new MenuItem("Toi da 5x (x5.0)" + (gameSpeed == 50 ? " *" : ""), 27, 50, instance));
            ml.add(new MenuItem("Quay lai", 90, 0, instance));
            ChatScreen.menuHost.show(ml, 2, "TOC DO GAME", false, null);
        } catch (Exception e) {}
    }
    
    /**
     * Codes 201..213 lead to shops and submenus in onMenuAction.
     */
    public static void showUtilityMenu() {
        try {
            ChatScreen.dialogBlocked = false;
            ChatScreen.inputBlocked = false;
            ChatScreen.closeRequested = false;
            ChatScreen.menuRequested = true;
            ItemList ml = new ItemList("MENU TIEN ICH");
            ml.add(new MenuItem("Cua hang (Lisa)", 201, instance));
            ml.add(new MenuItem("Trang bi", 202, instance));
            ml.add(new MenuItem("Phap su (Shop NL)", 203, instance));
            ml.add(new MenuItem("Cuong hoa", 204, instance));
            ml.add(new MenuItem("Chuyen hoa", 205, instance));
            ml.add(new MenuItem("Kham ngoc", 206, instance));
            ml.add(new MenuItem("Hop ngoc", 207, instance));
            ml.add(new MenuItem("Duc lo", 208, instance));
            ml.add(new MenuItem("Ruong do", 209, instance));
            ml.add(new MenuItem("Kho bang", 210, instance));
            ml.add(new MenuItem("Chuong thu", 211, instance));
            ml.add(new MenuItem("Me day", 212, instance));
            ml.add(new MenuItem("Tat ca NPC", 213, instance));
            ml.add(new MenuItem("Dong", 12, instance));
            ChatScreen.menuHost.show(ml, 2, "MENU TIEN ICH", false, null);
            ChatScreen.dialogBlocked = false;
            ChatScreen.inputBlocked = false;
            ChatScreen.closeRequested = false;
            ChatScreen.menuRequested = true;
        } catch (Throwable t) {}
    }

    /**
     * Types 220..222 carry the shop option as their value; back uses 200.
     */
    public static void showEquipShopMenu() {
        try {
            ChatScreen.dialogBlocked = false;
            ChatScreen.inputBlocked = false;
            ChatScreen.closeRequested = false;
            ChatScreen.menuRequested = true;
            ItemList ml = new ItemList("CUA HANG TRANG BI");
            ml.add(new MenuItem("Do theo phai", 220, 0, instance));
            ml.add(new MenuItem("Ao Quan Chien Binh", 221, 0, instance));
            ml.add(new MenuItem("Ao Quan Sat Thu", 221, 1, instance));
            ml.add(new MenuItem("Ao Quan Phap Su", 221, 2, instance));
            ml.add(new MenuItem("Ao Quan Xa Thu", 221, 3, instance));
            ml.add(new MenuItem("Vu Khi Chien Binh", 222, 0, instance));
            ml.add(new MenuItem("Vu Khi Sat Thu", 222, 1, instance));
            ml.add(new MenuItem("Vu Khi Phap Su", 222, 2, instance));
            ml.add(new MenuItem("Vu Khi Xa Thu", 222, 3, instance));
            ml.add(new MenuItem("Che tao Tinh Tu", 220, 3, instance));
            ml.add(new MenuItem("Nang cap Tinh Tu", 220, 4, instance));
            ml.add(new MenuItem("NPC Doubar", 220, 5, instance));
            ml.add(new MenuItem("NPC Hammer", 220, 6, instance));
            ml.add(new MenuItem("Quay lai", 200, instance));
            ChatScreen.menuHost.show(ml, 2, "CUA HANG TRANG BI", false, null);
            ChatScreen.dialogBlocked = false;
            ChatScreen.inputBlocked = false;
            ChatScreen.closeRequested = false;
            ChatScreen.menuRequested = true;
        } catch (Throwable t) {}
    }

    /**
     * Without a guild, this shows a message and opens no menu.
     */
    public static void showGuildVaultMenu() {
        try {
            if (GameScreen.player == null || GameScreen.player.guild == null || GameScreen.player.guild.notJoined) {
                ChatScreen.showMessage("Ban chua gia nhap bang hoi!");
                return;
            }
            ChatScreen.dialogBlocked = false;
            ChatScreen.inputBlocked = false;
            ChatScreen.closeRequested = false;
            ChatScreen.menuRequested = true;
            ItemList ml = new ItemList("KHO BANG HOI");
            ml.add(new MenuItem("Mo kho bang", 240, 0, instance));
            ml.add(new MenuItem("Menu Zoro", 240, 3, instance));
            ml.add(new MenuItem("Quay lai", 200, instance));
            ChatScreen.menuHost.show(ml, 2, "KHO BANG HOI", false, null);
            ChatScreen.dialogBlocked = false;
            ChatScreen.inputBlocked = false;
            ChatScreen.closeRequested = false;
            ChatScreen.menuRequested = true;
        } catch (Throwable t) {}
    }

    public static void showPetShopMenu() {
        try {
            ChatScreen.dialogBlocked = false;
            ChatScreen.inputBlocked = false;
            ChatScreen.closeRequested = false;
            ChatScreen.menuRequested = true;
            ItemList ml = new ItemList("CHUONG THU & PET");
            ml.add(new MenuItem("Chuong thu", 250, 0, instance));
            ml.add(new MenuItem("Shop thuc an", 250, 1, instance));
            ml.add(new MenuItem("Shop trung", 250, 2, instance));
            ml.add(new MenuItem("Menu Pet", 250, 3, instance));
            ml.add(new MenuItem("Quay lai", 200, instance));
            ChatScreen.menuHost.show(ml, 2, "CHUONG THU & PET", false, null);
            ChatScreen.dialogBlocked = false;
            ChatScreen.inputBlocked = false;
            ChatScreen.closeRequested = false;
            ChatScreen.menuRequested = true;
        } catch (Throwable t) {}
    }

    /**
     * Type 230 values are sent as the menu option, except 99, which selects the NPC option
     * instead.
     */
    public static void showTrainingMenu() {
        try {
            ChatScreen.dialogBlocked = false;
            ChatScreen.inputBlocked = false;
            ChatScreen.closeRequested = false;
            ChatScreen.menuRequested = true;
            ItemList ml = new ItemList("ME DAY - PHAP SU");
            ml.add(new MenuItem("Nang cap", 230, 8, instance));
            ml.add(new MenuItem("Hop nguyen lieu", 230, 3, instance));
            ml.add(new MenuItem("Me day Chien Binh", 230, 4, instance));
            ml.add(new MenuItem("Me day Sat Thu", 230, 6, instance));
            ml.add(new MenuItem("Me day Phap Su", 230, 5, instance));
            ml.add(new MenuItem("Me day Xa Thu", 230, 7, instance));
            ml.add(new MenuItem("Doi dong sat thuong", 230, 9, instance));
            ml.add(new MenuItem("Doi % sat thuong", 230, 10, instance));
            ml.add(new MenuItem("Menu Phap Su", 230, 99, instance));
            ml.add(new MenuItem("Quay lai", 200, instance));
            ChatScreen.menuHost.show(ml, 2, "ME DAY - PHAP SU", false, null);
            ChatScreen.dialogBlocked = false;
            ChatScreen.inputBlocked = false;
            ChatScreen.closeRequested = false;
            ChatScreen.menuRequested = true;
        } catch (Throwable t) {}
    }

    /**
     * The values are negative ids handed to type 252, which uses each one as both shop id and
     * option byte.
     */
    public static void showAllNpcMenu() {
        try {
            ChatScreen.dialogBlocked = false;
            ChatScreen.inputBlocked = false;
            ChatScreen.closeRequested = false;
            ChatScreen.menuRequested = true;
            ItemList ml = new ItemList("TAT CA NPC");
            ml.add(new MenuItem("NPC tren ban do", 251, 1, instance));
            ml.add(new MenuItem("Phap Su", 252, -36, instance));
            ml.add(new MenuItem("Lisa", 252, -3, instance));
            ml.add(new MenuItem("Hammer", 252, -5, instance));
            ml.add(new MenuItem("Doubar", 252, -4, instance));
            ml.add(new MenuItem("Titus / Aman", 252, -7, instance));
            ml.add(new MenuItem("Zoro Bang", 252, -2, instance));
            ml.add(new MenuItem("Zulu Toc", 252, -8, instance));
            ml.add(new MenuItem("Mr Paul Thu", 252, -52, instance));
            ml.add(new MenuItem("Miss Anna", 252, -44, instance));
            ml.add(new MenuItem("Quan ly Pet", 252, -42, instance));
            ml.add(new MenuItem("Cuop Bien", 252, -34, instance));
            ml.add(new MenuItem("Loi Dai", 252, -81, instance));
            ml.add(new MenuItem("Bang Xep Hang", 252, -32, instance));
            ml.add(new MenuItem("Quay lai", 200, instance));
            ChatScreen.menuHost.show(ml, 2, "TAT CA NPC", false, null);
            ChatScreen.dialogBlocked = false;
            ChatScreen.inputBlocked = false;
            ChatScreen.closeRequested = false;
            ChatScreen.menuRequested = true;
        } catch (Throwable t) {}
    }

    /**
     * Lists each kind-2 entity once per id. Names are cut to 14 characters, and an entity without
     * a name gets one built from its id.
     */
    public static void showNearbyNpcMenu() {
        try {
            ChatScreen.dialogBlocked = false;
            ChatScreen.inputBlocked = false;
            ChatScreen.closeRequested = false;
            ChatScreen.menuRequested = true;
            ItemList ml = new ItemList("NPC TREN BAN DO");
            ItemList seen = new ItemList();
            if (Game.entities != null) {
                int size = Game.entities.size();
                for (int i = 0; i < size; i++) {
                    Character c = (Character) Game.entities.get(i);
                    if (c == null || c.kind != 2) continue;
                    int id = c.id;
                    boolean dup = false;
                    // The duplicate check scans every id seen so far, so the work grows with the
                    // square of the NPC count.
                    for (int j = 0; j < seen.size(); j++) {
                        Integer old = (Integer) seen.get(j);
                        if (old != null && old.intValue() == id) {
                            dup = true;
                            break;
                        }
                    }
                    if (dup) continue;
                    seen.add(new Integer(id));
                    String name = (c.name != null && c.name.length() > 0) ? c.name : "NPC " + id;
                    if (name.length() > 14) name = name.substring(0, 14);
                    ml.add(new MenuItem(name, 252, id, instance));
                }
            }
            // An empty list gets a placeholder that returns to the all-NPC menu.
            if (ml.size() == 0) {
                ml.add(new MenuItem("(Khong co NPC nao)", 213, instance));
            }
            ml.add(new MenuItem("Quay lai", 213, instance));
            ChatScreen.menuHost.show(ml, 2, "NPC TREN BAN DO", false, null);
            ChatScreen.dialogBlocked = false;
            ChatScreen.inputBlocked = false;
            ChatScreen.closeRequested = false;
            ChatScreen.menuRequested = true;
        } catch (Throwable t) {}
    }

    
    // === Menu Callback ===
    public void onMenuAction(int type, int value) {
        // Dispatch for every menu built here. Types 15 and 16 are matched on the full value;
        // everything else is reduced to its low byte first, so 257 becomes 1. Errors are
        // swallowed.
        try {
            // Mục 15/16 được xử lý trước khi lấy byte thấp
            if (type == 15) {
                ZoneAutoJoin.showMenu();
                return;
            }
            if (type == 16) {
                AutoOpener.showMenu();
                return;
            }
            
            type = type & 0xFF;
            switch (type) {
                case 1: // Auto tong hop
                    toggleAutoMaster();
                    showModMenu();
                    break;
                    
                case 2: // Auto danh
                    autoAttack = !autoAttack;
                    ChatScreen.showMessage("Tu Dong Danh: " + (autoAttack ? "BAT" : "TAT"));
                    saveConfig();
                    showModMenu();
                    break;
                    
                case 3: // Auto nhat
                    autoPickup = !autoPickup;
                    ChatScreen.showMessage("Tu Dong Nhat: " + (autoPickup ? "BAT" : "TAT"));
                    saveConfig();
                    showModMenu();
                    break;
                    
                case 4: // Auto hoi sinh
                    // Cycles from off to mode 0, then mode 1, then back to off.
                    if (!autoRevive) {
                        autoRevive = true;
                        reviveMode = 0;
                        ChatScreen.showMessage("Hoi Sinh: Ve Lang");
                    } else if (reviveMode == 0) {
                        reviveMode = 1;
                        ChatScreen.showMessage("Hoi Sinh: Tai Cho");
                    } else {
                        autoRevive = false;
                        ChatScreen.showMessage("Hoi Sinh: TAT");
                    }
                    saveConfig();
                    showModMenu();
                    break;
                    
                case 5: // Auto HP Setup
                    showHpPotionMenu();
                    break;
                    
                case 6: // Auto MP Setup
                    showMpPotionMenu();
                    break;
                    
                case 7: // Auto lên thú cưỡi
                    showMountMenu();
                    break;

                case AUTO_FIRE_KEY: // Tự dùng lửa thiêng
                    autoUseFire = !autoUseFire;
                    // Clearing the scan time lets the next tick scan immediately.
                    lastFireScanTime = 0;
                    saveConfig();
                    showModMenu();
                    break;

                case AUTO_OIL_KEY: // Tự dùng bình dầu
                    autoUseOil = !autoUseOil;
                    lastFireScanTime = 0;
                    saveConfig();
                    showModMenu();
                    break;

                case 21: { // Cài đặt % HP
                    // A value of zero or below turns healing off and keeps the old threshold.
                    if (value <= 0) {
                        autoHealHp = false;
                        ChatScreen.showMessage("Tu Dong Bom Mau: TAT");
                    } else {
                        autoHealHp = true;
                        hpThreshold = value;
                        ChatScreen.showMessage("Bom mau khi duoi: " + hpThreshold + "% HP");
                    }
                    saveConfig();
                    showHpPotionMenu();
                    break;
                }
                case 22: { // Cài đặt % MP
                    if (value <= 0) {
                        autoHealMp = false;
                        ChatScreen.showMessage("Tu Dong Bom Mana: TAT");
                    } else {
                        autoHealMp = true;
                        mpThreshold = value;
                        ChatScreen.showMessage("Bom mana khi duoi: " + mpThreshold + "% MP");
                    }
                    saveConfig();
                    showMpPotionMenu();
                    break;
                }
                case 23: { // Cài đặt Tự Lên Thú Cưỡi
                    // Value 0 turns mounting off, 1 selects any mount, and larger values select a
                    // mount by inventory index.
                    if (value == 0) {
                        autoMount = false;
                        ChatScreen.showMessage("Tu Dong Len Thu: TAT");
                    } else if (value == 1) {
                        autoMount = true;
                        mountId = 0;
                        mountName = "Bat ky";
                        ChatScreen.showMessage("Tu Dong Len Thu: Bat ky");
                        useBestMount();
                    } else {
                        int idx = value - 2;
                        // The item at that index must still exist and be a mount; otherwise
                        // nothing changes, though the config is still saved.
                        if (Item.inventory != null && idx >= 0 && idx < Item.inventory.size()) {
                            Item it = (Item) Item.inventory.get(idx);
                            if (it != null && isMountItem(it)) {
                                int id = idOf(it);
                                autoMount = true;
                                mountId = id;
                                mountName = (it.name != null && it.name.length() > 0) ? it.name : ("Thu #" + id);
                                ChatScreen.showMessage("Chon thu cuoi: " + mountName);
                                useBestMount();
                            }
                        }
                    }
                    saveConfig();
                    showMountMenu();
                    break;
                }
                case 24: { // Cấu hình Tự Bán Đồ
                    if (value == 0) {
                        autoSellWhenFull = !autoSellWhenFull;
                        ChatScreen.showMessage("Tu Dong Ban Khi Day: " + (autoSellWhenFull ? "BAT" : "TAT"));
                    } else if (value == 1) {
                        sellWhite = !sellWhite;
                        ChatScreen.showMessage("Ban do Trang: " + (sellWhite ? "BAT" : "TAT"));
                    } else if (value == 2) {
                        sellGreen = !sellGreen;
                        ChatScreen.showMessage("Ban do Xanh: " + (sellGreen ? "BAT" : "TAT"));
                    } else if (value == 3) {
                        sellYellow = !sellYellow;
                        ChatScreen.showMessage("Ban do Vang: " + (sellYellow ? "BAT" : "TAT"));
                    } else if (value == 4) {
                        sellPurple = !sellPurple;
                        ChatScreen.showMessage("Ban do Tim: " + (sellPurple ? "BAT" : "TAT"));
                    } else if (value == 5) {
                        // Starts a manual sale using the current colour flags.
                        startAutoSell();
                    }
                    saveConfig();
                    showSellMenu();
                    break;
                }
                case 25: { // Tự Cho Pet Ăn
                    if (value == 0) {
                        petFeed = !petFeed;
                        ChatScreen.showMessage("Cho Pet An: " + (petFeed ? "BAT" : "TAT"));
                    } else if (value == 1) {
                        feedCandy = !feedCandy;
                        ChatScreen.showMessage("Cho an Keo: " + (feedCandy ? "BAT" : "TAT"));
                    } else if (value == 2) {
                        feedWhiteTrash = !feedWhiteTrash;
                        ChatScreen.showMessage("Cho an do Trang: " + (feedWhiteTrash ? "BAT" : "TAT"));
                    } else if (value == 3) {
                        feedGreenTrash = !feedGreenTrash;
                        ChatScreen.showMessage("Cho an do Xanh: " + (feedGreenTrash ? "BAT" : "TAT"));
                    } else if (value == 4) {
                        feedYellowTrash = !feedYellowTrash;
                        ChatScreen.showMessage("Cho an do Vang: " + (feedYellowTrash ? "BAT" : "TAT"));
                    } else if (value == 5) {
                        feedPurpleTrash = !feedPurpleTrash;
                        ChatScreen.showMessage("Cho an do Tim: " + (feedPurpleTrash ? "BAT" : "TAT"));
                    } else if (value == 6) {
                        // Submenu values leave the case before saving, so nothing is written for
                        // them.
                        showFeedSpeedMenu();
                        break;
                    } else if (value == 99) {
                        showPetMenu();
                        break;
                    }
                    saveConfig();
                    showPetMenu();
                    break;
                }
                case 26: { // Chọn tốc độ cho ăn pet
                    // Values outside 1..4 keep the current delay, but it is still shown and saved.
                    if (value == 1) petFeedDelayMs = 600;
                    else if (value == 2) petFeedDelayMs = 800;
                    else if (value == 3) petFeedDelayMs = 1000;
                    else if (value == 4) petFeedDelayMs = 1500;
                    ChatScreen.showMessage("Toc do cho an: " + petFeedDelayMs + "ms");
                    saveConfig();
                    showPetMenu();
                    break;
                }
                case 27: { // Tốc Độ Game
                    applyGameSpeed(value);
                    showGameSpeedMenu();
                    break;
                }
                case 30: // Auto Enchant menu
                    showAutoEnchantMenu();
                    break;
                    
                case 31: // Start/Stop Auto Enchant
                    // If starting fails, the menu stays open so settings can be changed.
                    if (autoEnchantOn) {
                        stopAutoEnchant("Da dung Auto Cuong Hoa.");
                        showAutoEnchantMenu();
                    } else {
                        startAutoEnchant();
                        if (autoEnchantOn) {
                            ChatScreen.menuHost.close(); // Đóng menu
                        } else {
                            showAutoEnchantMenu(); // Nếu thất bại thì vẫn hiện menu để thử lại
                        }
                    }
                    break;
                    
                case 32: // Chon cap muc tieu
                    showEnchantTargetMenu();
                    break;
                    
                case 33: // Loai bua - cycle through standard
                    // Cycles 0, 4, 12, 13, 14 and back to 0. An adopted scroll id outside this
                    // list jumps to 0.
                    enchantScrollType = (enchantScrollType == 0) ? 4 : 
                             (enchantScrollType == 4) ? 12 : 
                             (enchantScrollType == 12) ? 13 : 
                             (enchantScrollType == 13) ? 14 : 0;
                    saveConfig();
                    showAutoEnchantMenu();
                    break;
                    
                case 34: // Chon bua tu cap
                    showScrollMenu();
                    break;
                    
                case 35: // Doi loai tien
                    // Toggles between 0 and 1; any other stored value becomes 0.
                    enchantCurrency = (enchantCurrency == 0) ? 1 : 0;
                    saveConfig();
                    showAutoEnchantMenu();
                    break;
                    
                case 36: // Mo o cuong hoa tu xa
                    // Opens the enchant panel from anywhere through menu id -36, option 0.
                    Shop.selectedShopId = -36;
                    PacketSender.getInstance().sendOpenMenu((short)-36, (byte)0, (byte)0);
                    ChatScreen.showMessage("Dang mo Cuong Hoa Trang Bi...");
                    break;
                    
                case 37: // Set target level
                    enchantTarget = value;
                    saveConfig();
                    showAutoEnchantMenu();
                    break;
                    
                case 38: // Set scroll from level
                    enchantFromLevel = value;
                    saveConfig();
                    showAutoEnchantMenu();
                    break;
                    
                case 39: // Close
                    ChatScreen.menuHost.close();
                    break;
                    
                case 200: // Quay lai menu tien ich
                    showUtilityMenu();
                    break;
                    
                case 201: // Cua hang Lisa
                    Shop.selectedShopId = -3;
                    PacketSender.getInstance().sendOpenMenu((short)-3, (byte)0, (byte)0);
                    ChatScreen.showMessage("Dang mo Cua Hang (Lisa)...");
                    break;
                    
                case 202: // Trang bi
                    showEquipShopMenu();
                    break;
                    
                case 203: // Phap su Shop NL
                    Shop.selectedShopId = -36;
                    PacketSender.getInstance().sendOpenMenu((short)-36, (byte)0, (byte)1);
                    ChatScreen.showMessage("Dang mo Shop Nguyen Lieu...");
                    break;
                    
                case 204: // Cuong hoa
                    Shop.selectedShopId = -36;
                    PacketSender.getInstance().sendOpenMenu((short)-36, (byte)0, (byte)0);
                    ChatScreen.showMessage("Dang mo Cuong Hoa Trang Bi...");
                    break;
                    
                case 205: // Chuyen hoa
                    Shop.selectedShopId = -36;
                    PacketSender.getInstance().sendOpenMenu((short)-36, (byte)0, (byte)2);
                    ChatScreen.showMessage("Dang mo Chuyen Hoa Trang Bi...");
                    break;
                    
                case 206: // Kham ngoc
                    Shop.selectedShopId = -36;
                    PacketSender.getInstance().sendOpenMenu((short)-36, (byte)0, (byte)12);
                    ChatScreen.showMessage("Dang mo Kham Ngoc...");
                    break;
                    
                case 207: // Hop ngoc
                    Shop.selectedShopId = -36;
                    PacketSender.getInstance().sendOpenMenu((short)-36, (byte)0, (byte)11);
                    ChatScreen.showMessage("Dang mo Hop Ngoc...");
                    break;

                case 208: // Duc lo Phap Su
                    Shop.selectedShopId = -36;
                    PacketSender.getInstance().sendOpenMenu((short)-36, (byte)0, (byte)13);
                    ChatScreen.showMessage("Dang mo Duc Lo Trang Bi...");
                    break;
                    
                case 209: // Ruong do
                    Shop.selectedShopId = -7;
                    PacketSender.getInstance().sendOpenMenu((short)-7, (byte)0, (byte)0);
                    ChatScreen.showMessage("Dang mo Ruong Do...");
                    break;
                    
                case 210: // Kho bang
                    showGuildVaultMenu();
                    break;
                    
                case 211: // Chuong thu
                    showPetShopMenu();
                    break;
                    
                case 212: // Me day
                    showTrainingMenu();
                    break;
                    
                case 213: // Tat ca NPC
                    showAllNpcMenu();
                    break;

                case 220: // Shop trang bi chung
                    if (value == 0) {
                        // Sends the player's class id as the option, or 0 without a player.
                        int cls = GameScreen.player != null ? GameScreen.player.classId : 0;
                        Shop.selectedShopId = -4;
                        PacketSender.getInstance().sendOpenMenu((short)-4, (byte)0, (byte)cls);
                        ChatScreen.showMessage("Dang mo Shop Ao Quan...");
                    } else if (value == 3) {
                        Shop.selectedShopId = -5;
                        PacketSender.getInstance().sendOpenMenu((short)-5, (byte)0, (byte)4);
                        ChatScreen.showMessage("Dang mo Che Tao Tinh Tu...");
                    } else if (value == 4) {
                        Shop.selectedShopId = -5;
                        PacketSender.getInstance().sendOpenMenu((short)-5, (byte)0, (byte)5);
                        ChatScreen.showMessage("Dang mo Nang Cap Tinh Tu...");
                    } else if (value == 5) {
                        Shop.selectedShopId = -4;
                        PacketSender.getInstance().sendSelectOption((byte)-4);
                    } else if (value == 6) {
                        Shop.selectedShopId = -5;
                        PacketSender.getInstance().sendSelectOption((byte)-5);
                    }
                    break;

                case 221: // Ao quan theo type
                    Shop.selectedShopId = -4;
                    PacketSender.getInstance().sendOpenMenu((short)-4, (byte)0, (byte)value);
                    ChatScreen.showMessage("Dang mo Shop Ao Quan...");
                    break;

                case 222: // Vu khi theo type
                    Shop.selectedShopId = -5;
                    PacketSender.getInstance().sendOpenMenu((short)-5, (byte)0, (byte)value);
                    ChatScreen.showMessage("Dang mo Shop Vu Khi...");
                    break;

                case 230: // Me day Phap Su
                    Shop.selectedShopId = -36;
                    // Option 99 selects the NPC's own menu; any other value opens that sub-option.
                    if (value == 99) {
                        PacketSender.getInstance().sendSelectOption((byte)-36);
                    } else {
                        PacketSender.getInstance().sendOpenMenu((short)-36, (byte)0, (byte)value);
                        ChatScreen.showMessage("Dang xu ly Me Day...");
                    }
                    break;

                case 240: // Kho bang
                    Shop.selectedShopId = -2;
                    if (value == 0) {
                        PacketSender.getInstance().sendOpenVault((byte)0);
                        ChatScreen.showMessage("Dang mo Kho Bang...");
                    } else if (value == 3) {
                        PacketSender.getInstance().sendSelectOption((byte)-2);
                    }
                    break;

                case 250: // Chuong thu
                    Shop.selectedShopId = -42;
                    if (value == 3) {
                        PacketSender.getInstance().sendSelectOption((byte)-42);
                    } else {
                        PacketSender.getInstance().sendOpenMenu((short)-42, (byte)0, (byte)value);
                        if (value == 0) ChatScreen.showMessage("Dang mo Chuong Thu...");
                        else if (value == 1) ChatScreen.showMessage("Dang mo Shop Thuc An...");
                        else if (value == 2) ChatScreen.showMessage("Dang mo Shop Trung...");
                    }
                    break;

                case 251: // Menu NPC trên bản đồ
                    if (value == 1) {
                        showNearbyNpcMenu();
                    }
                    break;

                case 252: // Gọi menu của đúng NPC id đó
                    // The value serves both as the shop id and as the option byte.
                    Shop.selectedShopId = value;
                    PacketSender.getInstance().sendSelectOption((byte)value);
                    ChatScreen.showMessage("Giao tiep NPC ID: " + value);
                    break;

                    
                    
                case 8: // Tu dong ban khi day
                    showSellMenu();
                    break;
                    
                case 9: // Cho pet an
                    showPetMenu();
                    break;

                case 90: // Quay lai
                    showModMenu();
                    break;
                    
                case 99: // Quay lai
                    showModMenu();
                    break;
                    
                case 10: // Toc do game
                    showGameSpeedMenu();
                    break;
                    
                case 11: // Luu cai dat
                    saveConfig();
                    ChatScreen.showMessage("Da luu cai dat vao bo nho!");
                    showModMenu();
                    break;
                    
                case 13: // Toggle dang nhap tu dong
                    autoLogin = !autoLogin;
                    if (autoLogin) {
                        // Turning this back on sets an attempt pending, so the next pass on the
                        // login screen logs in.
                        loginPending = true; // Đặt lại cờ đăng nhập khi bật lại
                    }
                    ChatScreen.showMessage("Tu Dong Dang Nhap: " + (autoLogin ? "BAT" : "TAT"));
                    saveConfig();
                    showModMenu();
                    break;
                    
                case 14: // Menu tien ich Shop
                    showUtilityMenu();
                    break;
            }
        } catch (Exception e) {
        }
    }
    
    // === Menu Button Draw (twin buttons) ===
    public static void drawMenuButton(Canvas g) {
        // Draws two 32x26 buttons and the optional status text, only on the game screen and with a
        // player present. Each call redraws them completely.
        try {
            // Chỉ hiển thị nút bấm khi đang ở màn chơi chính và đã có nhân vật
            if (ChatScreen.currentScreen != GameScreen.getInstance() || GameScreen.player == null) {
                return;
            }

            // Nút "Menu Mod" ở mép trái (X=6..38, Y=100..126)
            int mx = 6;
            int my = 100;
            int mw = 32;
            int mh = 26;
            
            g.setColor(0x111111);
            // A dark frame one pixel wider on each side than the button.
            g.fillRect(mx - 1, my - 1, mw + 2, mh + 2);
            
            // The fill and border colours show whether auto is on.
            if (autoMaster) {
                g.setColor(0x184818); // Dark green when ON
            } else {
                g.setColor(0x2D1D0C); // Dark brown when OFF
            }
            g.fillRect(mx, my, mw, mh);
            
            if (autoMaster) {
                g.setColor(0x32CD32); // Bright green border when ON
            } else {
                g.setColor(0xB58840); // Orange-brown border when OFF
            }
            g.drawRect(mx, my, mw, mh);
            
            MenuBase.drawText(g, "Menu", mx + mw / 2, my + 2, 2); // CENTER pivot
            MenuBase.drawText(g, "Mod", mx + mw / 2, my + 13, 2); // CENTER pivot

            // Nút "Tiện Ích" (X=6..38, Y=70..96), nằm phía trên nút Menu (Y=100)
            int ux = 6;
            int uy = 70;
            int uw = 32;
            int uh = 26;

            g.setColor(0x111111);
            g.fillRect(ux - 1, uy - 1, uw + 2, uh + 2);
            
            g.setColor(0x3B2808); // Brown button
            g.fillRect(ux, uy, uw, uh);
            
            g.setColor(0xDAA520); // Yellowish gold border
            g.drawRect(ux, uy, uw, uh);
            
            MenuBase.drawText(g, "Ti\u1ec7n", ux + uw / 2, uy + 2, 2); // CENTER pivot
            MenuBase.drawText(g, "\u00cdch", ux + uw / 2, uy + 13, 2); // CENTER pivot
            
            // Dòng chữ hiển thị phía trên nút Menu nếu bật
            if (showStatus) {
                // The status text sits above both buttons and reflects autoMaster on every frame.
                MenuBase.drawText(g, autoMaster ? "Auto: B\u1eacT" : "Auto: T\u1eaeT", 6, 52, 0);
            }
        } catch (Exception e) {
        }
    }
    // === Packet Inventory Sorting Hook ===
    public static void onInventoryPacket(PacketReader reader, Packet pkt) {
        // The first two bytes are peeked with mark/reset, so the reader still sees the whole
        // packet. Type 0 lists go into a temporary list and are merged into the inventory for that
        // category. Type 2 lists for categories 4 or 7 are not read at all, and any other list is
        // read straight into the inventory.
        try {
            if (pkt == null || pkt.input() == null) return;
            
            // Đọc listType và category bằng cách mark/reset
            pkt.input().mark(32);
            byte listType = pkt.input().readByte();
            byte category = pkt.input().readByte();
            pkt.input().reset();
            
            if (listType == 0) {
                ItemList temp = new ItemList("tempInv");
                reader.read(pkt, temp, (byte)0);
                mergeInventory(Item.inventory, temp, category);
                // After a category-4 merge, both scroll sets are reloaded.
                if (category == 4) {
                    Scroll.load((byte)1, false);
                    Scroll.load((byte)0, false);
                } else if (category == 7 && EnchantSlot.slotIds != null && EnchantSlot.levels != null) {
                    // After a category-7 merge, each enchant slot level becomes the quantity of
                    // its matching inventory item, or 0 when there is none.
                    for (int i = 0; i < EnchantSlot.slotIds.length; i++) {
                        Scroll s = Item.findById(EnchantSlot.slotIds[i]);
                        int lvl = 0;
                        if (s != null) {
                            Item emb = Item.findItem(s.category, (short)s.id);
                            if (emb != null) lvl = emb.quantity;
                        }
                        EnchantSlot.levels[i] = lvl;
                    }
                }
            } else if (listType == 2 && (category == 4 || category == 7)) {
                // Chặn cập nhật trực tiếp lên inventory
            } else {
                reader.read(pkt, Item.inventory, (byte)0);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
    
    /**
     * Replaces matching items of one category in place, removes those absent from the new list,
     * and inserts the rest by rank. Example: the inventory holds category-3 items A and B and the
     * new list holds B and C. A is removed, B is replaced in place, and C is inserted before the
     * first item of higher rank.
     */
    public static void mergeInventory(ItemList mainInv, ItemList temp, int category) {
        if (mainInv == null || temp == null) return;
        // An empty inventory takes every new entry in its given order, without rank sorting.
        if (mainInv.size() == 0) {
            for (int i = 0; i < temp.size(); i++) mainInv.add(temp.get(i));
            return;
        }
        
        int tempSize = temp.size();
        // Tracks which new entries are already matched, so each one replaces at most one existing
        // item.
        boolean[] usedInTemp = new boolean[tempSize];
        
        // 1. Update or remove existing items
        for (int i = 0; i < mainInv.size(); i++) {
            Item ex = (Item) mainInv.get(i);
            if (ex == null || ex.category != category) continue;
            
            int tIdx = -1;
            for (int j = 0; j < tempSize; j++) {
                if (usedInTemp[j]) continue;
                Item ti = (Item) temp.get(j);
                if (ti != null && sameItem(ex, ti, category)) {
                    tIdx = j;
                    break;
                }
            }
            if (tIdx != -1) {
                usedInTemp[tIdx] = true;
                mainInv.set(temp.get(tIdx), i);
            } else {
                // Remove from mainInv since it was removed on server (e.g. sold)
                mainInv.removeAt(i);
                // Steps back so the entry that moved into this index is not skipped.
                i--;
            }
        }
        
        // 2. Add new items from temp
        for (int j = 0; j < tempSize; j++) {
            if (!usedInTemp[j]) {
                insertSorted(mainInv, (Item) temp.get(j));
            }
        }
    }
    
    /**
     * Inserts before the first item with a higher rank, so the new item lands after existing items
     * of the same rank. For example, rank 1 inserted into ranks 0, 0, 3 goes to index 2.
     */
    public static void insertSorted(ItemList mainInv, Item newItem) {
        if (mainInv == null || newItem == null) return;
        int rank = getSortRank(newItem);
        int pos = mainInv.size();
        for (int i = 0; i < mainInv.size(); i++) {
            Item ex = (Item) mainInv.get(i);
            if (getSortRank(ex) > rank) {
                pos = i;
                break;
            }
        }
        if (pos < mainInv.size()) {
            mainInv.insert(newItem, pos);
        } else {
            mainInv.add(newItem);
        }
    }
    
    /**
     * Stable in-place insertion sort by rank, so equal ranks keep their order. The same list is
     * returned.
     */
    public static ItemList sortInventory(ItemList mainInv) {

        if (mainInv == null || mainInv.size() <= 1) return mainInv;
        // Insertion sort using getSortRank
        int n = mainInv.size();
        for (int i = 1; i < n; i++) {
            Item key = (Item) mainInv.get(i);
            int keyRank = getSortRank(key);
            int j = i - 1;
            while (j >= 0) {
                Item el = (Item) mainInv.get(j);
                if (getSortRank(el) <= keyRank) break;
                mainInv.set(mainInv.get(j), j + 1);
                j--;
            }
            mainInv.set(key, j + 1);
        }
        return mainInv;
    }
    
    /**
     * Ids must match, and category-3 items must also share templateId.
     */
    private static boolean sameItem(Item a, Item b, int category) {
        if (a == null || b == null) return false;
        if (a.id != b.id) return false;
        if (category == 3) return a.templateId == b.templateId;
        return true;
    }

    /**
     * The scroll-level entry appears only when a scroll type is set. The remote-open entry appears
     * only when no item is placed.
     */
    public static void showAutoEnchantMenu() {
        try {
            ChatScreen.dialogBlocked = false;
            ChatScreen.inputBlocked = false;
            ChatScreen.closeRequested = false;
            ChatScreen.menuRequested = true;
            ItemList ml = new ItemList("AUTO CUONG HOA");
            ml.add(new MenuItem(autoEnchantOn ? ">> DUNG AUTO <<" : ">> BAT DAU AUTO <<", 31, instance));
            ml.add(new MenuItem("Cap muc tieu: [+" + enchantTarget + "]", 32, instance));
            ml.add(new MenuItem("Loai bua: [" + getEnchantName(enchantScrollType) + "]", 33, instance));
            if (enchantScrollType != 0) {
                ml.add(new MenuItem("Dung bua tu: [+" + enchantFromLevel + "]", 34, instance));
            }
            ml.add(new MenuItem("Loai tien: [" + (enchantCurrency == 0 ? "Vang" : "Ngoc") + "]", 35, instance));
            if (EnchantSlot.targetItem == null) ml.add(new MenuItem("Mo o Cuong Hoa (Tu xa)", 36, instance));
            ml.add(new MenuItem("Dong", 39, instance));
            ChatScreen.menuHost.show(ml, 2, "AUTO CUONG HOA", false, null);
        } catch (Exception e) {}
    }
    
    /**
     * Targets +7 to +15 are offered as type 37 values.
     */
    public static void showEnchantTargetMenu() {
        try {
            ItemList ml = new ItemList("CHON CAP MUC TIEU");
            int[] levels = {7, 8, 9, 10, 11, 12, 13, 14, 15};
            for (int i = 0; i < levels.length; i++) {
                int lv = levels[i];
                String mark = enchantTarget == lv ? " *" : "";
                ml.add(new MenuItem("+" + lv + mark, 37, lv, instance));
            }
            ml.add(new MenuItem("Quay lai", 30, 0, instance));
            ChatScreen.menuHost.show(ml, 2, "CHON CAP MUC TIEU", false, null);
        } catch (Exception e) {}
    }
    
    /**
     * Start levels are offered as type 38 values; back returns to the enchant menu.
     */
    public static void showScrollMenu() {
        try {
            ItemList ml = new ItemList("DUNG BUA TU CAP");
            int[] levels = {1, 3, 5, 6, 7, 8, 9, 10, 11, 12};
            for (int i = 0; i < levels.length; i++) {
                int lv = levels[i];
                String mark = enchantFromLevel == lv ? " *" : "";
                ml.add(new MenuItem("+" + lv + mark, 38, lv, instance));
            }
            ml.add(new MenuItem("Quay lai", 30, 0, instance));
            ChatScreen.menuHost.show(ml, 2, "DUNG BUA TU CAP", false, null);
        } catch (Exception e) {}
    }
    
    /**
     * An empty bag only shows a message. Otherwise lastSellTime is reset to 0, so the next tick
     * sells right away.
     */
    public static void startAutoSell() {
        if (Item.inventory == null || Item.inventory.size() == 0) {
            ChatScreen.showMessage("Hanh trang trong!");
            return;
        }
        sellingInProgress = true;
        sellNowPending = true;
        lastSellTime = 0;
        ChatScreen.showMessage("Dang tu dong ban trang bi phu hop...");
    }
    
    public static void autoSellTick(long now) {
        if (Item.inventory == null || Item.inventory.size() == 0) return;
        
        if (!sellingInProgress) {
            // A run starts when the bag holds 24 or more entries or a manual sale is pending.
            if (Item.inventory.size() >= 24 || sellNowPending) {
                sellingInProgress = true;
                ChatScreen.showMessage("Hanh trang day: Tu dong ban do...");
            } else {
                return;
            }
        }
        
        if (now - lastSellTime < 650) return;
        
        for (int i = 0; i < Item.inventory.size(); i++) {
            Item it = (Item) Item.inventory.get(i);
            // Each call sells the first matching item, at most one every 650 ms.
            if (it != null && isAutoSellItem(it)) {
                // Category-3 items send 3; items matched only through subCategory send that
                // subCategory instead.
                byte cat = it.category == 3 ? 3 : it.subCategory;
                PacketSender.getInstance().sendItemAction(cat, (short)idOf(it), (byte)1);
                lastSellTime = now;
                return;
            }
        }
        
        // Finished all passes; a bag still full goes on being scanned at the same pace, quietly
        lastSellTime = now;
        // With nothing left to sell, the run stays active while the bag still holds 24 or more
        // entries, and any manual request ends.
        sellingInProgress = Item.inventory.size() >= 24;
        sellNowPending = false;
    }
}
