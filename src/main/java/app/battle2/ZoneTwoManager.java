/*
 * Automates entering zone 2 on the current map. tick polls the game state and sends one zone-1
 * request when the map and screen allow it. handlePrompt reads the server's confirmation packet
 * and can accept it by itself, but only within daily limits kept per account in RMS. onServerReply
 * and onRegionChanged keep the wait going or stop it. All state is static, and the public entry
 * points are synchronized on the class.
 */
package app.battle2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.TimeZone;

import javax.microedition.rms.RecordStore;

public final class ZoneTwoManager extends Module {
	/**
	 * The single listener that receives the choices from the settings menu buttons.
	 */
	private static final ZoneTwoManager instance = new ZoneTwoManager();

	public static boolean enabled;

	public static boolean reenterOnExpire;

	public static boolean autoUseTicket;

	private static boolean configLoaded;

	private static boolean requesting;

	private static boolean promptReceived;

	private static boolean stopped;
	private static boolean pendingReturn;

	/**
	 * True only while requestZone runs, so a region change raised during that call does not stop
	 * the automation.
	 */
	private static boolean requestInProgress;

	/**
	 * Map id the current attempt belongs to; -1 means none. A different map id restarts the
	 * attempt.
	 */
	private static int target = -1;

	/**
	 * Zone seen on the previous tick; a value of 1 followed by another zone means the player just
	 * left zone 2.
	 */
	private static int lastZone = -1;

	/**
	 * For both limits, 0 means unlimited in the menu and in consumeLimit.
	 */
	private static int dailyAutoBuyLimit = 1;

	private static int dailyGemLimit = 5;

	private static int autoBoughtToday;

	private static int gemsSpentToday;

	private static int limitDay;

	private static String accountKey = "";

	private static String statusText = "Sẵn sàng";

	/**
	 * retryAt is the earliest time of the next request; deadline is when a pending request times
	 * out.
	 */
	private static long retryAt;

	private static long deadline;

	/**
	 * The menu steps through these lists, and 0 wraps back to the first value. A stored limit that
	 * is not in a list, such as an auto-buy limit of 4 read from RMS, matches nothing, so stepping
	 * leaves it unchanged.
	 */
	private static final int[] autoBuyOptions =
			{1, 2, 3, 5, 10, 0};
	private static final int[] gemOptions =
			{5, 10, 15, 25, 50, 0};

	/**
	 * Creates the store if it is missing. Returns record 1, or null when the store is empty, and
	 * closes the store even when the read throws.
	 */
	private static byte[] readRecord(String name) throws Exception {
		RecordStore store = RecordStore.openRecordStore(name, true);

		byte[] data;
		try {
			data = store.getNumRecords() == 0 ? null : store.getRecord(1);
		} finally {
			store.closeRecordStore();
		}

		return data;
	}

	// Ghi rồi đọc lại để xác minh dữ liệu đã lưu
	private static void writeRecord(String name, byte[] data) throws Exception {
		RecordStore store = RecordStore.openRecordStore(name, true);

		try {
			if (store.getNumRecords() == 0) {
				store.addRecord(data, 0, data.length);
			} else {
				store.setRecord(1, data, 0, data.length);
			}
		} finally {
			store.closeRecordStore();
		}

		// The write fails if the record reads back missing, has a different length, or has any
		// byte that differs.
		byte[] stored = readRecord(name);
		if (stored != null && stored.length == data.length) {
			for (int index = 0; index < data.length; ++index) {
				if (data[index] != stored[index]) {
					throw new IOException("Lỗi xác minh RMS");
				}
			}

		} else {
			throw new IOException("Không lưu được RMS");
		}
	}

	private static void loadConfig() {
		if (configLoaded) {
			return;
		}

		// The flag is set before the read, so a failed read is not retried in this run.
		configLoaded = true;

		try {
			byte[] data = readRecord("java_z2_config");
			// The expected layout is version 1, then three flag bytes, the auto-buy limit and the
			// gem limit. Any other length or version keeps the defaults.
			if (data == null || data.length != 6 || data[0] != 1) {
				return;
			}

			enabled = data[1] == 1;
			reenterOnExpire = data[2] == 1;
			autoUseTicket = data[3] == 1;
			dailyAutoBuyLimit = data[4];
			dailyGemLimit = data[5];
			// A limit out of range throws into the catch block, which puts every setting back to
			// its default.
			if (dailyAutoBuyLimit < 0 || dailyAutoBuyLimit > 10
					|| dailyGemLimit != 0 && (dailyGemLimit < 5 || dailyGemLimit > 50)) {
				throw new IOException();
			}
		} catch (Exception e) {
			enabled = false;
			reenterOnExpire = false;
			autoUseTicket = false;
			dailyAutoBuyLimit = 1;
			dailyGemLimit = 5;
		}

	}

