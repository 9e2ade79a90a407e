package app.battle;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.TimeZone;

import javax.microedition.rms.RecordStore;

/**
 * Auto-joins zone index 1 once per map, answers the buy prompt within per-day ticket and gem caps,
 * and keeps its settings and counters in RMS.
 */
public final class Zone2AutoEntry extends MenuListener {
  private static final Zone2AutoEntry instance = new Zone2AutoEntry();

  public static boolean enabled;
  public static boolean rejoinOnExpiry;
  public static boolean autoUseTicket;

  private static boolean loaded;
  private static boolean requesting;
  private static boolean pending;
  private static boolean failed;
  private static boolean inZone2;
  private static boolean sendingChoice;
  private static int mapId = -1;
  private static int previousZone = -1;
  private static int dailyTicketLimit = 1;
  private static int dailyGemLimit = 5;
  private static int ticketsBoughtToday;
  private static int gemsSpentToday;
  // Day (yyyymmdd) the quota counters belong to
  private static int quotaDay;
  private static String accountKey = "";
  private static String statusText = "Sẵn sàng";
  private static long retryAt;
  private static long joinDeadline;

  /**
   * A limit of 0 means no cap; the menu cycles through these values in order and wraps from 0 back
   * to the first.
   */
  private static final int[] ticketOptions = { 1, 2, 3, 5, 10, 0 };
  private static final int[] gemOptions = { 5, 10, 15, 25, 50, 0 };

  /**
   * Only record 1 is ever used. Returns null when the store has no records, and the store is
   * closed even if the read throws.
   */
  private static byte[] readRecord(String name) throws Exception {
    RecordStore store = RecordStore.openRecordStore(name, true);
    try {
      if (store.getNumRecords() == 0)
        return null;
      return store.getRecord(1);
    } finally {
      store.closeRecordStore();
    }
  }

  private static void writeRecord(String name, byte[] data) throws Exception {
    RecordStore store = RecordStore.openRecordStore(name, true);
    try {
      if (store.getNumRecords() == 0)
        store.addRecord(data, 0, data.length);
      else
        store.setRecord(1, data, 0, data.length);
    } finally {
      store.closeRecordStore();
    }
    // Reads the record back and compares it byte for byte, so a short or altered write surfaces as
    // an IOException.
    byte[] verify = readRecord(name);
    if (verify == null || verify.length != data.length) {
      throw new IOException("Không lưu được RMS");
    }
    for (int i = 0; i < data.length; i++) {
      if (data[i] != verify[i])
        throw new IOException("Lỗi xác minh RMS");
    }
  }

  /**
   * Runs once per session. A record is used only if it is exactly 6 bytes with version byte 1. An
   * out-of-range limit resets the other settings to defaults.
   */
  private static void loadConfig() {
    if (loaded)
      return;
    loaded = true;
    try {
      byte[] data = readRecord("java_z2_config");
      if (data != null && data.length == 6 && data[0] == 1) {
        enabled = data[1] == 1;
        rejoinOnExpiry = data[2] == 1;
        autoUseTicket = data[3] == 1;
        dailyTicketLimit = data[4];
        dailyGemLimit = data[5];
        // The ticket cap must be 0 to 10. The gem cap must be 0 or 5 to 50, which keeps both
        // within a byte for saveConfig.
        if (dailyTicketLimit < 0 || dailyTicketLimit > 10
            || (dailyGemLimit != 0 && (dailyGemLimit < 5 || dailyGemLimit > 50)))
          throw new IOException();
      }
    } catch (Exception ignored) {
      enabled = false;
      rejoinOnExpiry = false;
      autoUseTicket = false;
      dailyTicketLimit = 1;
      dailyGemLimit = 5;
    }
  }

  private static void saveConfig() {
    try {
      // Byte layout must match loadConfig: version 1, three flags, ticket cap, gem cap.
      writeRecord("java_z2_config", new byte[] {
          1,
          (byte) (enabled ? 1 : 0),
          (byte) (rejoinOnExpiry ? 1 : 0),
          (byte) (autoUseTicket ? 1 : 0),
          (byte) dailyTicketLimit,
          (byte) dailyGemLimit
      });
    } catch (Exception ignored) {
      fail("Không lưu được cài đặt");
    }
  }

