/*
 * Runs an automation layer inside the game client, with all state held in static fields. Settings
 * persist as one fixed-layout byte record in an RMS store: loadConfig reads it lazily on the first
 * tick and saveConfig rewrites it after most setting changes. Each frame, runAutomation handles
 * revive, potions, pickup, mount, fire/oil items, selling, pet feeding and targeting, in that
 * order. updateAutoState watches screens and dialog text to run a reconnect-and-login sequence.
 * tickUpgradeItem draws the upgrade buttons and steps an upgrade loop. Popup menus send numbered
 * commands back to onMenuAction, and the inventory helpers merge partial inventory packets into
 * InventoryItem.items ordered by type rank.
 */
package app.battle2;

import app.battle2.com.silverknight.TemMidlet;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Enumeration;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class HsoModMenu extends Module {

    /**
     * Shared instance passed as the listener to every Button built below, so each menu click comes
     * back to its onMenuAction with the button's command number and argument.
     */
    public static HsoModMenu INSTANCE = new HsoModMenu();
    /**
     * Command numbers for the fire and oil toggles, used both when building the main menu and as
     * case labels in onMenuAction, so they must differ from every other command number there.
     */
    private static final int AUTO_FIRE_KEY = 17;
    private static final int AUTO_OIL_KEY = 18;
    public static String[][] SERVER_LIST = {
            {"DemoServer", "sv.demoserver.example"}
    };
    /**
     * Master switch. runAutomation needs it for revive, the configured potion thresholds, pickup,
     * mount, sell-when-full and attacking; pet feeding and fire/oil items run without it.
     */
    public static boolean autoCombat     = false;
    public static boolean autoAttack     = false;
    public static int     searchRadius     = 300;
    /**
     * Time of the last frame in which a direction key was down or input was blocked; auto-attack
     * waits 200 ms after this before acting again.
     */
    private static long   lastBusyTick  = 0;

    public static boolean autoRevive     = false;
    /**
     * Passed unchanged to PacketSender.reviveTo and saved as one byte; onMenuAction switches
     * between 0 and 1 and picks a different on-screen message for each.
     */
    public static byte    reviveMode     = 0;
    /**
     * 0 means no wait is in progress; it is set on the first frame in player state 4 and put back
     * to 0 on any frame outside that state, so each new stay starts a fresh 1500 ms delay.
     */
    private static long   reviveWaitStart = 0;
    private static long   lastReviveTick  = 0;

    public static boolean autoPickup     = true;
    private static long   lastPickTick   = 0;

    public static boolean autoPotionHp   = false;
    /**
     * Percent of max HP below which a potion is used; saved as one unsigned byte, so values 0..255
     * round-trip.
     */
    public static int     hpThreshold    = 70;
    public static boolean autoPotionMp   = false;
    public static int     mpThreshold    = 50;
    private static long   lastHpPotionTick = 0;
    private static long   lastMpPotionTick = 0;

    public static boolean autoMount   = false;
    private static boolean autoFire      = false;
    private static boolean autoOil       = false;
    /**
     * Shared by useBestMount and useFireItems, so a mount use and a fire/oil use are always at
     * least 650 ms apart.
     */
    private static long    lastItemUseTick   = 0;
    private static long    lastFireTick   = 0;
    /**
     * 0 means any mount will do. Otherwise it holds the item id picked from the mount menu, saved
     * as two big-endian bytes, so ids up to 65535 survive.
     */
    public static int      mountId     = 0;
    public static String   mountName   = "Bat ky";

    private static long    lastMountTick   = 0;
    public static boolean autoSellWhenFull    = false;
    public static boolean sellWhite          = true;
    public static boolean sellGreen          = true;
    public static boolean sellYellow         = false;
    public static boolean sellPurple         = false;
    /**
     * sellRunning keeps autoSellTick selling once it has started. sellPending asks for a run even
     * when the bag is not full, and autoSellTick clears it once nothing sellable is left.
     */
    public static boolean sellRunning       = false;
    public static boolean sellPending = false;
    private static long    lastSellTick = 0;
    public static boolean petFeed           = false;
    public static boolean petCandy          = true;
    public static boolean petWhiteTrash    = true;
    public static boolean petGreenTrash      = true;
    public static boolean petYellowTrash    = false;
    public static boolean petPurpleTrash    = false;
    /**
     * Minimum gap in ms between pet feeds. Only 600, 800, 1000 and 1500 have save codes, so any
     * other value is saved as code 1 and reads back as 600; the starting 650 is one of these.
     */
    public static int     petFeedDelay       = 650;
    private static long   lastPetFeedTick    = 0;

    /**
     * Speed in tenths (10 = x1.0, up to 50 = x5.0); frameTicks is derived from it by setGameSpeed
     * as 200 / gameSpeed.
     */
    public static int  gameSpeed     = 10;
    public static long frameTicks    = 20;

    public static boolean autoLogin         = true;
    /**
     * loginPending is set when a disconnect is seen and drives the auto-login steps. reconnectDone
     * marks that a session came back. disconnectedFlag must already be set before a disconnect
     * text can start a login.
     */
    public static boolean loginPending      = false;
    public static boolean reconnectDone     = false;
    public static boolean disconnectedFlag  = false;
    /**
     * Screen seen on the previous updateAutoState call, used to detect the step from a
     * PlayerEntity screen to the main screen.
     */
    private static Object lastScreen        = null;

    static {
        // Runs once at class load. It points the connection settings at the single demo host by
        // overwriting both name and host of every entry in both server lists. Any Throwable, such
        // as a null list, is swallowed so class loading never fails here.
        try {
            Game.serverIndex = 0;
            Game.serverPort = 2389;
            Game.connectTimeout = 80;
            for (int si = 0; si < Clock.serverList.length; si++) {
                Clock.serverList[si][0] = "DemoServer";
                Clock.serverList[si][1] = "sv.demoserver.example";
            }
            for (int si = 0; si < Clock.serverListBackup.length; si++) {
                Clock.serverListBackup[si][0] = "DemoServer";
                Clock.serverListBackup[si][1] = "sv.demoserver.example";
            }
        } catch (Throwable e) {}
    }
    private static long   lastAutoReconnectTick = 0;
    private static long   lastAutoSelectTick     = 0;

    public static boolean autoUpgradeRunning = false;
    public static int     upgradeTarget      = 11;
    public static int     scrollType         = 0;
    public static int     scrollFrom         = 1;
    public static int     currencyType      = 0;
    /**
     * Earliest Clock time at which tickUpgrade may send its next upgrade packet; each step pushes
     * it 200 to 500 ms ahead.
     */
    private static long   upgradeNextTick = 0;

    public static boolean showHud = true;
    /**
     * Set at the start of loadConfig, before any read, so a missing or broken store is not retried
     * every frame and the defaults stay in force.
     */
    private static boolean configLoaded = false;

    /**
     * Checked by isMountItem against the item's id and also against its type field; the paired ids
     * handled by baseMountId are in this table too.
     */
    private static final int[] mountItemIds = {
            62, 63, 64, 65, 66,
            70, 71, 72, 73, 74,
            124, 125, 146, 159, 160,
            161, 163, 222, 223, 246,
            247, 248, 250, 251, 268,
            269, 270, 296, 271, 272,
            275, 276, 279, 280, 283,
            316, 281, 282, 317, 294,
            295, 315, 299, 300, 313,
            301, 302, 314, 323, 324,
            325
    };

    /**
     * Returns -1 for null, a value that no id check in this class matches.
     */
    public static int getItemCode(InventoryItem it) {
        if (it == null) return -1;
        return it.id;
    }

    public static HsoModMenu getInstance() { return INSTANCE; }

    // Maps paired item ids onto their shared base id.
    private static int baseMountId(int id) {
        // Examples: 73 → 65, 280 → 279, 324 → 323. Any id not listed, including every base id,
        // maps to itself, so baseMountId(0) is 0.
        switch (id) {
            case 70: case 71: case 72: case 73: case 74: return id - 8;
            case 125: case 223: case 247: case 270: case 272:
            case 276: case 280: case 282: case 295: case 300:
            case 302: case 324: return id - 1;
            default: return id;
        }
    }

    // Record layout matches saveConfig(); bytes 26..31 are optional in older records.
    public static synchronized void loadConfig() {
        // Runs only once per process; configLoaded is set before the store is opened, so even a
        // failed load is not repeated.
        if (configLoaded) return;
        configLoaded = true;
        RecordStore rs = null;
        RecordEnumeration re = null;
        try {
            rs = RecordStore.openRecordStore("mod_cfg", true);
            re = rs.enumerateRecords(null, null, false);
            // Only the first record is read. saveConfig deletes and recreates the store before
            // adding, so normally there is exactly one record.
            if (re.hasNextElement()) {
                byte[] b = re.nextRecord();
                // A record shorter than 26 bytes is ignored entirely and every field keeps its
                // default.
                if (b != null && b.length >= 26) {
                    autoCombat    = b[0] == 1;
                    autoAttack = b[1] == 1;
                    autoRevive   = b[2] == 1;
                    reviveMode   = b[3];
                    autoPickup = b[4] == 1;
                    autoPotionHp     = b[5] == 1;
                    // The & 0xFF undoes Java's signed bytes, so a stored 200 reads back as 200,
                    // not -56.
                    hpThreshold = b[6] & 0xFF;
                    autoPotionMp     = b[7] == 1;
                    mpThreshold = b[8] & 0xFF;
                    autoMount     = b[9] == 1;
                    // Big-endian pair, e.g. b[10]=1 and b[11]=44 give 256 + 44 = 300. A nonzero id
                    // gets a generic label because the item name is not stored.
                    mountId = ((b[10] & 0xFF) << 8) | (b[11] & 0xFF);
                    mountName = mountId > 0 ? "Thu #" + mountId : "Bat ky";
                    autoSellWhenFull      = b[12] == 1;
                    sellWhite = b[13] == 1;
                    sellGreen   = b[14] == 1;
                    sellYellow = b[15] == 1;
                    sellPurple = b[16] == 1;
                    petFeed           = b[17] == 1;
                    petCandy = b[18] == 1;
                    petWhiteTrash   = b[19] == 1;
                    petGreenTrash     = b[20] == 1;
                    petYellowTrash   = b[21] == 1;
                    petPurpleTrash   = b[22] == 1;

                    // Accepted speeds are 10..50. A stored 0, 1 or anything above 50 becomes 50,
                    // while 2..9 fall through both branches and leave gameSpeed at its current
                    // value.
                    int spVal = b[23] & 0xFF;
                    if (spVal >= 10 && spVal <= 50) {
                        setGameSpeed(spVal);
                    } else if (spVal == 1 || spVal == 0 || spVal > 50) {
                        setGameSpeed(50);
                    }
                    // Codes 1..4 are the ones saveConfig writes; any other code leaves
                    // petFeedDelay unchanged.
                    int ptVal = b[24] & 0xFF;
                    if      (ptVal == 1) petFeedDelay = 600;
                    else if (ptVal == 2) petFeedDelay = 800;
                    else if (ptVal == 3) petFeedDelay = 1000;
                    else if (ptVal == 4) petFeedDelay = 1500;
                    autoLogin = b[25] == 1;
                    // The upgrade settings at bytes 26..29 are read only from records of 30 bytes
                    // or more. A stored scrollFrom of 0 is raised to 1, because tickUpgrade
                    // compares the item's tier against it.
                    if (b.length >= 30) {
                        upgradeTarget = b[26] & 0xFF;
                        scrollType  = b[27] & 0xFF;
                        scrollFrom  = b[28] & 0xFF;
                        if (scrollFrom <= 0) scrollFrom = 1;
                        currencyType = b[29] & 0xFF;
                    }

                    // Bytes 30 and 31 are read only if present; shorter records leave both
                    // features off.
                    autoFire = b.length > 30 && b[30] == 1;
                    autoOil  = b.length > 31 && b[31] == 1;
                }
            }
            // The enumeration is destroyed on both paths. The catch closes the store and returns,
            // so the close after the try block only runs on success.
            re.destroy();
        } catch (Throwable e) {
            if (re != null) re.destroy();
            if (rs != null) try { rs.closeRecordStore(); } catch (Throwable ignored) {}
            return;
        }
        if (rs != null) try { rs.closeRecordStore(); } catch (Throwable ignored) {}
    }

    /**
     * Writes the whole settings state as one 32-byte record whose offsets match loadConfig.
     * Deleting the store first keeps a single record, and the catch only closes the store.
     */
    public static synchronized void saveConfig() {
        RecordStore rs = null;
        try {
            // Deleting fails when the store does not exist yet, such as on the first save; that
            // failure is ignored and openRecordStore creates it.
            try { RecordStore.deleteRecordStore("mod_cfg"); } catch (Throwable ignored) {}
            rs = RecordStore.openRecordStore("mod_cfg", true);
            byte[] b = new byte[32];
            b[0]  = (byte)(autoCombat ? 1 : 0);
            b[1]  = (byte)(autoAttack ? 1 : 0);
            b[2]  = (byte)(autoRevive ? 1 : 0);
            b[3]  = reviveMode;
            b[4]  = (byte)(autoPickup ? 1 : 0);
            b[5]  = (byte)(autoPotionHp ? 1 : 0);
            // Thresholds are cut to their low 8 bits; loadConfig reads them back as unsigned, so
            // 0..255 round-trip unchanged.
            b[6]  = (byte)(hpThreshold);
            b[7]  = (byte)(autoPotionMp ? 1 : 0);
            b[8]  = (byte)(mpThreshold);
            b[9]  = (byte)(autoMount ? 1 : 0);
            // High byte first, then low byte: mountId 300 is stored as 1, 44.
            b[10] = (byte)((mountId >> 8) & 0xFF);
            b[11] = (byte)(mountId & 0xFF);
            b[12] = (byte)(autoSellWhenFull ? 1 : 0);
            b[13] = (byte)(sellWhite ? 1 : 0);
            b[14] = (byte)(sellGreen ? 1 : 0);
            b[15] = (byte)(sellYellow ? 1 : 0);
            b[16] = (byte)(sellPurple ? 1 : 0);
            b[17] = (byte)(petFeed ? 1 : 0);
            b[18] = (byte)(petCandy ? 1 : 0);
            b[19] = (byte)(petWhiteTrash ? 1 : 0);
            b[20] = (byte)(petGreenTrash ? 1 : 0);
            b[21] = (byte)(petYellowTrash ? 1 : 0);
            b[22] = (byte)(petPurpleTrash ? 1 : 0);
            // Stored as-is; setGameSpeed has already limited it, so it fits in one unsigned byte.
            b[23] = (byte)gameSpeed;
            // Delay is stored as a code from 1 to 4; a delay matching none of the four values also
            // gets code 1, the default here.
            int _pt = 1;
            if (petFeedDelay == 600) _pt = 1;
            else if (petFeedDelay == 800) _pt = 2;
            else if (petFeedDelay == 1000) _pt = 3;
            else if (petFeedDelay == 1500) _pt = 4;
            b[24] = (byte)_pt;
            b[25] = (byte)(autoLogin ? 1 : 0);
            b[26] = (byte)upgradeTarget;
            b[27] = (byte)scrollType;
            b[28] = (byte)scrollFrom;
            b[29] = (byte)currencyType;
            b[30] = (byte)(autoFire ? 1 : 0);
            b[31] = (byte)(autoOil  ? 1 : 0);
            rs.addRecord(b, 0, b.length);
        } catch (Throwable e) {
            if (rs != null) try { rs.closeRecordStore(); } catch (Throwable ignored) {}
            return;
        }
        if (rs != null) try { rs.closeRecordStore(); } catch (Throwable ignored) {}
    }

    /**
     * Lines are scanned in order, each in lower case with both accented and plain spellings
     * checked. The first line matching any phrase decides the result: the first three groups
     * return false and the later four return true. Exclusion checks come first on each line, so a
     * line holding both kinds counts as no disconnect. Null lines are skipped, and no match at all
     * returns false.
     */
    public static boolean isDisconnectMessage(ChatMessage msg) {
        if (msg == null || msg.lines == null) return false;
        for (int i = 0; i < msg.lines.length; i++) {
            if (msg.lines[i] == null) continue;
            String ln = msg.lines[i].toLowerCase();
            if (ln.indexOf("n\u01a1i kh\u00e1c") >= 0 || ln.indexOf("noi khac") >= 0) return false;
            if (ln.indexOf("tr\u00f9ng l\u1eb7p") >= 0 || ln.indexOf("trung lap") >= 0) return false;
            if (ln.indexOf("dang nhap tu") >= 0) return false;
            if (ln.indexOf("m\u1ea5t k\u1ebft n\u1ed1i") >= 0 || ln.indexOf("mat ket noi") >= 0) return true;
            if (ln.indexOf("disconnect") >= 0) return true;
            if (ln.indexOf("h\u1ebft h\u1ea1n") >= 0 || ln.indexOf("het han") >= 0) return true;
            if (ln.indexOf("phi\u00ean") >= 0 || ln.indexOf("phien") >= 0) return true;
        }
        return false;
    }

    /**
     * Called repeatedly to bring a session back after a disconnect. Screen changes and session
     * flags cancel or finish a pending login. In game, a ready popup marks the disconnect and a
     * later disconnect signal sends the client back to the main screen. There the saved
     * credentials are filled in and a login is sent at most every 5 s, and a PlayerEntity screen
     * then gets character select/enter requests every 1.5 s.
     */
    public static void updateAutoState() {
        try {
            if (!configLoaded) loadConfig();
            // With auto-login off it only clears any pending login, so turning it back on starts
            // clean.
            if (!autoLogin) {
                loginPending = false;
                return;
            }
            long now = Clock.now();
            if (Game.currentScreen != lastScreen) {
                // Leaving a PlayerEntity screen for the main screen counts as a finished
                // reconnect, so later disconnect texts are ignored until a ready popup sets
                // reconnectDone back to false.
                if (lastScreen != null && lastScreen instanceof PlayerEntity && Game.currentScreen == Game.mainScreen) {
                    loginPending    = false;
                    reconnectDone = true;
                }
                lastScreen = Game.currentScreen;
            }
            // Either session flag set on the main screen or on a PlayerEntity screen cancels a
            // pending login.
            if (Game.currentScreen != null && Game.currentScreen == Game.mainScreen && (Game.sessionFlagB || Game.sessionFlagA)) {
                loginPending = false;
            }
            if (Game.currentScreen != null && Game.currentScreen instanceof PlayerEntity && (Game.sessionFlagB || Game.sessionFlagA)) {
                loginPending = false;
            }
            if (GameWorld.player != null && Game.currentScreen == Game.gameScreen) {
                PopupManager pm = PopupManager.getInstance();
                // A ready popup in game sets up the next step: disconnectedFlag goes true and
                // reconnectDone false, so a disconnect signal on a later call can start the login.
                if (pm != null && pm.isReady()) {
                    disconnectedFlag = true;
                    loginPending = false;
                    reconnectDone = false;
                    return;
                }
                // A disconnect counts if AutoFlag.active is set or the pending dialog text passes
                // isDisconnectMessage. It acts only after a ready popup has set disconnectedFlag
                // and before the reconnect is finished.
                boolean realDisc = AutoFlag.active || (Game.pendingMessage != null && isDisconnectMessage(Game.pendingMessage));
                if (realDisc && disconnectedFlag && !reconnectDone) {
                    loginPending = true;
                    AutoFlag.active = false;
                    if (Game.pendingMessage != null) Game.pendingMessage = null;
                    // Going back to the main screen is what lets the login branch below run on a
                    // later call, because that branch requires the main screen.
                    if (Game.mainScreen != null && Game.currentScreen != Game.mainScreen) {
                        Game.mainScreen.goBack();
                    }
                    return;
                }
                // Normal play with no disconnect signal: the session is treated as up, so
                // reconnectDone stays true until the next ready popup.
                loginPending = false;
                reconnectDone = true;
                return;
            }
            // Outside the game screen the dialog is scanned inline with the same phrase groups as
            // isDisconnectMessage. An exclusion phrase cancels the pending login and returns. A
            // disconnect phrase starts one only under the disconnectedFlag and reconnectDone rule,
            // and the loop stops at the first disconnect line.
            if (Game.pendingMessage != null) {
                ChatMessage msg = Game.pendingMessage;
                if (msg.lines != null) {
                    for (int i = 0; i < msg.lines.length; i++) {
                        if (msg.lines[i] == null) continue;
                        String ln = msg.lines[i].toLowerCase();
                        if (ln.indexOf("n\u01a1i kh\u00e1c") >= 0 || ln.indexOf("noi khac") >= 0) {
                            loginPending = false; return;
                        }
                        if (ln.indexOf("tr\u00f9ng l\u1eb7p") >= 0 || ln.indexOf("trung lap") >= 0) {
                            loginPending = false; return;
                        }
                        if (ln.indexOf("dang nhap tu") >= 0) {
                            loginPending = false; return;
                        }
                        if (ln.indexOf("m\u1ea5t k\u1ebft n\u1ed1i") >= 0 || ln.indexOf("mat ket noi") >= 0 || ln.indexOf("disconnect") >= 0 || ln.indexOf("h\u1ebft h\u1ea1n") >= 0 || ln.indexOf("het han") >= 0 || ln.indexOf("phi\u00ean") >= 0 || ln.indexOf("phien") >= 0) {
                            if (!reconnectDone && disconnectedFlag) {
                                loginPending = true;
                                Game.pendingMessage = null;
                                if (Game.mainScreen != null && Game.currentScreen != Game.mainScreen) {
                                    Game.mainScreen.goBack();
                                }
                            }
                            break;
                        }
                    }
                }
            }
            // At most one login attempt every 5000 ms while on the main screen with a login
            // pending.
            if (Game.currentScreen != null && Game.currentScreen == Game.mainScreen && loginPending && now - lastAutoReconnectTick > 5000) {
                lastAutoReconnectTick = now;
                String user = null, pass = null;
                // The saved blob holds two writeUTF strings, user and then password. A short or
                // corrupt blob leaves both null through the swallowed exception.
                byte[] saved = TemMidlet.load("user_pass");
                if (saved != null && saved.length > 0) {
                    try {
                        ByteArrayInputStream bais = new ByteArrayInputStream(saved);
                        DataInputStream dis = new DataInputStream(bais);
                        user = dis.readUTF();
                        pass = dis.readUTF();
                    } catch (Throwable e) {}
                }
                // When nothing usable was stored, the account values held in memory are used
                // instead; both user and password must be non-empty to go on.
                if ((user == null || user.length() == 0) && AccountState.savedUser != null && AccountState.savedUser.length() > 0) {
                    user = AccountState.savedUser;
                    pass = AccountState.savedPass;
                }
                if (user != null && user.length() > 0 && pass != null && pass.length() > 0) {
                    try {
                        // The login fields are filled only for display; the login below sends the
                        // credentials directly.
                        if (AccountState.userField != null) AccountState.userField.setText(user);
                        if (AccountState.passField != null) AccountState.passField.setText(pass);
                    } catch (Throwable e) {}
                    Game.showMessage("Auto Reconnect: " + user);
                    PopupManager pm = PopupManager.getInstance();
                    // Open popups and the menu are cleared before logging in. The two PlayerEntity
                    // flags ask for character select and enter once the list arrives.
                    if (pm != null) pm.clear();
                    Game.resetMenu();
                    PacketSender.instance().login(user, pass, ChannelId.primary, "SECRET_KEY_PLACEHOLDER", "SECRET_KEY_PLACEHOLDER", "SECRET_KEY_PLACEHOLDER", -1, (byte)-1);
                    PlayerEntity.selectPending = true;
                    PlayerEntity.enterPending  = true;
                }
            }
            // While pending on a PlayerEntity screen with characters listed, the select/enter
            // request is repeated at most every 1500 ms until a screen change or session flag
            // clears the pending login.
            if (Game.currentScreen != null && Game.currentScreen instanceof PlayerEntity && loginPending) {
                if (PlayerEntity.characterList != null && PlayerEntity.characterList.size() > 0) {
                    if (now - lastAutoSelectTick > 1500) {
                        lastAutoSelectTick = now;
                        Game.showMessage("Auto chon nhan vat...");
                        PlayerEntity.selectPending = true;
                        PlayerEntity.enterPending  = true;
                    }
                }
            }
        } catch (Throwable e) {}
    }

    /**
     * One pass per frame, in a fixed order: upgrade-helper checks and the zone manager (which
     * pre-empts everything), config load, the player state 4 branch, potions, target clean-up,
     * pickup, mount, fire/oil items, selling, pet feeding and targeting/attack. Any Exception ends
     * the pass silently.
     */
    public static void runAutomation() {
        try {
            AutoOpener.stopIfInvalid();
            ZoneTwoManager.tick();
            // While the zone manager is active none of the automation below runs, not even loading
            // settings.
            if (ZoneTwoManager.isActive()) return;

            if (!configLoaded) loadConfig();

            if (GameWorld.player == null) return;
            long now = Clock.now();

            // State 4 is the state in which revive packets are sent. Nothing else in this pass
            // runs for it, and without both autoCombat and autoRevive the player is simply left
            // alone.
            if (GameWorld.player.state == 4) {
                if (autoCombat && autoRevive) {
                    if (Game.pendingMessage != null) {
                        ChatMessage msg = Game.pendingMessage;
                        boolean zoomDetected = false;
                        if (msg != null && msg.lines != null) {
                            for (int i = 0; i < msg.lines.length; i++) {
                                if (msg.lines[i] == null) continue;
                                String ln = msg.lines[i].toLowerCase();
                                // A dialog line matching any of these phrases is answered by
                                // firing menu action (2, 1), pressing both dialog buttons and
                                // closing it. Both timers are restarted, so the next revive packet
                                // waits at least 3000 ms.
                                if (ln.indexOf("h\u1ed3i sinh") >= 0 || ln.indexOf("hoi sinh") >= 0 || ln.indexOf("v\u00e0ng") >= 0 || ln.indexOf("vang") >= 0) {
                                    zoomDetected = true;
                                    break;
                                }
                            }
                        }
                        if (zoomDetected) {
                            if (Game.keyHandler != null) Game.keyHandler.onMenuAction(2, 1);
                            if (msg != null) {
                                if (msg.okButton != null) msg.okButton.press();
                                if (msg.cancelButton != null) msg.cancelButton.press();
                            }
                            Game.closeDialog();
                            reviveWaitStart = now;
                            lastReviveTick  = now;
                            return;
                        }
                    }
                    // Example: entering state 4 at t=10000 sets reviveWaitStart=10000. At t=11600,
                    // 1600 > 1500 and the 3000 ms spacing from lastReviveTick both hold, so
                    // reviveTo is sent. The next send cannot come before t=14601.
                    if (reviveWaitStart == 0) reviveWaitStart = now;
                    if (now - reviveWaitStart > 1500 && now - lastReviveTick > 3000) {
                        lastReviveTick = now;
                        PacketSender.instance().reviveTo(reviveMode);
                        Game.showMessage(reviveMode == 0 ? "Auto: Ve lang" : "Auto: Hoi sinh tai cho");
                        return;
                    }
                }
                return;
            }

            reviveWaitStart = 0;

            // Always true at this point, since state 4 returned above.
            if (GameWorld.player.state != 4) {
                // The configured threshold applies only when autoCombat and autoPotionHp are both
                // on. Otherwise AutoThreshold supplies one, and 0 from both turns HP potions off.
                int effHp = (autoCombat && autoPotionHp) ? hpThreshold : 0;
                if (effHp == 0) effHp = AutoThreshold.getHpThreshold();
                if (effHp > 0 && GameWorld.player.maxHp > 0) {
                    // Integer percent: hp 349 of 500 gives 69, below a threshold of 70, so a
                    // potion is tried. maxHp must be positive to avoid dividing by zero.
                    int hpPct = GameWorld.player.hp * 100 / GameWorld.player.maxHp;
                    if (hpPct < effHp) {
                        // Two gates: 2000 ms since the last HP potion, and skill slot 0 not
                        // cooling down. Slot 0 stands for HP potions and slot 1 for MP potions.
                        boolean canUse = now - lastHpPotionTick > 2000;
                        if (SkillBar.slots != null && SkillBar.slots.length > 0
                                && SkillBar.slots[0] != null && SkillBar.slots[0].cooldown > 0) {
                            canUse = false;
                        }
                        if (canUse) {
                            InventoryItem pot = findHealItem();
                            if (pot != null) {
                                lastHpPotionTick = now;
                                int potId = getItemCode(pot);
                                PacketSender.instance().useItem((short) potId);
                                if (SkillBar.slots != null && SkillBar.slots.length > 0 && SkillBar.slots[0] != null) {
                                    // Putting a 2000 ms cooldown on slot 0 blocks the next potion
                                    // through the check above and shows the wait in that slot.
                                    SkillBar.slots[0].cooldown     = 2000;
                                    SkillBar.slots[0].cooldownMax = 2000;
                                    SkillBar.slots[0].startTime   = Clock.now();
                                }
                            }
                        }
                    }
                }
                // Same rules as the HP block, using mpThreshold, AutoThreshold.getMpThreshold,
                // findManaItem and skill slot 1.
                int effMp = (autoCombat && autoPotionMp) ? mpThreshold : 0;
                if (effMp == 0) effMp = AutoThreshold.getMpThreshold();
                if (effMp > 0 && GameWorld.player.maxMp > 0) {
                    int mpPct = GameWorld.player.mp * 100 / GameWorld.player.maxMp;
                    if (mpPct < effMp) {
                        boolean canUse = now - lastMpPotionTick > 2000;
                        if (SkillBar.slots != null && SkillBar.slots.length > 1
                                && SkillBar.slots[1] != null && SkillBar.slots[1].cooldown > 0) {
                            canUse = false;
                        }
                        if (canUse) {
                            InventoryItem mp = findManaItem();
                            if (mp != null) {
                                lastMpPotionTick = now;
                                int mpId = getItemCode(mp);
                                PacketSender.instance().useItem((short) mpId);
                                if (SkillBar.slots != null && SkillBar.slots.length > 1 && SkillBar.slots[1] != null) {
                                    SkillBar.slots[1].cooldown     = 2000;
                                    SkillBar.slots[1].cooldownMax = 2000;
                                    SkillBar.slots[1].startTime   = Clock.now();
                                }
                            }
                        }
                    }
                }
            }

            if (autoCombat && (autoAttack || autoPickup)) {
                // Kinds 3, 4, 5 and 7 are what the pickup loop collects. A target of those kinds
                // is dropped so the attack logic only keeps kind-1 targets.
                if (GameWorld.target != null && (GameWorld.target.kind == 3
                        || GameWorld.target.kind == 4 || GameWorld.target.kind == 5
                        || GameWorld.target.kind == 7)) {
                    GameWorld.target = null;
                }
            }

            // At most one pickup every 150 ms. The first unmarked kind 3/4/5/7 entry within
            // distance 250 gets an attack packet with its typeId and kind, and is marked so it is
            // not sent again.
            if (autoCombat && autoPickup && GameWorld.player.state != 4
                    && GameWorld.mobList != null && now - lastPickTick > 150) {
                int n = GameWorld.mobList.size();
                for (int i = 0; i < n; i++) {
                    MobEntity m = (MobEntity) GameWorld.mobList.get(i);
                    if (m == null || m.marked) continue;
                    if (m.kind != 3 && m.kind != 4 && m.kind != 5 && m.kind != 7) continue;
                    int dist = MobEntity.distance(GameWorld.player.posX, GameWorld.player.posY, m.posX, m.posY);
                    if (dist < 250) {
                        PacketSender.instance().attack((short) m.typeId, m.kind);
                        m.marked = true;
                        lastPickTick = now;
                        break;
                    }
                }
            }

            if (autoCombat && autoMount && GameWorld.player.state != 4) {
                tickMount(now);
            }

            if ((autoFire || autoOil) && GameWorld.player.state != 4) {
                useFireItems(now);
            }

            // Selling runs when sell-when-full is on under autoCombat, or whenever a manual sell
            // is pending, whatever the other switches say.
            if ((autoCombat && autoSellWhenFull || sellPending) && GameWorld.player.state != 4) {
                autoSellTick(now);
            }

            if (petFeed && GameWorld.player.state != 4) {
                autoPetFeed(now);
            }

            if (autoCombat && autoAttack && GameWorld.player.state != 4) {
                // Direction keys 1-4 or blocked input count as the player acting. Auto-attack then
                // backs off and leaves cast mode 1.
                boolean busy = Game.isKeyDown(1) || Game.isKeyDown(2) || Game.isKeyDown(3) || Game.isKeyDown(4) || Game.inputBlocked;
                if (busy) {
                    lastBusyTick = now;
                    if (SkillBar.castMode == 1) SkillBar.castMode = 0;
                } else if (now - lastBusyTick >= 200) {
                    if (GameWorld.target != null && (GameWorld.target.kind == 3
                            || GameWorld.target.kind == 4 || GameWorld.target.kind == 5
                            || GameWorld.target.kind == 7)) {
                        GameWorld.target = null;
                    }
                    // A new target is picked when there is none, or the current one is not kind 1,
                    // is in state 4, is marked or is untargetable. findNearestMob may return null.
                    if (GameWorld.target == null || GameWorld.target.kind != 1
                            || GameWorld.target.state == 4 || GameWorld.target.marked
                            || GameWorld.target.untargetable) {
                        GameWorld.target = findNearestMob(SkillBar2.getAutoTargetRange());
                    }
                    if (GameWorld.target != null && GameWorld.target.kind == 1
                            && GameWorld.target.state != 4 && !GameWorld.target.marked
                            && !GameWorld.target.untargetable) {
                        int dist = MobEntity.distance(GameWorld.player.posX, GameWorld.player.posY, GameWorld.target.posX, GameWorld.target.posY);
                        // Within range, a normal attack is made, or in cast mode 1 the aim is set
                        // to the player's own position for 60 ticks. Out of range, the target and
                        // cast mode are dropped so the next frame picks again.
                        if (dist <= SkillBar2.getAutoTargetRange()) {
                            if (SkillBar.castMode != 1) {
                                GameWorld.player.attack();
                            } else {
                                SkillBar.aimX = GameWorld.player.posX;
                                SkillBar.aimY = GameWorld.player.posY;
                                SkillBar.aimTicks = 60;
                            }
                        } else {
                            if (SkillBar.castMode == 1) SkillBar.castMode = 0;
                            GameWorld.target = null;
                        }
                    } else {
                        if (SkillBar.castMode == 1) SkillBar.castMode = 0;
                        GameWorld.target = null;
                    }
                    // Runs on every non-busy frame once the 200 ms wait is over, whether or not a
                    // target was found.
                    SkillBar2.autoCastTick();
                }
            } else {
                // With auto-attack off, cast mode 1 is reset each frame so no aimed cast is left
                // active.
                if (GameWorld.player != null && SkillBar.castMode == 1)
                    SkillBar.castMode = 0;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Only kind-1 entries not in state 4, not marked and not untargetable count. The distance must
     * be strictly below range, and on a tie the earlier entry wins. Example: range 300 with mobs
     * at 280 and 120 returns the one at 120; a mob at exactly 300 is never chosen.
     */
    public static MobEntity findNearestMob(int range) {
        if (GameWorld.mobList == null || GameWorld.player == null) return null;
        MobEntity best = null;
        int bestDist = range;
        int n = GameWorld.mobList.size();
        for (int i = 0; i < n; i++) {
            MobEntity m = (MobEntity) GameWorld.mobList.get(i);
            if (m == null || m.kind != 1 || m.state == 4 || m.marked || m.untargetable) continue;
            int d = MobEntity.distance(GameWorld.player.posX, GameWorld.player.posY, m.posX, m.posY);
            if (d < bestDist) {
                best = m; bestDist = d;
            }
        }
        return best;
    }

    /**
     * Checks run in order and the first that applies decides. The item must be type or tier 4. Ids
     * 0, 1, 2 and 25 are accepted, while 11, 12, 13 and 26 are refused here and kept as
     * findHealItem's second choice. Names with the marker word are refused, subType 0 with id
     * under 100 is accepted, and then HP-style names without "buff" are accepted.
     */
    public static boolean isPotionItem(InventoryItem it) {
        if (it == null) return false;
        if (it.type != 4 && it.tier != 4) return false;
        int id = getItemCode(it);
        if (id == 0 || id == 1 || id == 2 || id == 25) return true;
        if (id == 11 || id == 12 || id == 13 || id == 26) return false;
        if (it.name != null && it.name.toLowerCase().indexOf("g\u00f3i") >= 0) return false;
        if (it.subType == 0 && id < 100) return true;
        if (it.name != null) {
            String name = it.name.toLowerCase();
            if (name.startsWith("hp") || name.indexOf("b\u00ecnh hp") >= 0 || name.indexOf("h\u1ed3i m\u00e1u") >= 0) {
                if (name.indexOf("buff") < 0) return true;
            }
        }
        return false;
    }

    /**
     * Same order as isPotionItem, with ids 3, 4, 5 accepted, 14, 15, 16 kept for findManaItem's
     * second pass and subType 1 accepted. Any name containing "mana" also counts.
     */
    public static boolean isManaItem(InventoryItem it) {
        if (it == null) return false;
        if (it.type != 4 && it.tier != 4) return false;
        int id = getItemCode(it);
        if (id == 3 || id == 4 || id == 5) return true;
        if (id == 14 || id == 15 || id == 16) return false;
        if (it.name != null && it.name.toLowerCase().indexOf("g\u00f3i") >= 0) return false;
        if (it.subType == 1 && id < 100) return true;
        if (it.name != null) {
            String name = it.name.toLowerCase();
            if (name.startsWith("mp") || name.indexOf("b\u00ecnh mp") >= 0 || name.indexOf("h\u1ed3i mana") >= 0 || name.indexOf("mana") >= 0) return true;
        }
        return false;
    }

    /**
     * Two passes in inventory order. The first returns the first isPotionItem match, and only if
     * none exists is the first type/tier-4 item with a reserved id (11, 12, 13, 26) returned.
     */
    public static InventoryItem findHealItem() {
        if (InventoryItem.items == null) return null;
        for (int i = 0; i < InventoryItem.items.size(); i++) {
            InventoryItem it = (InventoryItem) InventoryItem.items.get(i);
            if (it != null && isPotionItem(it)) return it;
        }
        for (int i = 0; i < InventoryItem.items.size(); i++) {
            InventoryItem it = (InventoryItem) InventoryItem.items.get(i);
            if (it != null && (it.type == 4 || it.tier == 4)) {
                int id = getItemCode(it);
                if (id == 11 || id == 12 || id == 13 || id == 26) return it;
            }
        }
        return null;
    }

    /**
     * Same two-pass order as findHealItem, with isManaItem first and then ids 14, 15, 16.
     */
    public static InventoryItem findManaItem() {
        if (InventoryItem.items == null) return null;
        for (int i = 0; i < InventoryItem.items.size(); i++) {
            InventoryItem it = (InventoryItem) InventoryItem.items.get(i);
            if (it != null && isManaItem(it)) return it;
        }
        for (int i = 0; i < InventoryItem.items.size(); i++) {
            InventoryItem it = (InventoryItem) InventoryItem.items.get(i);
            if (it != null && (it.type == 4 || it.tier == 4)) {
                int id = getItemCode(it);
                if (id == 14 || id == 15 || id == 16) return it;
            }
        }
        return null;
    }

    /**
     * Any one test is enough: type 4 with subType 44, the mountItemIds table, a name substring, or
     * a description line mentioning movement speed or mounts. Name matches are loose substrings,
     * so short ones such as "lan" or "voi" also hit inside longer words.
     */
    public static boolean isMountItem(InventoryItem it) {
        if (it == null) return false;
        int id = getItemCode(it);
        if (it.type == 4 && it.subType == 44) return true;
        for (int i = 0; i < mountItemIds.length; i++) {
            if (id == mountItemIds[i] || it.id == mountItemIds[i] || it.type == mountItemIds[i]) return true;
        }
        if (it.name != null) {
            String nm = it.name.toLowerCase();
            if (nm.indexOf("ngua") >= 0 || nm.indexOf("ng\u1ef1a") >= 0 || nm.indexOf("soi") >= 0
                    || nm.indexOf("s\u00f3i") >= 0 || nm.indexOf("voi") >= 0 || nm.indexOf("trau") >= 0
                    || nm.indexOf("tr\u00e2u") >= 0 || nm.indexOf("bo ") >= 0 || nm.indexOf("b\u00f2") >= 0
                    || nm.indexOf("heo") >= 0 || nm.indexOf("l\u1ee3n") >= 0 || nm.indexOf("lan") >= 0
                    || nm.indexOf("l\u00e2n") >= 0 || nm.indexOf("rong") >= 0 || nm.indexOf("r\u1ed3ng") >= 0
                    || nm.indexOf("su tu") >= 0 || nm.indexOf("s\u01b0 t\u1eed") >= 0
                    || nm.indexOf("can dau van") >= 0 || nm.indexOf("c\u00e2n \u0111\u1ea9u v\u00e2n") >= 0
                    || nm.indexOf("mo to") >= 0 || nm.indexOf("m\u00f4 t\u00f4") >= 0
                    || nm.indexOf("xe truot") >= 0 || nm.indexOf("xe tr\u01b0\u1ee3t") >= 0
                    || nm.indexOf("chuot") >= 0 || nm.indexOf("chu\u1ed9t") >= 0
                    || nm.indexOf("tuan loc") >= 0 || nm.indexOf("tu\u1ea7n l\u1ed9c") >= 0
                    || nm.indexOf("phuong hoang") >= 0 || nm.indexOf("ph\u01b0\u1ee3ng ho\u00e0ng") >= 0
                    || nm.indexOf("ca chep") >= 0 || nm.indexOf("c\u00e1 ch\u00e9p") >= 0
                    || nm.indexOf("thu cuoi") >= 0 || nm.indexOf("th\u00fa c\u01b0\u1ee1i") >= 0
                    || nm.indexOf("than ma") >= 0 || nm.indexOf("th\u1ea7n m\u00e3") >= 0
                    || nm.indexOf("bach ma") >= 0 || nm.indexOf("b\u1ea1ch m\u00e3") >= 0
                    || nm.indexOf("xich tho") >= 0 || nm.indexOf("x\u00edch th\u1ed1") >= 0
                    || nm.indexOf("skeleton") >= 0) {
                return true;
            }
        }
        if (it.description != null) {
            for (int i = 0; i < it.description.length; i++) {
                if (it.description[i] == null) continue;
                String d = it.description[i].toLowerCase();
                if (d.indexOf("toc do di chuyen") >= 0 || d.indexOf("t\u1ed1c \u0111\u1ed9 di chuy\u1ec3n") >= 0
                        || d.indexOf("thu cuoi") >= 0 || d.indexOf("th\u00fa c\u01b0\u1ee1i") >= 0
                        || d.indexOf("di chuyen them") >= 0 || d.indexOf("di chuy\u1ec3n th\u00eam") >= 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Uses one mount only when the player is not in state 4, has targetId -1 and 650 ms have
     * passed since the last item use. Only type-4 mount items count, skipping ids 0 or below and
     * 67. An item equal to the wanted base id wins at once. Otherwise the first base-id item and
     * the first paired item are remembered, with a pair of the wanted base preferred.
     */
    public static void useBestMount() {
        long now = Clock.now();
        if (GameWorld.player == null || GameWorld.player.state == 4 || GameWorld.player.targetId != -1 || InventoryItem.items == null || now - lastItemUseTick < 650) return;
        int used = 0;
        int fallback = 0;
        int wantedBase = baseMountId(mountId);
        for (int i = 0; i < InventoryItem.items.size(); i++) {
            InventoryItem it = (InventoryItem) InventoryItem.items.get(i);
            if (it != null && it.type == 4 && isMountItem(it)) {
                int id = getItemCode(it);
                if (id <= 0 || id == 67) continue;
                int baseId = baseMountId(id);
                // Example: mountId 63, inventory [62, 71]. 62 is a base id, so used=62. 71 has
                // base 63, the wanted one, so fallback=71. After the loop used 62 is not 63 and
                // fallback pairs with 63, so 71 is used.
                if (id == wantedBase) {
                    used = id;
                    break;
                }
                if (id != baseId) {
                    if (fallback == 0 || baseId == wantedBase) fallback = id;
                } else if (used == 0) {
                    used = id;
                }
            }
        }
        // With mountId 0 the wanted base is 0 and no id equals it. The first base-id mount is then
        // used, or the first paired one when no base id exists.
        if (fallback != 0 && (used == 0 || (used != wantedBase && baseMountId(fallback) == wantedBase))) used = fallback;
        if (used != 0) {
            lastItemUseTick = now;
            // this item is used with its id negated
            PacketSender.instance().useItem((short) -used);
        }
    }

    /**
     * Runs at most every 5000 ms and only 650 ms after the last item use. lastFireTick is set
     * before the scan, so a pass that does nothing still waits 5 s.
     */
    private static void useFireItems(long now) {
        if (InventoryItem.items == null || GameWorld.mobList == null || GameWorld.player.hp <= 0 || now - lastFireTick < 5000 || now - lastItemUseTick < 650) return;
        lastFireTick = now;
        int hasOwnFire = 0;
        int needName = 0;
        int fireCount = 0;
        NpcEntity closest = null;
        long closestD = Long.MAX_VALUE;
        // Counts live, visible entries with typeId 110 and notes whether one carries the player's
        // name. It also finds the closest one by squared distance, computed in long so large
        // coordinates cannot overflow int. On equal distance an entry not named after the player
        // is preferred.
        for (int i = 0; i < GameWorld.mobList.size(); i++) {
            Object o = GameWorld.mobList.get(i);
            if (!(o instanceof NpcEntity)) continue;
            NpcEntity p = (NpcEntity) o;
            if (p.typeId != 110 || p.dead || p.hidden) continue;
            fireCount++;
            if (!p.hasName || p.name == null || p.name.length() == 0) needName = 1;
            if (GameWorld.player.name.equalsIgnoreCase(p.name)) hasOwnFire = 1;
            long dx = (long) GameWorld.player.posX - p.posX;
            long dy = (long) GameWorld.player.posY - p.posY;
            long d = dx * dx + dy * dy;
            if (d < closestD || (d == closestD && !GameWorld.player.name.equalsIgnoreCase(p.name))) {
                closest = p;
                closestD = d;
            }
        }
        // If any such entry has no name yet, ownership cannot be told, so nothing is used until
        // names arrive.
        if (needName != 0) return;
        int itemId = 0;
        // Oil (68) goes to the closest entry only when it belongs to the player and its stage is 1
        // or 2. Otherwise fire (67) is placed only when the player has none of their own and fewer
        // than 5 exist. A matching type-4 item must also be in the bag.
        if (autoOil && closest != null && GameWorld.player.name.equalsIgnoreCase(closest.name) && closest.stage >= 1 && closest.stage < 3) {
            itemId = 68;
        } else if (autoFire && hasOwnFire == 0 && fireCount < 5) {
            itemId = 67;
        }
        if (itemId == 0) return;
        for (int i = 0; i < InventoryItem.items.size(); i++) {
            InventoryItem it = (InventoryItem) InventoryItem.items.get(i);
            if (it == null || it.type != 4 || getItemCode(it) != itemId) continue;
            lastItemUseTick = now;
            PacketSender.instance().useItem((short) itemId);
            return;
        }
    }

    /**
     * Limits mount attempts to one every 2000 ms on top of useBestMount's own 650 ms item gap.
     */
    public static void tickMount(long now) {
        if (now - lastMountTick < 2000) return;
        lastMountTick = now;
        useBestMount();
    }

    /**
     * Only unleveled type/tier-3 items qualify. subKind values 20..49 are folded to their last
     * digit, e.g. 31 → 1 and 42 → 2, and then grades 0..3 are checked against the four sell flags;
     * any other grade is kept.
     */
    public static boolean isAutoSellItem(InventoryItem it) {
        if (it == null || (it.type != 3 && it.tier != 3)) return false;
        if (it.level != 0) return false;
        byte rc = it.subKind;
        if (rc >= 20 && rc < 30) rc -= 20;
        else if (rc >= 30 && rc < 40) rc -= 30;
        else if (rc >= 40 && rc < 50) rc -= 40;
        if (sellWhite && rc == 0) return true;
        if (sellGreen         && rc == 1) return true;
        if (sellYellow && rc == 2) return true;
        if (sellPurple && rc == 3) return true;
        return false;
    }

    /**
     * Starts a manual sell run. Both flags are set and lastSellTick is reset so the next
     * autoSellTick can sell at once; an empty bag only shows a message.
     */
    public static void startAutoSell() {
        if (InventoryItem.items == null || InventoryItem.items.size() == 0) {
            Game.showMessage("Hanh trang trong!");
            return;
        }
        sellRunning   = true;
        sellPending = true;
        lastSellTick    = 0;
        Game.showMessage("Dang tu dong ban trang bi phu hop...");
    }

    /**
     * An automatic run starts when the bag holds 24 or more entries, or a manual run is pending.
     * Each call sells at most one item, 650 ms apart: the first isAutoSellItem match, traded under
     * tier 3 for type-3 items and under the item's own tier otherwise.
     */
    public static void autoSellTick(long now) {
        if (InventoryItem.items == null || InventoryItem.items.size() == 0) return;
        if (!sellRunning) {
            if (InventoryItem.items.size() < 24 && !sellPending) return;
            sellRunning = true;
            Game.showMessage("Hanh trang day: Tu dong ban do...");
        }
        if (now - lastSellTick < 650) return;
        for (int i = 0; i < InventoryItem.items.size(); i++) {
            InventoryItem it = (InventoryItem) InventoryItem.items.get(i);
            if (it != null && isAutoSellItem(it)) {
                byte tier = it.type == 3 ? (byte) 3 : it.tier;
                PacketSender.instance().tradeItem(tier, (short) getItemCode(it), (byte) 1);
                lastSellTick = now;
                return;
            }
        }
        // Nothing sellable is left. The run stays on only while the bag still holds 24 or more
        // entries, which makes it rescan every 650 ms, and the manual request is cleared.
        lastSellTick = now;
        sellRunning   = InventoryItem.items.size() >= 24;
        sellPending = false;
    }

    /**
     * Returns the first kind-9 PetEntity the entity table's enumeration yields, or null when the
     * table is missing or holds none.
     */
    public static PetEntity findPet() {
        if (InventoryItem.entities == null) return null;
        Enumeration e = InventoryItem.entities.table.elements();
        while (e.hasMoreElements()) {
            Object o = e.nextElement();
            if (o instanceof PetEntity && ((PetEntity) o).kind == 9) {
                return (PetEntity) o;
            }
        }
        return null;
    }

    /**
     * Only unleveled type-3 items of tier 0 in slots 0..11, not slot 7, qualify, and variants
     * 4587..4590 are refused. subKind 20..49 is reduced mod 10, e.g. 23 → 3, before the four pet
     * flags are checked.
     */
    public static boolean isFeedableItem(InventoryItem it) {
        if (it == null || it.type != 3 || it.level != 0) return false;
        if (it.tier != 0 || it.slot < 0 || it.slot >= 12 || it.slot == 7) return false;
        if (it.variant >= 4587 && it.variant <= 4590) return false;
        int rc = it.subKind;
        if (rc >= 20 && rc < 50) rc %= 10;
        if (rc == 0 && petWhiteTrash) return true;
        if (rc == 1             && petGreenTrash)     return true;
        if (rc == 2 && petYellowTrash) return true;
        if (rc == 3 && petPurpleTrash) return true;
        return false;
    }

    /**
     * Candy wins: the first type-4 item with id 48..51 and a positive quantity is returned at
     * once, when petCandy is on. Otherwise the first feedable item seen is returned, or null.
     */
    public static InventoryItem findPetFeedItem() {
        if (InventoryItem.items == null) return null;
        InventoryItem fallback = null;
        for (int i = 0; i < InventoryItem.items.size(); i++) {
            InventoryItem it = (InventoryItem) InventoryItem.items.get(i);
            if (it == null) continue;
            if (petCandy && it.type == 4 && it.id >= 48 && it.id <= 51 && it.quantity > 0) return it;
            if (fallback == null && isFeedableItem(it)) fallback = it;
        }
        return fallback;
    }

    /**
     * At most one feed per petFeedDelay ms. When growth has reached a positive growthMax, feeding
     * switches itself off; that change is not saved, so the stored setting still says on.
     */
    public static void autoPetFeed(long now) {
        if (now - lastPetFeedTick < petFeedDelay) return;
        lastPetFeedTick = now;
        PetEntity pet  = findPet();
        if (pet == null)         return;
        if (pet.growthMax > 0 && pet.growth >= pet.growthMax) {
            petFeed = false;
            Game.showMessage("Pet da du diem tang truong.");
            return;
        }
        InventoryItem food = findPetFeedItem();
        if (food == null) return;
        PacketSender.instance().feedPet((short) pet.id, (short) food.id, (byte) food.type, (byte) 1);
    }

    /**
     * Fixed labels for the menu speeds. Other values from 2 to 49 are formatted from tenths, e.g.
     * 35 → "x3.5". 50, or anything outside 2..49, gets the maximum label.
     */
    public static String getSpeedLabel() {
        if (gameSpeed == 10)     return "x1.0 (Chuan)";
        if (gameSpeed == 15)     return "x1.5";
        if (gameSpeed == 20)     return "x2.0";
        if (gameSpeed == 25)     return "x2.5";
        if (gameSpeed == 30)     return "x3.0";
        if (gameSpeed == 40)     return "x4.0";
        if (gameSpeed < 50 && gameSpeed > 1) return "x" + (gameSpeed / 10) + "." + (gameSpeed % 10);
        return "x5.0 (Toi da)";
    }

    /**
     * Speeds above 50 or at most 1 become 50. frameTicks is 200 / speed in integer division with a
     * floor of 4, e.g. 10 → 20, 15 → 13, 30 → 6, 50 → 4.
     */
    public static void setGameSpeed(int speed) {
        if (speed > 50 || speed <= 1) speed = 50;
        gameSpeed = speed;
        frameTicks = 200 / gameSpeed;
        if (frameTicks < 4) frameTicks = 4;
    }

    public static void setGameSpeedAndSave(int speed) {
        setGameSpeed(speed);
        Game.showMessage("Toc do game: " + getSpeedLabel());
        saveConfig();
    }

    /**
     * Labels for the material ids cycled by command 33 (0, 4, 12, 13, 14); any other id gets the
     * "none" label.
     */
    public static String getUpgradeMatName(int id) {
        if (id == 4)  return "Da may man";
        if (id == 12) return "Co 3 la";
        if (id == 13) return "Co 4 la";
        if (id == 14) return "Da 3 mau";
        return "Khong dung";
    }

    /**
     * Returns the first type-7 entry in the bag whose id equals matId, or null.
     */
    public static MaterialItem findUpgradeStone(int matId) {
        if (InventoryItem.items == null) return null;
        for (int i = 0; i < InventoryItem.items.size(); i++) {
            MaterialItem it = (MaterialItem) InventoryItem.items.get(i);
            if (it != null && it.type == 7 && it.id == matId) return it;
        }
        return null;
    }

    public static void toggleUpgrade() {
        if (autoUpgradeRunning) {
            stopUpgrade("Da dung Auto Cuong Hoa.");
        } else {
            showUpgradeMenu();
        }
    }

    /**
     * Called with the upgrade slot object and does nothing unless its state is 0. If the loop is
     * busy and pendingState is 2, the resume state is restored and stateTime reset. The Auto
     * button label follows autoUpgradeRunning. The buttons are drawn in the HUD layout or the
     * soft-button layout, and p.button stays in p.buttons only while an item is placed. Then
     * tickUpgrade runs one step.
     */
    public static void tickUpgradeItem(Object upgrade) {
        if (upgrade == null || !(upgrade instanceof UpgradeSlot)) return;
        UpgradeSlot p = (UpgradeSlot) upgrade;
        if (p.state != 0) return;
        if (UpgradeSlot.busy && UpgradeSlot.pendingState == 2) {
            UpgradeSlot.pendingState = UpgradeSlot.resumeState;
            p.stateTime = 0;
        }
        if (p.button != null) {
            p.button.text = autoUpgradeRunning ? "Dung" : "Auto";
        }
        int hx = HudBar.hudX;
        int hy = HudBar.hudY + p.offsetY;
        if (HudBar.barWidth > 0) {
            if (HudBar.compact) {
                if (p.button != null)
                    p.button.draw(hx + HudBar.barWidth / 4,     hy - 10, FontStyle.small, p.button.text);
                if (p.leftButton != null)
                    p.leftButton.draw(hx + HudBar.barWidth / 4 * 3 + 2, hy - 10, FontStyle.small, p.leftButton.text);
            } else {
                if (p.button != null)
                    p.button.draw(hx + HudBar.barWidth / 4,     hy - 15, null, p.button.text);
                if (p.leftButton != null)
                    p.leftButton.draw(hx + HudBar.barWidth / 4 * 3 + 2, hy - 15, null, p.leftButton.text);
            }
        } else if (Game.showButtons) {
            if (p.button != null)
                p.button.draw(Button.width / 2     + 2, Game.buttonY - Button.height / 2 - 2, null, p.button.text);
            if (p.leftButton != null)
                p.leftButton.draw(Button.width + Button.width / 2 + 4, Game.buttonY - Button.height / 2 - 2, null, p.leftButton.text);
            if (p.rightButton != null)
                p.rightButton.draw(Game.buttonX   - Button.width / 2 - 2, Game.buttonY - Button.height / 2 - 2, null, p.rightButton.text);
        }
        if (p.buttons != null && p.button != null) {
            boolean exists = false;
            int idx = -1;
            for (int i = 0; i < p.buttons.size(); i++) {
                // Finds whether the auto button is already registered so it is added or removed
                // only once, without duplicates.
                if (p.buttons.get(i) == p.button) { exists = true; idx = i; break; }
            }
            if (UpgradeSlot.target != null) {
                if (!exists) p.buttons.add(p.button);
            } else {
                if (exists && idx >= 0) p.buttons.removeAt(idx);
            }
        }
        tickUpgrade(Clock.now());
    }

    /**
     * Refuses to start without a placed item or when its tier already reaches upgradeTarget. A
     * material already in the slot becomes scrollType, and scrollFrom falls back to 1 if it is
     * above the current tier. The first step is scheduled 200 ms later.
     */
    public static void startUpgrade() {
        if (UpgradeSlot.target == null) {
            Game.showMessage("Chua dat do vao o cuong hoa!");
            return;
        }
        if (UpgradeSlot.target.tier >= upgradeTarget) {
            Game.showMessage("Trang bi da dat cap +" + UpgradeSlot.target.tier + "!");
            return;
        }
        if (UpgradeSlot.hasMaterial && UpgradeSlot.material != null) {
            scrollType = UpgradeSlot.material.id;
            if (scrollFrom > UpgradeSlot.target.tier) scrollFrom = 1;
        }
        autoUpgradeRunning = true;
        UpgradeSlot.busy       = true;
        upgradeNextTick = Clock.now() + 200;
        Game.showMessage("Bat dau Auto Cuong Hoa len +" + upgradeTarget + "!");
    }

    public static void stopUpgrade(String msg) {
        autoUpgradeRunning = false;
        UpgradeSlot.busy   = false;
        if (msg != null && msg.length() > 0) Game.showMessage(msg);
    }

    /**
     * Does at most one action per call. It stops on no item, the target reached, or tier 15. While
     * pendingState is nonzero it only keeps busy set and closes any visible popup. Then it waits
     * for upgradeNextTick, attaches or removes the material by tier, and otherwise sends one
     * upgrade with the chosen currency.
     */
    public static void tickUpgrade(long now) {
        if (!autoUpgradeRunning) return;
        if (UpgradeSlot.target == null) {
            stopUpgrade("Da dung Auto (Khong tim thay trang bi).");
            return;
        }
        if (UpgradeSlot.target.tier >= upgradeTarget) {
            stopUpgrade("Cuong hoa thanh cong! Da dat cap +" + UpgradeSlot.target.tier + "!");
            return;
        }
        if (UpgradeSlot.target.tier >= 15) {
            stopUpgrade("Trang bi da dat cap toi da (+15)!");
            return;
        }
        if (UpgradeSlot.pendingState != 0) {
            UpgradeSlot.busy = true;
            if (Game.popups != null && Game.popups.visible)
                Game.closeMenu();
            return;
        }
        if (now < upgradeNextTick) return;
        // A material placed by hand while scrollType is 0 is adopted, with scrollFrom 1, so it is
        // used from every tier.
        if (UpgradeSlot.hasMaterial && UpgradeSlot.material != null && scrollType == 0) {
            scrollType = UpgradeSlot.material.id;
            scrollFrom = 1;
        }
        // From scrollFrom upward the material is required. If none is in the bag and none of that
        // id is already in the slot, the loop stops. Otherwise a bag stone is attached with action
        // 0 and the upgrade waits 300 ms.
        if (scrollType != 0 && UpgradeSlot.target.tier >= scrollFrom) {
            MaterialItem mat = findUpgradeStone(scrollType);
            if (mat == null && !(UpgradeSlot.hasMaterial && UpgradeSlot.material != null && UpgradeSlot.material.id == scrollType)) {
                stopUpgrade("Da het " + getUpgradeMatName(scrollType) + "!");
                return;
            }
            if (!UpgradeSlot.hasMaterial || UpgradeSlot.material == null || UpgradeSlot.material.id != scrollType) {
                if (mat != null) {
                    UpgradeSlot.material = mat;
                    PacketSender.instance().sendUpgrade((byte) 0, (short) mat.id, (byte) 7);
                    UpgradeSlot.hasMaterial = true;
                    upgradeNextTick = now + 300;
                    return;
                }
            }
        } else if (UpgradeSlot.hasMaterial && scrollType != 0 && UpgradeSlot.target.tier < scrollFrom) {
            if (UpgradeSlot.material != null)
                PacketSender.instance().sendUpgrade((byte) 1, (short) UpgradeSlot.material.id, (byte) 7);
            UpgradeSlot.hasMaterial = false;
            UpgradeSlot.material    = null;
            upgradeNextTick = now + 300;
            return;
        }
        // The upgrade request itself (action 2); the next step is no sooner than 500 ms later, and
        // usually waits on pendingState.
        UpgradeSlot.busy = true;
        upgradeNextTick = now + 500;
        PacketSender.instance().sendUpgrade((byte) 2, (short) 0, (byte) currencyType);
    }

    public static void showUpgradeMenu() {
        try {
            Game.sessionFlagA = false;
            Game.sessionFlagB = false;
            Game.sessionFlagC = false;
            Game.menuVisible = true;
            Menu m = new Menu("AUTO CUONG HOA");
            // Commands 31..39 here are handled by onMenuAction. Button 34 is shown only when a
            // material type is chosen, and 36 only when no item is in the slot.
            m.add(new Button(autoUpgradeRunning ? ">> DUNG AUTO <<" : ">> BAT DAU AUTO <<", 31, INSTANCE));
            m.add(new Button("Cap muc tieu: [+" + upgradeTarget + "]", 32, INSTANCE));
            m.add(new Button("Loai bua: [" + getUpgradeMatName(scrollType) + "]", 33, INSTANCE));
            if (scrollType != 0) {
                m.add(new Button("Dung bua tu: [+" + scrollFrom + "]", 34, INSTANCE));
            }
            m.add(new Button("Loai tien: [" + (currencyType == 0 ? "Vang" : "Ngoc") + "]", 35, INSTANCE));
            if (UpgradeSlot.target == null) m.add(new Button("Mo o Cuong Hoa (Tu xa)", 36, INSTANCE));
            m.add(new Button("Dong", 39, INSTANCE));
            Game.popups.show(m, 2, "AUTO CUONG HOA", false, null);
        } catch (Exception e) {}
    }

    public static void showTargetLevelMenu() {
        try {
            Menu m = new Menu("CHON CAP MUC TIEU");
            // Each level becomes command 37 with the level as argument. The current target is
            // starred, and "back" sends 30 to reopen the upgrade menu.
            int[] levels = {7, 8, 9, 10, 11, 12, 13, 14, 15};
            for (int i = 0; i < levels.length; i++) {
                int lv = levels[i];
                String label = "+" + lv + (upgradeTarget == lv ? " *" : "");
                m.add(new Button(label, 37, lv, INSTANCE));
            }
            m.add(new Button("Quay lai", 30, 0, INSTANCE));
            Game.popups.show(m, 2, "CHON CAP MUC TIEU", false, null);
        } catch (Exception e) {}
    }

    public static void showScrollMenu() {
        try {
            Menu m = new Menu("DUNG BUA TU CAP");
            // Each level becomes command 38 with the level as argument, which onMenuAction stores
            // into scrollFrom.
            int[] levels = {1, 3, 5, 6, 7, 8, 9, 10, 11, 12};
            for (int i = 0; i < levels.length; i++) {
                int lv = levels[i];
                String label = "+" + lv + (scrollFrom == lv ? " *" : "");
                m.add(new Button(label, 38, lv, INSTANCE));
            }
            m.add(new Button("Quay lai", 30, 0, INSTANCE));
            Game.popups.show(m, 2, "DUNG BUA TU CAP", false, null);
        } catch (Exception e) {}
    }

    /**
     * Three tap regions are tested in order and the first hit wins. Their second coordinates (66,
     * 98, 46) sit just above the utility box, the Mod box and the status label that drawMenuIcon
     * draws at y 70, 100 and 52.
     */
    public static void handleMenuKeys() {
        try {
            if (Game.isTapped(0, 66, 55, 32)) {
                Game.sessionFlagA = false; Game.sessionFlagB = false; Game.sessionFlagC = false;
                Game.menuVisible = true;
                showUtilityMenu();
                return;
            }
            if (Game.isTapped(0, 98, 55, 34)) {
                Game.sessionFlagA = false; Game.sessionFlagB = false; Game.sessionFlagC = false;
                Game.menuVisible = true;
                showMainMenu();
                return;
            }
            if (Game.isTapped(0, 46, 70, 20)) {
                Game.sessionFlagA = false; Game.sessionFlagB = false; Game.sessionFlagC = false;
                Game.menuVisible = true;
                toggleAuto();
            }
        } catch (Exception e) {}
    }

    /**
     * Turning auto off also drops a kind-1 target, so the attack code does not keep the old enemy.
     * The new state is saved at once.
     */
    public static void toggleAuto() {
        autoCombat = !autoCombat;
        if (autoCombat) {
            Game.showMessage("Auto: BAT");
        } else {
            Game.showMessage("Auto: TAT");
            if (GameWorld.target != null && GameWorld.target.kind == 1) GameWorld.target = null;
        }
        saveConfig();
    }

    public static void showMainMenu() {
        try {
            Game.sessionFlagA = false;
            Game.sessionFlagB = false;
            Game.sessionFlagC = false;
            Game.menuVisible = true;
            Menu m = new Menu("MOD HSO - DEMO");
            // Main menu command numbers are the case labels of onMenuAction. 15 and 16 are handled
            // before the low-byte masking there, and the other modules' buttons carry their own
            // commands.
            m.add(new Button("Auto Tong Hop: " + (autoCombat ? "[BAT]" : "[TAT]"), 1, INSTANCE));
            m.add(new Button("Tu Dong Danh: " + (autoAttack ? "[BAT]" : "[TAT]"), 2, INSTANCE));
            m.add(new Button("Tu Dong Nhat: " + (autoPickup ? "[BAT]" : "[TAT]"), 3, INSTANCE));
            m.add(new Button("Tu Dong Hoi Sinh: " + (autoRevive ? (reviveMode == 0 ? "[Ve Lang]" : "[Tai Cho]") : "[TAT]"), 4, INSTANCE));
            String hpLabel = autoPotionHp ? "[" + hpThreshold + "%]" : "[TAT]";
            m.add(new Button("Tu Dong Bom Mau: " + hpLabel, 5, INSTANCE));
            String mpLabel = autoPotionMp ? "[" + mpThreshold + "%]" : "[TAT]";
            m.add(new Button("Tu Dong Bom Mana: " + mpLabel, 6, INSTANCE));
            String lastLabel = autoMount ? "[" + mountName + "]" : "[TAT]";
            m.add(new Button("Tu Dong Len Thu Cuoi: " + lastLabel, 7, INSTANCE));
            m.add(new Button("T\u1ef1 d\u00f9ng L\u1eeda Thi\u00eang: " + (autoFire ? "[B\u1eacT]" : "[T\u1eaeT]"), AUTO_FIRE_KEY, INSTANCE));
            m.add(new Button("T\u1ef1 d\u00f9ng B\u00ecnh d\u1ea7u (c\u1ea5p 3): " + (autoOil ? "[B\u1eacT]" : "[T\u1eaeT]"), AUTO_OIL_KEY, INSTANCE));
            String sellLabel = autoSellWhenFull ? "[BAT]" : "[TAT]";
            m.add(new Button("Tu Dong Ban Khi Day: " + sellLabel, 8, INSTANCE));
            String petLabel = petFeed ? "[BAT]" : "[TAT]";
            m.add(new Button("Cho Pet An: " + petLabel, 9, INSTANCE));
            m.add(new Button("Tu Dong Dang Nhap: " + (autoLogin ? "[BAT]" : "[TAT]"), 13, INSTANCE));
            m.add(new Button("Toc Do Game: [" + getSpeedLabel() + "]", 10, INSTANCE));
            MenuExtras.addSpeedHint(m);
            TargetSwitch.appendMenu(m);
            SkillBar2.appendMenu(m);
            m.add(new Button("Luu Cai Dat Ngay", 11, INSTANCE));
            m.add(new Button("T\u1ef1 v\u00e0o khu 2: " + (ZoneTwoManager.enabled ? "[B\u1eacT]" : "[T\u1eaeT]"), 15, INSTANCE));
            m.add(new Button("Auto M\u1edf Ly", 16, INSTANCE));
            m.add(new Button("Auto Cuong Hoa", 30, INSTANCE));
            m.add(new Button(">> MENU TIEN ICH <<", 14, INSTANCE));
            m.add(new Button("Dong", 12, INSTANCE));
            Game.popups.show(m, 2, "MOD HSO - DEMO", false, null);
            Game.sessionFlagA = false;
            Game.sessionFlagB = false;
            Game.sessionFlagC = false;
            Game.menuVisible = true;
        } catch (Exception e) {}
    }

    public static void showHpPotionMenu() {
        try {
            Menu m = new Menu("CAI DAT BOM MAU");
            // Command 21: argument 0 turns HP potions off and any other value becomes the
            // threshold percent. The star appears only when that threshold is active.
            m.add(new Button(autoPotionHp ? "Tat Tu Dong Bom Mau" : "Tat (Hien dang tat)", 21, 0, INSTANCE));
            m.add(new Button("Bom khi duoi 30% HP" + (autoPotionHp && hpThreshold == 30 ? " *" : ""), 21, 30, INSTANCE));
            m.add(new Button("Bom khi duoi 50% HP" + (autoPotionHp && hpThreshold == 50 ? " *" : ""), 21, 50, INSTANCE));
            m.add(new Button("Bom khi duoi 70% HP (Khuyen dung)" + (autoPotionHp && hpThreshold == 70 ? " *" : ""), 21, 70, INSTANCE));
            m.add(new Button("Bom khi duoi 85% HP" + (autoPotionHp && hpThreshold == 85 ? " *" : ""), 21, 85, INSTANCE));
            m.add(new Button("Quay lai", 90, 0, INSTANCE));
            Game.popups.show(m, 2, "CAI DAT BOM MAU", false, null);
        } catch (Exception e) {}
    }

    public static void showMpPotionMenu() {
        try {
            Menu m = new Menu("CAI DAT BOM MANA");
            // Command 22 works like command 21, for mana.
            m.add(new Button(autoPotionMp ? "Tat Tu Dong Bom Mana" : "Tat (Hien dang tat)", 22, 0, INSTANCE));
            m.add(new Button("Bom khi duoi 30% MP" + (autoPotionMp && mpThreshold == 30 ? " *" : ""), 22, 30, INSTANCE));
            m.add(new Button("Bom khi duoi 50% MP (Khuyen dung)" + (autoPotionMp && mpThreshold == 50 ? " *" : ""), 22, 50, INSTANCE));
            m.add(new Button("Bom khi duoi 70% MP" + (autoPotionMp && mpThreshold == 70 ? " *" : ""), 22, 70, INSTANCE));
            m.add(new Button("Bom khi duoi 85% MP" + (autoPotionMp && mpThreshold == 85 ? " *" : ""), 22, 85, INSTANCE));
            m.add(new Button("Quay lai", 90, 0, INSTANCE));
            Game.popups.show(m, 2, "CAI DAT BOM MANA", false, null);
        } catch (Exception e) {}
    }

    public static void showMountMenu() {
        try {
            Menu m = new Menu("THU CUOI TRONG RUONG");
            m.add(new Button(autoMount ? "Tat Tu Dong Len Thu" : "Tat (Hien dang tat)", 23, 0, INSTANCE));
            // Command 23: argument 0 is off, 1 is any mount, and i + 2 points at entry i of
            // InventoryItem.items. onMenuAction checks the entry again with isMountItem, since the
            // bag may change before the click.
            m.add(new Button("Bat ky (Thu trong ruong)" + (autoMount && mountId == 0 ? " *" : ""), 23, 1, INSTANCE));
            int fc = 0;
            if (InventoryItem.items != null) {
                for (int i = 0; i < InventoryItem.items.size(); i++) {
                    InventoryItem it = (InventoryItem) InventoryItem.items.get(i);
                    if (it != null && isMountItem(it)) {
                        int id = getItemCode(it);
                        String name = it.name != null && it.name.length() > 0 ? it.name : "Thu cuoi #" + id;
                        String star = (autoMount && mountId == id) ? " *" : "";
                        // The star marks the entry whose id equals the chosen mountId, so several
                        // copies of the same mount are all starred.
                        m.add(new Button(String.valueOf(name) + star, 23, i + 2, INSTANCE));
                        fc++;
                    }
                }
            }
            if (fc == 0) m.add(new Button("(Khong tim thay thu cuoi)", 90, 0, INSTANCE));
            m.add(new Button("Quay lai", 90, 0, INSTANCE));
            Game.popups.show(m, 2, "TU DONG LEN THU CUOI", false, null);
        } catch (Exception e) {}
    }

    public static void showSellMenu() {
        try {
            Menu m = new Menu("CAI DAT BAN DO");
            // Command 24: arguments 0..4 toggle sell-when-full and the four grade flags, and 5
            // starts a manual sell run.
            m.add(new Button("Tu Dong Ban Khi Day: " + (autoSellWhenFull ? "[BAT]" : "[TAT]"), 24, 0, INSTANCE));
            m.add(new Button("Ban Do Trang: " + (sellWhite ? "[BAT]" : "[TAT]"), 24, 1, INSTANCE));
            m.add(new Button("Ban Do Xanh: " + (sellGreen ? "[BAT]" : "[TAT]"), 24, 2, INSTANCE));
            m.add(new Button("Ban Do Vang: " + (sellYellow ? "[BAT]" : "[TAT]"), 24, 3, INSTANCE));
            m.add(new Button("Ban Do Tim: " + (sellPurple ? "[BAT]" : "[TAT]"), 24, 4, INSTANCE));
            m.add(new Button(">> BAN NGAY DO DA CHON <<", 24, 5, INSTANCE));
            m.add(new Button("Quay lai", 90, 0, INSTANCE));
            Game.popups.show(m, 2, "CAI DAT BAN DO", false, null);
        } catch (Exception e) {}
    }

    public static void showPetMenu() {
        try {
            Menu m = new Menu("CHO PET AN");
            // Command 25: arguments 0..5 toggle feeding options and 6 opens the speed submenu.
            // That submenu's back button sends 25 with 99, which only reopens this menu.
            m.add(new Button("Tu Dong Cho An: " + (petFeed ? "[BAT]" : "[TAT]"), 25, 0, INSTANCE));
            m.add(new Button("Cho An Keo: " + (petCandy ? "[BAT]" : "[TAT]"), 25, 1, INSTANCE));
            m.add(new Button("Cho An Rac Trang: " + (petWhiteTrash ? "[BAT]" : "[TAT]"), 25, 2, INSTANCE));
            m.add(new Button("Cho An Rac Xanh: " + (petGreenTrash ? "[BAT]" : "[TAT]"), 25, 3, INSTANCE));
            m.add(new Button("Cho An Rac Vang: " + (petYellowTrash ? "[BAT]" : "[TAT]"), 25, 4, INSTANCE));
            m.add(new Button("Cho An Rac Tim: " + (petPurpleTrash ? "[BAT]" : "[TAT]"), 25, 5, INSTANCE));
            m.add(new Button("Toc Do Cho An: [" + petFeedDelay + "ms]", 25, 6, INSTANCE));
            m.add(new Button("Quay lai", 90, 0, INSTANCE));
            Game.popups.show(m, 2, "CHO PET AN", false, null);
        } catch (Exception e) {}
    }

    public static void showPetSpeedMenu() {
        try {
            Menu m = new Menu("TOC DO CHO AN");
            // Command 26 with codes 1..4, the same codes the saved record uses for petFeedDelay.
            m.add(new Button("Nhanh (600ms - Khuyen dung)" + (petFeedDelay == 600 ? " *" : ""), 26, 1, INSTANCE));
            m.add(new Button("Vua (800ms)" + (petFeedDelay == 800 ? " *" : ""), 26, 2, INSTANCE));
            m.add(new Button("Cham (1000ms)" + (petFeedDelay == 1000 ? " *" : ""), 26, 3, INSTANCE));
            m.add(new Button("Rat cham (1500ms)" + (petFeedDelay == 1500 ? " *" : ""), 26, 4, INSTANCE));
            m.add(new Button("Quay lai", 25, 99, INSTANCE));
            Game.popups.show(m, 2, "TOC DO CHO AN", false, null);
        } catch (Exception e) {}
    }

    public static void showGameSpeedMenu() {
        try {
            Menu m = new Menu("TOC DO GAME");
            // Command 27 passes the speed in tenths as the argument; setGameSpeedAndSave applies
            // it, shows the label and saves.
            m.add(new Button("Chuan (x1.0)" + (gameSpeed == 10 ? " *" : ""), 27, 10, INSTANCE));
            m.add(new Button("Nhanh (x1.5)" + (gameSpeed == 15 ? " *" : ""), 27, 15, INSTANCE));
            m.add(new Button("Sieu toc (x2.0)" + (gameSpeed == 20 ? " *" : ""), 27, 20, INSTANCE));
            m.add(new Button("Cuc toc (x2.5)" + (gameSpeed == 25 ? " *" : ""), 27, 25, INSTANCE));
            m.add(new Button("Sieu toc 3x (x3.0)" + (gameSpeed == 30 ? " *" : ""), 27, 30, INSTANCE));
            m.add(new Button("Than toc 4x (x4.0)" + (gameSpeed == 40 ? " *" : ""), 27, 40, INSTANCE));
            m.add(new Button("Toi da 5x (x5.0)" + (gameSpeed == 50 ? " *" : ""), 27, 50, INSTANCE));
            m.add(new Button("Quay lai", 90, 0, INSTANCE));
            Game.popups.show(m, 2, "TOC DO GAME", false, null);
        } catch (Exception e) {}
    }

    public static void showUtilityMenu() {
        try {
            Game.sessionFlagA = false;
            Game.sessionFlagB = false;
            Game.sessionFlagC = false;
            Game.menuVisible = true;
            Menu m = new Menu("MENU TIEN ICH");
            // Commands 201..213; those opening a service send openNpc with a fixed NPC id, and the
            // rest open the submenus below. "Close" reuses command 12, which onMenuAction has no
            // case for.
            m.add(new Button("Cua hang (Lisa)", 201, INSTANCE));
            m.add(new Button("Trang bi", 202, INSTANCE));
            m.add(new Button("Phap su (Shop NL)", 203, INSTANCE));
            m.add(new Button("Cuong hoa", 204, INSTANCE));
            m.add(new Button("Chuyen hoa", 205, INSTANCE));
            m.add(new Button("Kham ngoc", 206, INSTANCE));
            m.add(new Button("Hop ngoc", 207, INSTANCE));
            m.add(new Button("Duc lo", 208, INSTANCE));
            m.add(new Button("Ruong do", 209, INSTANCE));
            m.add(new Button("Kho bang", 210, INSTANCE));
            m.add(new Button("Chuong thu", 211, INSTANCE));
            m.add(new Button("Me day", 212, INSTANCE));
            m.add(new Button("Tat ca NPC", 213, INSTANCE));
            m.add(new Button("Dong", 12, INSTANCE));
            Game.popups.show(m, 2, "MENU TIEN ICH", false, null);
            Game.sessionFlagA = false;
            Game.sessionFlagB = false;
            Game.sessionFlagC = false;
            Game.menuVisible = true;
        } catch (Throwable e) {}
    }

    public static void showEquipShopMenu() {
        try {
            Game.sessionFlagA = false;
            Game.sessionFlagB = false;
            Game.sessionFlagC = false;
            Game.menuVisible = true;
            Menu m = new Menu("CUA HANG TRANG BI");
            m.add(new Button("Do theo phai", 220, 0, INSTANCE));
            m.add(new Button("Ao Quan Chien Binh", 221, 0, INSTANCE));
            m.add(new Button("Ao Quan Sat Thu", 221, 1, INSTANCE));
            m.add(new Button("Ao Quan Phap Su", 221, 2, INSTANCE));
            m.add(new Button("Ao Quan Xa Thu", 221, 3, INSTANCE));
            m.add(new Button("Vu Khi Chien Binh", 222, 0, INSTANCE));
            m.add(new Button("Vu Khi Sat Thu", 222, 1, INSTANCE));
            m.add(new Button("Vu Khi Phap Su", 222, 2, INSTANCE));
            m.add(new Button("Vu Khi Xa Thu", 222, 3, INSTANCE));
            m.add(new Button("Che tao Tinh Tu", 220, 3, INSTANCE));
            m.add(new Button("Nang cap Tinh Tu", 220, 4, INSTANCE));
            m.add(new Button("NPC Doubar", 220, 5, INSTANCE));
            m.add(new Button("NPC Hammer", 220, 6, INSTANCE));
            m.add(new Button("Quay lai", 200, INSTANCE));
            Game.popups.show(m, 2, "CUA HANG TRANG BI", false, null);
            Game.sessionFlagA = false;
            Game.sessionFlagB = false;
            Game.sessionFlagC = false;
            Game.menuVisible = true;
        } catch (Throwable e) {}
    }

    public static void showGuildVaultMenu() {
        try {
            // Refused without a guild, or while the guild object is flagged banned.
            if (GameWorld.player == null || GameWorld.player.guild == null || GameWorld.player.guild.banned) {
                Game.showMessage("Ban chua gia nhap bang hoi!");
                return;
            }
            Game.sessionFlagA = false;
            Game.sessionFlagB = false;
            Game.sessionFlagC = false;
            Game.menuVisible = true;
            Menu m = new Menu("KHO BANG HOI");
            m.add(new Button("Mo kho bang", 240, 0, INSTANCE));
            m.add(new Button("Menu Zoro", 240, 3, INSTANCE));
            m.add(new Button("Quay lai", 200, INSTANCE));
            Game.popups.show(m, 2, "KHO BANG HOI", false, null);
            Game.sessionFlagA = false;
            Game.sessionFlagB = false;
            Game.sessionFlagC = false;
            Game.menuVisible = true;
        } catch (Throwable e) {}
    }

    public static void showPetShopMenu() {
        try {
            Game.sessionFlagA = false;
            Game.sessionFlagB = false;
            Game.sessionFlagC = false;
            Game.menuVisible = true;
            Menu m = new Menu("CHUONG THU & PET");
            m.add(new Button("Chuong thu", 250, 0, INSTANCE));
            m.add(new Button("Shop thuc an", 250, 1, INSTANCE));
            m.add(new Button("Shop trung", 250, 2, INSTANCE));
            m.add(new Button("Menu Pet", 250, 3, INSTANCE));
            m.add(new Button("Quay lai", 200, INSTANCE));
            Game.popups.show(m, 2, "CHUONG THU & PET", false, null);
            Game.sessionFlagA = false;
            Game.sessionFlagB = false;
            Game.sessionFlagC = false;
            Game.menuVisible = true;
        } catch (Throwable e) {}
    }

    public static void showTrainMenu() {
        try {
            Game.sessionFlagA = false;
            Game.sessionFlagB = false;
            Game.sessionFlagC = false;
            Game.menuVisible = true;
            Menu m = new Menu("ME DAY - PHAP SU");
            m.add(new Button("Nang cap", 230, 8, INSTANCE));
            m.add(new Button("Hop nguyen lieu", 230, 3, INSTANCE));
            m.add(new Button("Me day Chien Binh", 230, 4, INSTANCE));
            m.add(new Button("Me day Sat Thu", 230, 6, INSTANCE));
            m.add(new Button("Me day Phap Su", 230, 5, INSTANCE));
            m.add(new Button("Me day Xa Thu", 230, 7, INSTANCE));
            m.add(new Button("Doi dong sat thuong", 230, 9, INSTANCE));
            m.add(new Button("Doi % sat thuong", 230, 10, INSTANCE));
            m.add(new Button("Menu Phap Su", 230, 99, INSTANCE));
            m.add(new Button("Quay lai", 200, INSTANCE));
            Game.popups.show(m, 2, "ME DAY - PHAP SU", false, null);
            Game.sessionFlagA = false;
            Game.sessionFlagB = false;
            Game.sessionFlagC = false;
            Game.menuVisible = true;
        } catch (Throwable e) {}
    }

    public static void showNpcAllMenu() {
        try {
            Game.sessionFlagA = false;
            Game.sessionFlagB = false;
            Game.sessionFlagC = false;
            Game.menuVisible = true;
            Menu m = new Menu("TAT CA NPC");
            m.add(new Button("NPC tren ban do", 251, 1, INSTANCE));
            // Command 252 sends the argument as an NPC command byte and records it in
            // NpcTarget.pendingId.
            m.add(new Button("Phap Su", 252, -36, INSTANCE));
            m.add(new Button("Lisa", 252, -3, INSTANCE));
            m.add(new Button("Hammer", 252, -5, INSTANCE));
            m.add(new Button("Doubar", 252, -4, INSTANCE));
            m.add(new Button("Titus / Aman", 252, -7, INSTANCE));
            m.add(new Button("Zoro Bang", 252, -2, INSTANCE));
            m.add(new Button("Zulu Toc", 252, -8, INSTANCE));
            m.add(new Button("Mr Paul Thu", 252, -52, INSTANCE));
            m.add(new Button("Miss Anna", 252, -44, INSTANCE));
            m.add(new Button("Quan ly Pet", 252, -42, INSTANCE));
            m.add(new Button("Cuop Bien", 252, -34, INSTANCE));
            m.add(new Button("Loi Dai", 252, -81, INSTANCE));
            m.add(new Button("Bang Xep Hang", 252, -32, INSTANCE));
            m.add(new Button("Quay lai", 200, INSTANCE));
            Game.popups.show(m, 2, "TAT CA NPC", false, null);
            Game.sessionFlagA = false;
            Game.sessionFlagB = false;
            Game.sessionFlagC = false;
            Game.menuVisible = true;
        } catch (Throwable e) {}
    }

    /**
     * Lists each kind-2 typeId on the map once, in map order, keeping seen ids in a helper list.
     * Names are cut to 14 characters and unnamed ones get a numbered label. An empty map gets a
     * placeholder button that returns to the NPC menu.
     */
    public static void showMapNpcMenu() {
        try {
            Game.sessionFlagA = false;
            Game.sessionFlagB = false;
            Game.sessionFlagC = false;
            Game.menuVisible = true;
            Menu m = new Menu("NPC TREN BAN DO");
            Menu seen = new Menu();
            if (GameWorld.mobList != null) {
                int n = GameWorld.mobList.size();
                for (int i = 0; i < n; i++) {
                    MobEntity mob = (MobEntity) GameWorld.mobList.get(i);
                    if (mob == null || mob.kind != 2) continue;
                    int id = mob.typeId;
                    boolean dup = false;
                    for (int j = 0; j < seen.size(); j++) {
                        Integer seenId = (Integer) seen.get(j);
                        if (seenId != null && seenId.intValue() == id) {
                            dup = true;
                            break;
                        }
                    }
                    if (dup) continue;
                    seen.add(new Integer(id));
                    String nm = mob.name != null && mob.name.length() > 0 ? mob.name : "NPC " + id;
                    if (nm.length() > 14) nm = nm.substring(0, 14);
                    m.add(new Button(nm, 252, id, INSTANCE));
                }
            }
            if (m.size() == 0) m.add(new Button("(Khong co NPC nao)", 213, INSTANCE));
            m.add(new Button("Quay lai", 213, INSTANCE));
            Game.popups.show(m, 2, "NPC TREN BAN DO", false, null);
            Game.sessionFlagA = false;
            Game.sessionFlagB = false;
            Game.sessionFlagC = false;
            Game.menuVisible = true;
        } catch (Throwable e) {}
    }

    /**
     * Commands 15 and 16 are checked on the raw value before masking. All others are reduced to
     * their low byte, e.g. 257 → 1, before the switch. Most settings cases save the configuration
     * and then redraw the menu they came from.
     */
    public void onMenuAction(int cmdHigh, int arg) {
        try {
            if (cmdHigh == 15) { ZoneTwoManager.showMenu(); return; }
            if (cmdHigh == 16) { AutoOpener.showMenu(); return; }
            int cmd = cmdHigh & 0xFF;
            switch (cmd) {
                case 1: toggleAuto(); showMainMenu(); break;
                case 2:
                    autoAttack = !autoAttack;
                    Game.showMessage("Tu Dong Danh: " + (autoAttack ? "BAT" : "TAT"));
                    saveConfig(); showMainMenu(); break;
                case 3:
                    autoPickup = !autoPickup;
                    Game.showMessage("Tu Dong Nhat: " + (autoPickup ? "BAT" : "TAT"));
                    saveConfig(); showMainMenu(); break;
                case 4:
                    // Each press moves revive through three states: off → mode 0 → mode 1 → off.
                    if (!autoRevive) {
                        autoRevive = true; reviveMode = 0;
                        Game.showMessage("Hoi Sinh: Ve Lang");
                    } else if (reviveMode == 0) {
                        reviveMode = 1;
                        Game.showMessage("Hoi Sinh: Tai Cho");
                    } else {
                        autoRevive = false;
                        Game.showMessage("Hoi Sinh: TAT");
                    }
                    saveConfig(); showMainMenu(); break;
                case 5: showHpPotionMenu(); break;
                case 6: showMpPotionMenu(); break;
                case 7: showMountMenu(); break;
                case 8: showSellMenu(); break;
                case 9: showPetMenu(); break;
                case 10: showGameSpeedMenu(); break;
                case 11:
                    saveConfig();
                    Game.showMessage("Da luu cai dat vao bo nho!");
                    showMainMenu(); break;
                case 13:
                    autoLogin = !autoLogin;
                    // Turning auto-login on also marks a login as pending, so the main screen
                    // tries to log in without waiting for a disconnect.
                    if (autoLogin) loginPending = true;
                    Game.showMessage("Tu Dong Dang Nhap: " + (autoLogin ? "BAT" : "TAT"));
                    saveConfig(); showMainMenu(); break;
                case 14: showUtilityMenu(); break;
                case AUTO_FIRE_KEY:
                    // Resetting lastFireTick drops the 5 s wait, so the new setting can act on the
                    // next frame.
                    autoFire = !autoFire; lastFireTick = 0;
                    saveConfig(); showMainMenu(); break;
                case AUTO_OIL_KEY:
                    autoOil = !autoOil; lastFireTick = 0;
                    saveConfig(); showMainMenu(); break;
                case 30: showUpgradeMenu(); break;
                case 31:
                    if (autoUpgradeRunning) {
                        stopUpgrade("Da dung Auto Cuong Hoa.");
                        showUpgradeMenu();
                    } else {
                        // A successful start closes the menu so the upgrade panel is visible. A
                        // refused start, such as no item placed, reopens the upgrade menu.
                        startUpgrade();
                        if (autoUpgradeRunning) Game.closeMenu();
                        else showUpgradeMenu();
                    }
                    break;
                case 32: showTargetLevelMenu(); break;
                case 33:
                    // Cycles the material id 0 → 4 → 12 → 13 → 14 → 0, the ids getUpgradeMatName
                    // knows.
                    scrollType = scrollType == 0 ? 4 : (scrollType == 4 ? 12 : (scrollType == 12 ? 13 : (scrollType == 13 ? 14 : 0)));
                    saveConfig(); showUpgradeMenu(); break;
                case 34: showScrollMenu(); break;
                case 35:
                    currencyType = currencyType == 0 ? 1 : 0;
                    saveConfig(); showUpgradeMenu(); break;
                case 36:
                    NpcTarget.pendingId = -36;
                    PacketSender.instance().openNpc((short) -36, (byte) 0, (byte) 0);
                    Game.showMessage("Dang mo Cuong Hoa Trang Bi...");
                    break;
                case 37:
                    upgradeTarget = arg; saveConfig(); showUpgradeMenu(); break;
                case 38:
                    scrollFrom = arg; saveConfig(); showUpgradeMenu(); break;
                case 39: Game.closeMenu(); break;
                case 21:
                    if (arg <= 0) { autoPotionHp = false; Game.showMessage("Tu Dong Bom Mau: TAT"); }
                    else { autoPotionHp = true; hpThreshold = arg; Game.showMessage("Bom mau khi duoi: " + hpThreshold + "% HP"); }
                    saveConfig(); showHpPotionMenu(); break;
                case 22:
                    if (arg <= 0) { autoPotionMp = false; Game.showMessage("Tu Dong Bom Mana: TAT"); }
                    else { autoPotionMp = true; mpThreshold = arg; Game.showMessage("Bom mana khi duoi: " + mpThreshold + "% MP"); }
                    saveConfig(); showMpPotionMenu(); break;
                case 23:
                    if (arg == 0) { autoMount = false; Game.showMessage("Tu Dong Len Thu: TAT"); }
                    else if (arg == 1) {
                        autoMount = true; mountId = 0; mountName = "Bat ky";
                        Game.showMessage("Tu Dong Len Thu: Bat ky"); useBestMount();
                    } else {
                        // Undoes the +2 offset from showMountMenu. An index outside the bag, or an
                        // entry that is no longer a mount, changes nothing apart from saving.
                        int idx = arg - 2;
                        if (InventoryItem.items != null && idx >= 0 && idx < InventoryItem.items.size()) {
                            InventoryItem it = (InventoryItem) InventoryItem.items.get(idx);
                            if (it != null && isMountItem(it)) {
                                int id = getItemCode(it);
                                autoMount = true; mountId = id;
                                mountName = it.name != null && it.name.length() > 0 ? it.name : "Thu #" + id;
                                Game.showMessage("Chon thu cuoi: " + mountName);
                                useBestMount();
                            }
                        }
                    }
                    saveConfig(); showMountMenu(); break;
                case 24:
                    if      (arg == 0) { autoSellWhenFull = !autoSellWhenFull; Game.showMessage("Tu Dong Ban Khi Day: " + (autoSellWhenFull ? "BAT" : "TAT")); }
                    else if (arg == 1) { sellWhite     = !sellWhite;     Game.showMessage("Ban do Trang: "   + (sellWhite     ? "BAT" : "TAT")); }
                    else if (arg == 2) { sellGreen       = !sellGreen;       Game.showMessage("Ban do Xanh: "   + (sellGreen   ? "BAT" : "TAT")); }
                    else if (arg == 3) { sellYellow     = !sellYellow;     Game.showMessage("Ban do Vang: "   + (sellYellow     ? "BAT" : "TAT")); }
                    else if (arg == 4) { sellPurple     = !sellPurple;     Game.showMessage("Ban do Tim: "    + (sellPurple     ? "BAT" : "TAT")); }
                    else if (arg == 5) { startAutoSell(); }
                    saveConfig(); showSellMenu(); break;
                case 25:
                    if      (arg == 0) { petFeed    = !petFeed;    Game.showMessage("Cho Pet An: "       + (petFeed    ? "BAT" : "TAT")); }
                    else if (arg == 1) { petCandy       = !petCandy;       Game.showMessage("Cho an Keo: "    + (petCandy   ? "BAT" : "TAT")); }
                    else if (arg == 2) { petWhiteTrash   = !petWhiteTrash;   Game.showMessage("Cho an do Trang: "   + (petWhiteTrash ? "BAT" : "TAT")); }
                    else if (arg == 3) { petGreenTrash     = !petGreenTrash;     Game.showMessage("Cho an do Xanh: "   + (petGreenTrash   ? "BAT" : "TAT")); }
                    else if (arg == 4) { petYellowTrash   = !petYellowTrash;   Game.showMessage("Cho an do Vang: "     + (petYellowTrash ? "BAT" : "TAT")); }
                    else if (arg == 5) { petPurpleTrash   = !petPurpleTrash;   Game.showMessage("Cho an do Tim: "    + (petPurpleTrash ? "BAT" : "TAT")); }
                    else if (arg == 6) { showPetSpeedMenu(); return; }
                    else if (arg == 99) { showPetMenu(); return; }
                    saveConfig(); showPetMenu(); break;
                case 26:
                    // Arguments outside 1..4 leave the delay as it is but still show it and save.
                    if      (arg == 1) petFeedDelay = 600;
                    else if (arg == 2) petFeedDelay = 800;
                    else if (arg == 3) petFeedDelay = 1000;
                    else if (arg == 4) petFeedDelay = 1500;
                    Game.showMessage("Toc do cho an: " + petFeedDelay + "ms");
                    saveConfig(); showPetMenu(); break;
                case 27: setGameSpeedAndSave(arg); showGameSpeedMenu(); break;
                case 90: showMainMenu(); break;
                case 99: showMainMenu(); break;
                case 200: showUtilityMenu(); break;
                case 201:
                    NpcTarget.pendingId = -3;
                    PacketSender.instance().openNpc((short) -3, (byte) 0, (byte) 0);
                    Game.showMessage("Dang mo Cua Hang (Lisa)...");
                    break;
                case 202: showEquipShopMenu(); break;
                case 203:
                    NpcTarget.pendingId = -36;
                    PacketSender.instance().openNpc((short) -36, (byte) 0, (byte) 1);
                    Game.showMessage("Dang mo Shop Nguyen Lieu...");
                    break;
                case 204:
                    NpcTarget.pendingId = -36;
                    PacketSender.instance().openNpc((short) -36, (byte) 0, (byte) 0);
                    Game.showMessage("Dang mo Cuong Hoa Trang Bi...");
                    break;
                case 205:
                    NpcTarget.pendingId = -36;
                    PacketSender.instance().openNpc((short) -36, (byte) 0, (byte) 2);
                    Game.showMessage("Dang mo Chuyen Hoa Trang Bi...");
                    break;
                case 206:
                    NpcTarget.pendingId = -36;
                    PacketSender.instance().openNpc((short) -36, (byte) 0, (byte) 12);
                    Game.showMessage("Dang mo Kham Ngoc...");
                    break;
                case 207:
                    NpcTarget.pendingId = -36;
                    PacketSender.instance().openNpc((short) -36, (byte) 0, (byte) 11);
                    Game.showMessage("Dang mo Hop Ngoc...");
                    break;
                case 208:
                    NpcTarget.pendingId = -36;
                    PacketSender.instance().openNpc((short) -36, (byte) 0, (byte) 13);
                    Game.showMessage("Dang mo Duc Lo Trang Bi...");
                    break;
                case 209:
                    NpcTarget.pendingId = -7;
                    PacketSender.instance().openNpc((short) -7, (byte) 0, (byte) 0);
                    Game.showMessage("Dang mo Ruong Do...");
                    break;
                case 210: showGuildVaultMenu(); break;
                case 211: showPetShopMenu(); break;
                case 212: showTrainMenu(); break;
                case 213: showNpcAllMenu(); break;
                case 220:
                    // Argument 0 opens the clothing shop page given by the player's shopType.
                    // Arguments 3 and 4 open the other NPC's pages 4 and 5, and 5 and 6 send plain
                    // NPC commands.
                    if      (arg == 0) { int lvl = GameWorld.player != null ? GameWorld.player.shopType : 0; NpcTarget.pendingId = -4; PacketSender.instance().openNpc((short) -4, (byte) 0, (byte) lvl); Game.showMessage("Dang mo Shop Ao Quan..."); }
                    else if (arg == 3) { NpcTarget.pendingId = -5; PacketSender.instance().openNpc((short) -5, (byte) 0, (byte) 4); Game.showMessage("Dang mo Che Tao Tinh Tu..."); }
                    else if (arg == 4) { NpcTarget.pendingId = -5; PacketSender.instance().openNpc((short) -5, (byte) 0, (byte) 5); Game.showMessage("Dang mo Nang Cap Tinh Tu..."); }
                    else if (arg == 5) { NpcTarget.pendingId = -4; PacketSender.instance().sendNpcCommand((byte) -4); }
                    else if (arg == 6) { NpcTarget.pendingId = -5; PacketSender.instance().sendNpcCommand((byte) -5); }
                    break;
                case 221:
                    NpcTarget.pendingId = -4;
                    PacketSender.instance().openNpc((short) -4, (byte) 0, (byte) arg);
                    Game.showMessage("Dang mo Shop Ao Quan...");
                    break;
                case 222:
                    NpcTarget.pendingId = -5;
                    PacketSender.instance().openNpc((short) -5, (byte) 0, (byte) arg);
                    Game.showMessage("Dang mo Shop Vu Khi...");
                    break;
                case 240:
                    NpcTarget.pendingId = -2;
                    // Argument 0 opens the vault through its own packet and 3 sends NPC command
                    // -2; both first set pendingId -2.
                    if      (arg == 0) { PacketSender.instance().openVault((byte) 0); Game.showMessage("Dang mo Kho Bang..."); }
                    else if (arg == 3) { PacketSender.instance().sendNpcCommand((byte) -2); }
                    break;
                case 250:
                    NpcTarget.pendingId = -42;
                    if      (arg == 3) { PacketSender.instance().sendNpcCommand((byte) -42); }
                    else {
                        PacketSender.instance().openNpc((short) -42, (byte) 0, (byte) arg);
                        if      (arg == 0) Game.showMessage("Dang mo Chuong Thu...");
                        else if (arg == 1) Game.showMessage("Dang mo Shop Thuc An...");
                        else if (arg == 2) Game.showMessage("Dang mo Shop Trung...");
                    }
                    break;
                case 230:
                    NpcTarget.pendingId = -36;
                    if (arg == 99) { PacketSender.instance().sendNpcCommand((byte) -36); }
                    else { PacketSender.instance().openNpc((short) -36, (byte) 0, (byte) arg); Game.showMessage("Dang xu ly Me Day..."); }
                    break;
                case 251: if (arg == 1) showMapNpcMenu(); break;
                case 252:
                    NpcTarget.pendingId = arg;
                    // The argument is cast to a byte, so only ids from -128 to 127 reach the
                    // server as they are.
                    PacketSender.instance().sendNpcCommand((byte) arg);
                    Game.showMessage("Giao tiep NPC ID: " + arg);
                    break;
            }
        } catch (Exception e) {}
    }

    /**
     * Drawn only on the game screen with a player. The lower box is the Mod button, green while
     * autoCombat is on and brown when off. The upper box is the utility button. The optional HUD
     * label shows the auto state at y 52.
     */
    public static void drawMenuIcon(Canvas g) {
        try {
            if (Game.currentScreen != Game.gameScreen) return;
            if (GameWorld.player == null) return;
            int bx = 6, by = 100, bw = 32, bh = 26;
            g.setColor(0x111111);
            g.fillRect(bx - 1, by - 1, bw + 2, bh + 2);
            if (autoCombat) g.setColor(0x184818);
            else              g.setColor(0x2D1D0C);
            g.fillRect(bx, by, bw, bh);
            if (autoCombat) g.setColor(0x32CD32);
            else              g.setColor(0xB58840);
            g.drawRect(bx, by, bw, bh);
            Module.drawText(g, "Menu", bx + bw / 2, by + 2,  2);
            Module.drawText(g, "Mod",  bx + bw / 2, by + 13, 2);
            int by2 = 70;
            g.setColor(0x111111);
            g.fillRect(bx - 1, by2 - 1, bw + 2, bh + 2);
            g.setColor(0x3B2808);
            g.fillRect(bx, by2, bw, bh);
            g.setColor(0xDAA520);
            g.drawRect(bx, by2, bw, bh);
            Module.drawText(g, "Ti\u1ec7n", bx + bw / 2, by2 + 2,  2);
            Module.drawText(g, "\u00cdch",  bx + bw / 2, by2 + 13, 2);
            if (showHud) {
                String lbl = autoCombat ? "Auto: B\u1eacT" : "Auto: T\u1eaeT";
                Module.drawText(g, lbl, 6, 52, 0);
            }
        } catch (Exception e) {}
    }

    /**
     * Peeks the two header bytes, action and category, then rewinds so the reader sees the whole
     * packet. For action 0 the list is read into a temporary menu and merged by category. Category
     * 4 refreshes material lists, and category 7 recounts the owned quantity of each UpgradeSlot
     * material. Action 2 with category 4 or 7 is skipped. Other packets are read straight into
     * InventoryItem.items.
     */
    public static void handleInventorySync(InventoryReader reader, Packet packet) {
        try {
            if (packet == null || packet.stream() == null) return;
            // peek the two header bytes, then rewind for the reader
            packet.stream().mark(32);
            byte syncAction = packet.stream().readByte();
            byte category = packet.stream().readByte();
            packet.stream().reset();
            if (syncAction == 0) {
                Menu tmp = new Menu("tempInv");
                reader.read(packet, tmp, (byte)0);
                mergeInventory(InventoryItem.items, tmp, category);
                if (category == 4) {
                    MaterialItem.refresh((byte)1, false);
                    MaterialItem.refresh((byte)0, false);
                } else if (category == 7 && UpgradeSlot.matIds != null && UpgradeSlot.matCounts != null) {
                    for (int ii = 0; ii < UpgradeSlot.matIds.length; ii++) {
                        MaterialItem mt = InventoryItem.findTemplate(UpgradeSlot.matIds[ii]);
                        int cnt = 0;
                        if (mt != null) {
                            InventoryItem owned = InventoryItem.findItem(mt.type, (short) mt.id);
                            if (owned != null) cnt = owned.quantity;
                        }
                        UpgradeSlot.matCounts[ii] = cnt;
                    }
                }
            } else if (syncAction != 2 || (category != 4 && category != 7)) {
                reader.read(packet, InventoryItem.items, (byte)0);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Only items whose type equals the category are touched. An empty inventory just gets every
     * new item appended. Otherwise each existing item of that type is paired with the first
     * unmatched same item in tmp and replaced in place, or removed. New items left unmatched are
     * then placed by rank through insertSorted.
     */
    public static void mergeInventory(Menu inventory, Menu tmp, int type) {
        if (inventory == null || tmp == null) return;
        if (inventory.size() == 0) {
            for (int ii = 0; ii < tmp.size(); ii++) inventory.add(tmp.get(ii));
            return;
        }
        int n = tmp.size();
        boolean[] matched = new boolean[n];
        for (int ii = 0; ii < inventory.size(); ii++) {
            InventoryItem current = (InventoryItem) inventory.get(ii);
            if (current == null || current.type != type) continue;
            int match = -1;
            for (int jj = 0; jj < n; jj++) {
                if (!matched[jj]) {
                    InventoryItem candidate = (InventoryItem) tmp.get(jj);
                    if (candidate != null && isSameItem(current, candidate, type)) {
                        match = jj; break;
                    }
                }
            }
            if (match != -1) {
                matched[match] = true;
                inventory.insertAt(tmp.get(match), ii);
            } else {
                // After removal the next item moves down into index ii, so ii is decremented to
                // check it too.
                inventory.removeAt(ii); ii--;
            }
        }
        for (int ii = 0; ii < n; ii++) {
            if (!matched[ii]) insertSorted(inventory, (InventoryItem) tmp.get(ii));
        }
    }

    /**
     * Goes in front of the first entry with a strictly higher rank, after all equal ones. Example:
     * a rank-1 item into ranks [0, 0, 3] lands at index 2, and into [0, 1] it is appended.
     */
    public static void insertSorted(Menu inventory, InventoryItem item) {
        if (inventory == null || item == null) return;
        int rank  = getItemRank(item);
        int pos = inventory.size();
        for (int ii = 0; ii < inventory.size(); ii++) {
            if (getItemRank((InventoryItem) inventory.get(ii)) > rank) {
                pos = ii; break;
            }
        }
        if (pos < inventory.size()) inventory.insertBefore(item, pos);
        else                 inventory.add(item);
    }

    /**
     * Insertion sort by getItemRank. Only higher ranks are shifted, so items of equal rank keep
     * their order. Lists of 0 or 1 entries come back unchanged.
     */
    public static Menu sortInventory(Menu inventory) {
        if (inventory == null || inventory.size() <= 1) return inventory;
        int n = inventory.size();
        for (int ii = 1; ii < n; ii++) {
            InventoryItem key = (InventoryItem) inventory.get(ii);
            int rank = getItemRank(key);
            int j = ii - 1;
            while (j >= 0 && getItemRank((InventoryItem) inventory.get(j)) > rank) {
                inventory.insertAt(inventory.get(j), j + 1);
                j--;
            }
            inventory.insertAt(key, j + 1);
        }
        return inventory;
    }

    /**
     * Order used for sorting: type 4 first, then 7, 5, 3, then every other type. Null ranks last
     * at 99.
     */
    public static int getItemRank(InventoryItem it) {
        if (it == null) return 99;
        if (it.type == 4) return 0;
        if (it.type == 7) return 1;
        if (it.type == 5) return 2;
        if (it.type == 3) return 3;
        return 4;
    }

    /**
     * Same id is enough, except in the type-3 category, where the variant must match as well, so
     * two type-3 items with one id but different variants stay separate.
     */
    private static boolean isSameItem(InventoryItem a, InventoryItem b, int type) {
        if (a == null || b == null) return false;
        if (a.id != b.id) return false;
        if (type == 3) return a.variant == b.variant;
        return true;
    }

}