	private static void saveConfig() {
		try {
			writeRecord("java_z2_config", new byte[]{
					1, (byte) (enabled ? 1 : 0), (byte) (reenterOnExpire ? 1 : 0), (byte) (autoUseTicket ? 1 : 0),
					(byte) dailyAutoBuyLimit,
					(byte) dailyGemLimit});
		} catch (Exception e) {
			stop("Không lưu được cài đặt");
		}

	}

	// Ngày hiện tại theo GMT+7 dạng yyyymmdd
	private static int today() {
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+07:00"));
		// Calendar fields 1, 2 and 5 are year, zero-based month and day of month, which is why the
		// month gets 1 added.
		return calendar.get(1) * 10000 + (calendar.get(2) + 1) * 100 + calendar.get(5);
	}

	private static String limitStoreName() {
		// Each account gets its own store, named from the hex hash of its key; the key saved
		// inside the record is checked again on read.
		return new StringBuffer().append("java_z2_").append(Integer.toHexString(accountKey.hashCode())).toString();
	}

	/**
	 * Counters reload only when the account or the day changes, or after a declined auto-buy. They
	 * are zeroed before the read, and limitDay stays 0 if the read throws, so the next call tries
	 * again.
	 */
	private static void loadLimits() throws Exception {
		// The account key joins the player's name and id, so a change of either counts as a new
		// account.
		String key =
				new StringBuffer().append("sv.game.example:").append(GameWorld.player.name).append(":").append(
						GameWorld.player.id).toString();
		int day = today();
		if (!accountKey.equals(key) || limitDay != day) {
			boolean accountChanged = !accountKey.equals(key);
			byte[] data = null;

			accountKey = key;
			limitDay = 0;
			autoBoughtToday = 0;
			gemsSpentToday = 0;
			data = readRecord(limitStoreName());
			if (data != null) {
				DataInputStream input = new DataInputStream(new ByteArrayInputStream(data));
				if (input.readByte() != 1 || !accountKey.equals(input.readUTF())) {
					throw new IOException("Sai tài khoản RMS");
				}

				int savedDay = input.readInt();
				int bought = input.readInt();
				int gems = input.readInt();
				// Each auto-buy counts 5 gems, so 3 buys must come with 15 gems. The multiply is
				// done as a long so it cannot overflow. A saved day later than today is rejected
				// as well.
				if (input.available() != 0 || savedDay > day || bought < 0 || gems < 0 || gems != bought * 5L) {
					throw new IOException("Lỗi hạn mức RMS");
				}

				// A record from an earlier day leaves both counters at 0, which starts the new day
				// fresh.
				if (savedDay == day) {
					autoBoughtToday = bought;
					gemsSpentToday = gems;
				}
			}

			limitDay = day;
			if (accountChanged) {
				pendingReturn = false;
				resetState();
			}

		}
	}

	private static void consumeLimit() throws Exception {
		// With the limits at 1 buy and 5 gems, the first call raises the counters from 0/0 to 1/5,
		// and the second throws because 1 buy already reached the limit. With the buy limit at 0
		// and 10 gems, the third call throws because 10 + 5 > 10.
		if (dailyAutoBuyLimit != 0 && autoBoughtToday >= dailyAutoBuyLimit
				|| dailyGemLimit != 0 && gemsSpentToday + 5 > dailyGemLimit) {
			throw new IOException("Đã chạm hạn mức hôm nay");
		} else {
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			DataOutputStream output = new DataOutputStream(buffer);
			// 2147483642 + 5 equals Integer.MAX_VALUE, so the gem total never overflows. Past that
			// point the record is written again without counting.
			if (gemsSpentToday <= 2147483642) {
				++autoBoughtToday;
				gemsSpentToday += 5;
			}

			output.writeByte(1);
			output.writeUTF(accountKey);
			output.writeInt(limitDay);
			output.writeInt(autoBoughtToday);
			output.writeInt(gemsSpentToday);
			output.close();
			// If this write throws, the in-memory counters have already been raised; the caller
			// then has them read again.
			writeRecord(limitStoreName(), buffer.toByteArray());
		}
	}

	/**
	 * The next request waits 1.5 seconds.
	 */
	private static void resetState() {
		pendingReturn = false;
		stopped = false;
		promptReceived = false;
		requesting = false;
		lastZone = -1;
		target = -1;
		retryAt = Clock.now() + 1500L;
		statusText = "Chờ tải map";
	}

	private static void stop(String message) {
		requesting = false;
		stopped = true;
		statusText = message;
	}

	public static boolean isActive() {
		return enabled && requesting;
	}