  private static int todayKey() {
    Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT+07:00"));
    // Calendar.MONTH is zero-based, hence the +1. The key is year*10000 + month*100 + day, in
    // UTC+7.
    return c.get(Calendar.YEAR) * 10000 + (c.get(Calendar.MONTH) + 1) * 100
        + c.get(Calendar.DAY_OF_MONTH);
  }

  /**
   * Accounts whose keys share a hash map to the same record name. syncQuota rejects a record whose
   * stored key differs.
   */
  private static String quotaRecordName() {
    return "java_z2_" + Integer.toHexString(accountKey.hashCode());
  }

  // Quota record: version, account key, day, purchases, gems
  private static void syncQuota() throws Exception {
    String key = "sv.game.example:" + GameState.player.name + ":" + GameState.player.charId;
    int today = todayKey();
    // Rereads only when the account or the UTC+7 day changes, or after a declined purchase.
    if (accountKey.equals(key) && quotaDay == today)
      return;
    boolean changed = !accountKey.equals(key);
    accountKey = key;
    // Counters are cleared before reading, so a missing record, an earlier day's record or a
    // failed read all leave them at zero.
    quotaDay = 0;
    ticketsBoughtToday = 0;
    gemsSpentToday = 0;
    byte[] data = readRecord(quotaRecordName());
    if (data != null) {
      DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
      if (in.readByte() != 1 || !accountKey.equals(in.readUTF()))
        throw new IOException("Sai tài khoản RMS");
      int day = in.readInt();
      int bought = in.readInt();
      int gems = in.readInt();
      // Each purchase adds exactly 5 gems, so gems must equal bought*5. The long multiply keeps
      // the check from overflowing. A day later than today is rejected.
      if (in.available() != 0 || day > today || bought < 0 || gems < 0
          || gems != bought * 5L)
        throw new IOException("Lỗi hạn mức RMS");
      if (day == today) {
        ticketsBoughtToday = bought;
        gemsSpentToday = gems;
      }
    }
    quotaDay = today;
    // Switching accounts drops any zone-2 state and request in progress.
    if (changed) {
      inZone2 = false;
      resetState();
    }
  }

  private static void recordPurchase() throws Exception {
    // Caps are checked before counting. With a gem cap of 5, the first purchase passes (0+5 ≤ 5)
    // and the second fails (5+5 > 5).
    if ((dailyTicketLimit != 0 && ticketsBoughtToday >= dailyTicketLimit)
        || (dailyGemLimit != 0 && gemsSpentToday + 5 > dailyGemLimit))
      throw new IOException("Đã chạm hạn mức hôm nay");
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    // 2147483642 is Integer.MAX_VALUE - 5, so adding 5 cannot overflow.
    if (gemsSpentToday <= 2147483642) {
      ++ticketsBoughtToday;
      gemsSpentToday += 5;
    }
    out.writeByte(1);
    out.writeUTF(accountKey);
    out.writeInt(quotaDay);
    out.writeInt(ticketsBoughtToday);
    out.writeInt(gemsSpentToday);
    out.close();
    writeRecord(quotaRecordName(), bytes.toByteArray());
  }

  private static void resetState() {
    inZone2 = false;
    failed = false;
    pending = false;
    requesting = false;
    previousZone = -1;
    mapId = -1;
    // The first request waits at least 1.5 s after a reset.
    retryAt = GameClock.now() + 1500L;
    statusText = "Chờ tải map";
  }

  private static void fail(String reason) {
    requesting = false;
    failed = true;
    statusText = reason;
  }

  public static boolean isEnabledAndEntering() {
    return enabled && requesting;
  }

  // Whether zone 2 may be requested automatically on the given map
  public static boolean isEnterableMap(int id) {
    if (id <= 0 || (id >= 53 && id <= 61) || (id >= 83 && id <= 91))
      return false;
    switch (id) {
      case 1:
      case 10:
      case 14:
      case 18:
      case 28:
      case 32:
      case 33:
      case 34:
      case 35:
      case 36:
      case 48:
      case 67:
      case 68:
      case 69:
      case 70:
      case 82:
      case 93:
      case 100:
      case 102:
      case 109:
      case 125:
      case 127:
      case 129:
      case 132:
      case 135:
        return false;
      default:
        return true;
    }
  }

