/*
 * Holds the pending game message for at least one second after certain chat text or a type 11
 * message arrives. checkMessage or markIfOwned records the owner and start time, and tryRelease
 * later clears Game.pendingMessage once a second has passed.
 */
package app.battle2;

public final class ResponseTimer {
	private static long startTime;
	private static ChatMessage currentOwner;

	public static void checkMessage(String text, String sender) {
		boolean systemSender = sender != null && sender.equals(GameConstants.systemName);
		String message = text == null ? "" : text.toLowerCase();
		boolean rewardHint = message.indexOf("nhận quà") >= 0
				|| message.indexOf("đã nhận") >= 0
				|| message.indexOf("bạn nhận được") >= 0
				|| message.indexOf("nhận được") >= 0;
		boolean questionHint = message.indexOf('?') >= 0 || message.indexOf("muốn") >= 0;
		// Precedence groups this as systemSender || (rewardHint && !questionHint), so a system
		// sender captures even when the text contains '?'.
		if (systemSender || rewardHint && !questionHint) {
			capture();
		}
	}

	public static void markIfOwned() {
		if (Game.pendingMessage != null && Game.pendingMessage.type == 11) {
			capture();
		}
	}

	private static void capture() {
		currentOwner = Game.pendingMessage;
		startTime = System.currentTimeMillis();
	}

	public static boolean tryRelease(ChatMessage dialog) {
		// Ownership lapses if another message has replaced the pending one since capture.
		if (currentOwner != null && Game.pendingMessage != currentOwner) {
			currentOwner = null;
		}
		if (currentOwner != dialog || dialog == null) {
			return false;
		}
		long now = System.currentTimeMillis();
		// A clock that moved backwards resets the start, so the wait restarts instead of releasing
		// early.
		if (now < startTime) {
			startTime = now;
		}
		if (now - startTime < 1_000L) {
			return false;
		}
		Game.pendingMessage = null;
		currentOwner = null;
		return true;
	}
}