	public static boolean isEnterableMap(int mapId) {
		// Ids of 0 or below, the ranges 53–61 and 83–91, and the ids listed below never get a
		// request.
		if (mapId <= 0 || mapId >= 53 && mapId <= 61 || mapId >= 83 && mapId <= 91) {
			return false;
		} else {
			switch (mapId) {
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
	}

	public static synchronized void tick() {
		loadConfig();
		if (enabled) {
			long now = Clock.now();
			// Without a ready popup manager, a player and a map, the whole attempt is cleared at
			// the end of the method.
			if (PopupManager.getInstance().isReady() && GameWorld.player != null && Game.currentMap != null) {
				try {
					loadLimits();
				} catch (Exception e) {
					stop("Không đọc được hạn mức RMS");
					return;
				}

				if (target != Game.currentMap.id) {
					target = Game.currentMap.id;
					lastZone = -1;
					promptReceived = false;
					requesting = false;
					retryAt = now + 1500L;
				}

				// While the player is in zone 1, pendingReturn records it. Any later prompt for
				// this manager is then treated as a return after expiry.
				if (ZoneInfo.currentZone == 1) {
					lastZone = 1;
					pendingReturn = true;
					promptReceived = false;
					requesting = false;
					statusText = "Đang ở khu 2";
					return;
				}

				// The player has just left zone 1. The automation stops unless reenterOnExpire is
				// set, and either way the next request waits 1.5 seconds.
				if (lastZone == 1) {
					retryAt = now + 1500L;
					if (!reenterOnExpire) {
						stop("Đã rời khu 2; ở khu hiện tại");
					}
				}

				lastZone = ZoneInfo.currentZone;
				if (stopped) {
					return;
				}

				// Only one request runs at a time. It is abandoned once the deadline passes.
				if (requesting) {
					if (now >= deadline) {
						stop("Không đổi khu được; thử lại bằng menu");
					}

					return;
				}

				// Any open dialog or popup, player state 4, or an excluded map holds the request
				// back, and each of these also pushes retryAt forward.
				if (Game.currentScreen != Game.gameScreen || Game.dialog != null || Game.popup != null
						|| Game.popups.visible
						|| GameWorld.player.state == 4 || !isEnterableMap(target)) {
					retryAt = now + 1500L;
					return;
				}

				if (now < retryAt) {
					return;
				}

				requesting = true;
				promptReceived = false;
				// The server gets 15 seconds to send the prompt.
				deadline = now + 15000L;
				statusText = "Đang xin vào khu 2";
				SkillBar.selectedIndex = 0;
				GameWorld.focusedObject = null;
				GameWorld.player.focus = null;

				try {
					requestInProgress = true;
					PacketSender.instance().requestZone((byte) 1);
				} finally {
					requestInProgress = false;
				}

				return;
			}

			promptReceived = false;
			requesting = false;
			lastZone = -1;
			target = -1;
			retryAt = now + 1500L;
		}

	}

	public static boolean isZone2Prompt(String text) {
		return "Sử dụng Đồng bạc Tyche để vào khu 2 ?".equals(text)
				|| "Bạn có muốn vào khu 2 với 5 ngọc trong 2 giờ?".equals(text);
	}

	// Đọc thử gói hỏi xác nhận vào khu 2; luồng đọc luôn được trả lại vị trí cũ
	public static synchronized boolean handlePrompt(Packet packet) {
		// Only a prompt that arrives for this manager's own pending request, on the same map and
		// before the deadline, is looked at.
		if (enabled && requesting && !promptReceived && !stopped && GameWorld.player != null
				&& Game.currentScreen == Game.gameScreen
				&& Game.currentMap != null && target == Game.currentMap.id
				&& Clock.now() < deadline) {
			DataInputStream input = packet.stream();
			// The mark lets the finally block rewind the stream so other code can still read the
			// packet. A true result means this method answered the prompt itself.
			input.mark(4096);

			try {
				short playerId = input.readShort();
				byte type = input.readByte();
				String text = input.readUTF();
				if (playerId != GameWorld.player.id || type != -112) {
					return false;
				}

				promptReceived = true;
				// Coming back from zone 2 with reenterOnExpire off, the prompt is declined and the
				// automation stops.
				if (pendingReturn && !reenterOnExpire) {
					stop("Quyền khu 2 đã hết; ở khu hiện tại");
					PacketSender.instance().answerPrompt(playerId, type, (byte) 0);
					return true;
				}

				// Without auto-use, or with prompt text that does not match, the player answers
				// the prompt and the wait grows to 10 minutes.
				if (!autoUseTicket || !isZone2Prompt(text)) {
					deadline = Clock.now() + 600000L;
					statusText = "Chờ bạn xác nhận vé / 5 ngọc";
					return false;
				}

				try {
					loadLimits();
					consumeLimit();
				} catch (Exception e) {
					// Setting limitDay to 0 makes the next loadLimits read the counters again,
					// since consumeLimit may already have raised them.
					limitDay = 0;
					stop(new StringBuffer().append("Không tự mua: ").append(e.getMessage()).toString());
					PacketSender.instance().answerPrompt(playerId, type, (byte) 0);
					return true;
				}

				deadline = Clock.now() + 15000L;
				statusText = "Đang chờ server chuyển khu";
				PacketSender.instance().answerPrompt(playerId, type, (byte) 1);
				return true;
			} catch (Exception e) {
				// A packet that cannot be read stops the automation and is left for normal
				// handling.
				stop("Gói xác nhận khu 2 không hợp lệ");
				return false;
			} finally {
				try {
					input.reset();
				} catch (Exception e) {
				}
			}
		} else {
			return false;
		}
	}

	public static synchronized void onServerReply(short playerId, byte type, byte answer) {
		// Only the reply to this manager's own prompt counts; answer 1 keeps the wait going for
		// another 15 seconds.
		if (enabled && requesting && promptReceived && GameWorld.player != null
				&& playerId == GameWorld.player.id && type == -112) {
			if (answer == 1) {
				deadline = Clock.now() + 15000L;
				statusText = "Chờ server chuyển khu";
			} else {
				stop("Bạn đã hủy vào khu 2");
			}

		}
	}

	public static synchronized void onRegionChanged(byte zone) {
		// Any move to a zone other than 1 that is not this manager's own request stops the
		// automation.
		if (enabled && !requestInProgress && zone != 1) {
			stop("Dừng để bạn tự chọn khu");
		}

	}

	/**
	 * Button ids match the option numbers in onMenuAction; both status rows use id 6.
	 */
	public static synchronized void showMenu() {
		loadConfig();
		Menu menu = new Menu("TỰ VÀO KHU 2");
		menu.add(new Button(new StringBuffer().append("Tự vào khu 2: ").append(enabled ? "BẬT" : "TẮT").toString(), 1,
				instance));
		menu.add(new Button(new StringBuffer().append("Hết hạn: ").append(reenterOnExpire ? "Xin vào lại" : "Ở khu hiện tại").toString(),
				2, instance));
		menu.add(new Button(new StringBuffer().append("Tự dùng vé / 5 ngọc: ").append(autoUseTicket ? "BẬT" : "TẮT").toString(),
				3, instance));
		menu.add(new Button(new StringBuffer().append("Tự mua/ngày: ").append(dailyAutoBuyLimit == 0 ? "Vô hạn" : new StringBuffer().append(dailyAutoBuyLimit).append(" lần").toString()).toString(), 4, instance));
		menu.add(new Button(new StringBuffer().append("Ngọc/ngày: ").append(dailyGemLimit == 0 ? "Vô hạn" : new StringBuffer().append("").append(dailyGemLimit).toString()).toString(), 5, instance));
		menu.add(new Button(new StringBuffer().append("Đã tự mua: ").append(autoBoughtToday).append("; đã giữ: ").append(gemsSpentToday).append(" ngọc").toString(), 6, instance));
		menu.add(new Button(statusText, 6, instance));
		menu.add(new Button("Thử lại (giữ hạn mức)", 7, instance));
		menu.add(new Button("Quay lại", 8, instance));
		Game.popups.show(menu, 2, "TỰ VÀO KHU 2", false, null);
	}

	/**
	 * Option 8 goes back to the main menu without saving. Options 1, 2, 3, 6 and 7 fall through to
	 * the last branch, which saves the settings and redraws this menu. Only option 1 and the retry
	 * option 7 reset the state.
	 */
	public void onMenuAction(int option, int choice) {
		if (option == 8) {
			HsoModMenu.showMainMenu();
		} else {
			int index;
			if (option == 1) {
				enabled = !enabled;
				resetState();
			} else if (option == 2) {
				reenterOnExpire = !reenterOnExpire;
			} else if (option == 3) {
				autoUseTicket = !autoUseTicket;
			} else if (option == 4) {
				for (index = 0; index < autoBuyOptions.length; ++index) {
					if (dailyAutoBuyLimit == autoBuyOptions[index]) {
						dailyAutoBuyLimit = autoBuyOptions[(index + 1) % autoBuyOptions.length];
						break;
					}
				}

				saveConfig();
				showMenu();
				return;
			}

			if (option == 5) {
				for (index = 0; index < gemOptions.length; ++index) {
					if (dailyGemLimit == gemOptions[index]) {
						dailyGemLimit = gemOptions[(index + 1) % gemOptions.length];
						break;
					}
				}

				saveConfig();
				showMenu();
			} else {
				if (option == 7) {
					resetState();
				}

				saveConfig();
				showMenu();
			}
		}
	}
}