  public static synchronized void update() {
    loadConfig();
    if (!enabled)
      return;
    long now = GameClock.now();
    // Without a connection, character or map, any request in flight is dropped and retries wait
    // 1.5 s after reconnecting.
    if (!NetSession.getInstance().isConnected() || GameState.player == null || GameState.mapId == 0) {
      pending = false;
      requesting = false;
      previousZone = -1;
      mapId = -1;
      retryAt = now + 1500L;
      return;
    }
    try {
      syncQuota();
    } catch (Exception ex) {
      fail("Không đọc được hạn mức RMS");
      return;
    }

    if (mapId != GameState.mapId) {
      mapId = GameState.mapId;
      previousZone = -1;
      pending = false;
      requesting = false;
      retryAt = now + 1500L;
    }
    // Zone index 1 is the zone requested below. Being there ends the request and marks that zone 2
    // was reached.
    if (GameState.zone == 1) {
      previousZone = 1;
      inZone2 = true;
      pending = false;
      requesting = false;
      statusText = "Đang ở khu 2";
      return;
    }
    // A previous zone of 1 means zone 2 was just left.
    if (previousZone == 1) {
      retryAt = now + 1500L;
      if (!rejoinOnExpiry)
        fail("Đã rời khu 2; ở khu hiện tại");
    }
    previousZone = GameState.zone;
    if (failed)
      return;
    if (requesting) {
      // An unanswered request gives up after 15 s and stays failed until reset from the menu.
      if (now >= joinDeadline) {
        fail("Không đổi khu được; thử lại bằng menu");
      }
      return;
    }

    // Any open screen, dialog, popup or menu, status 4, or an excluded map postpones the request
    // by another 1.5 s.
    if (GameScreen.currentScene != GameState.instance() || GameScreen.dialog != null
        || GameScreen.modal != null || GameScreen.popupMenu.visible
        || GameState.player.state == 4 || !isEnterableMap(mapId)) {
      retryAt = now + 1500L;
      return;
    }
    if (now < retryAt)
      return;
    requesting = true;
    pending = false;
    joinDeadline = now + 15000L;
    statusText = "Đang xin vào khu 2";
        GameState.target = null;
        try {
      // Marks the request as this class's own, so onZoneSelect does not treat it as a manual
      // choice. The finally clears the flag even if sending throws.
      sendingChoice = true;
      NetClient.getInstance().changeZone((byte) 1);
    } finally {
      sendingChoice = false;
    }
  }

  public static boolean isJoinPrompt(String message) {
    return "Sử dụng Đồng bạc Tyche để vào khu 2 ?".equals(message)
        || "Bạn có muốn vào khu 2 với 5 ngọc trong 2 giờ?"
            .equals(message);
  }

  public static synchronized boolean handlePacket(PacketStream packet) {
    if (!enabled || !requesting || pending || failed || GameState.player == null
        || GameScreen.currentScene != GameState.instance() || mapId != GameState.mapId
        || GameClock.now() >= joinDeadline)
      return false;
    DataInputStream in = packet.input();
    // The stream is rewound in finally, so the game's own handler still reads the packet from the
    // start whenever this returns false.
    in.mark(4096);
    try {
      short mobId = in.readShort();
      byte opcode = in.readByte();
      String message = in.readUTF();
      // Only prompt opcode -112 addressed to this character is handled.
      if (mobId != GameState.player.charId || opcode != -112)
        return false;
      pending = true;
      if (inZone2 && !rejoinOnExpiry) {
        fail("Quyền khu 2 đã hết; ở khu hiện tại");
        NetClient.getInstance().replyPrompt(mobId, opcode, (byte) 0);
        return true;
      }
      // Prompts left to the player get 10 minutes (600000 ms) before the request times out.
      if (!autoUseTicket || !isJoinPrompt(message)) {
        joinDeadline = GameClock.now() + 10L * 60L * 1000L;
        statusText = "Chờ bạn xác nhận vé / 5 ngọc";
        return false;
      }
      try {
        // The quota is read again because the day may have rolled over since update.
        syncQuota();
        recordPurchase();
      } catch (Exception ex) {
        // The counters may already count the declined purchase, so the quota is read again.
        quotaDay = 0;
        fail("Không tự mua: " + ex.getMessage());
        NetClient.getInstance().replyPrompt(mobId, opcode, (byte) 0);
        return true;
      }
      joinDeadline = GameClock.now() + 15000L;
      statusText = "Đang chờ server chuyển khu";
      NetClient.getInstance().replyPrompt(mobId, opcode, (byte) 1);
      return true;
    } catch (Exception ignored) {
      fail("Gói xác nhận khu 2 không hợp lệ");
      return false;
    } finally {
      try {
        in.reset();
      } catch (Exception ignored) {
      }
    }
  }

  /**
   * Counts only while a prompt is pending for this request. Any reply other than 1 stops
   * auto-join.
   */
  public static synchronized void onJoinReply(short mobId, byte opcode, byte confirmed) {
    if (!enabled || !requesting || !pending || GameState.player == null
        || mobId != GameState.player.charId || opcode != -112)
      return;
    if (confirmed == 1) {
      joinDeadline = GameClock.now() + 15000L;
      statusText = "Chờ server chuyển khu";
    } else
      fail("Bạn đã hủy vào khu 2");
  }

  public static synchronized void onZoneSelect(byte action) {
    // Any zone choice other than index 1 not sent by update hands control back to the player.
    if (enabled && !sendingChoice && action != 1)
      fail("Dừng để bạn tự chọn khu");
  }

  public static synchronized void toggle() {
    loadConfig();
    Menu items = new Menu("TỰ VÀO KHU 2");
    items.add(new MenuEntry(
        "Tự vào khu 2: " + (enabled ? "BẬT" : "TẮT"), 1, instance));
    items.add(new MenuEntry(
        "Hết hạn: " + (rejoinOnExpiry ? "Xin vào lại" : "Ở khu hiện tại"),
        2, instance));
    items.add(new MenuEntry(
        "Tự dùng vé / 5 ngọc: " + (autoUseTicket ? "BẬT" : "TẮT"),
        3, instance));
    items.add(new MenuEntry(
        "Tự mua/ngày: " + (dailyTicketLimit == 0 ? "Vô hạn"
            : dailyTicketLimit + " lần"),
        4, instance));
    items.add(new MenuEntry(
        "Ngọc/ngày: " + (dailyGemLimit == 0 ? "Vô hạn" : dailyGemLimit + ""),
        5, instance));
    // Both rows use action 6, which only saves and redraws the menu.
    items.add(new MenuEntry(
        "Đã tự mua: " + ticketsBoughtToday + "; đã giữ: "
            + gemsSpentToday + " ngọc",
        6, instance));
    items.add(new MenuEntry(statusText, 6, instance));
    items.add(new MenuEntry("Thử lại (giữ hạn mức)", 7, instance));
    items.add(new MenuEntry("Quay lại", 8, instance));
    GameScreen.popupMenu.open(items, 2, "TỰ VÀO KHU 2", false, null);
  }

  @Override
  public void onMenuAction(int menu, int action) {
    if (menu == 8) {
      AutoMod.showMainMenu();
      return;
    }
    if (menu == 1) {
      enabled = !enabled;
      resetState();
    } else if (menu == 2) {
      rejoinOnExpiry = !rejoinOnExpiry;
    } else if (menu == 3) {
      autoUseTicket = !autoUseTicket;
    } else if (menu == 4) {
      // A value not in the list, for example 4 loaded from RMS, is left unchanged.
      for (int i = 0; i < ticketOptions.length; i++)
        if (dailyTicketLimit == ticketOptions[i]) {
          dailyTicketLimit = ticketOptions[(i + 1) % ticketOptions.length];
          break;
        }
      // Returns here so the config is saved only once.
      saveConfig();
      toggle();
      return;
    } else if (menu == 5) {
      for (int i = 0; i < gemOptions.length; i++)
        if (dailyGemLimit == gemOptions[i]) {
          dailyGemLimit = gemOptions[(i + 1) % gemOptions.length];
          break;
        }
      saveConfig();
      toggle();
      return;
    } else if (menu == 7) {
      resetState();
    }
    saveConfig();
    toggle();
  }
}
