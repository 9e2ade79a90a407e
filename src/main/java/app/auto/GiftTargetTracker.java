/*
 * Records the chat screen's pending message as a target when a message looks like a gift notice or
 * the pending message has type 11, and lets a caller consume it only after it has stayed pending
 * for a second.
 */
package app.auto;

public final class GiftTargetTracker {
    private static Message target;
    private static long targetTime;

    public static void detectGiftMessage(String text, String name) {
        boolean isGiftName = name != null && name.equals(Texts.giftNpcName);
        String lower = text != null ? text.toLowerCase() : "";
        boolean hasGiftKeyword = lower.indexOf("nh\u1eadn qu\u00e0") >= 0
                || lower.indexOf("\u0111\u00e3 nh\u1eadn") >= 0
                || lower.indexOf("b\u1ea1n nh\u1eadn \u0111\u01b0\u1ee3c") >= 0
                || lower.indexOf("nh\u1eadn \u0111\u01b0\u1ee3c") >= 0;
        boolean hasQuestion = lower.indexOf('?') >= 0
                || lower.indexOf("mu\u1ed1n") >= 0;
        // A name match records the target outright; keyword matches count only when neither a
        // question mark nor the extra phrase is present.
        if (isGiftName || (hasGiftKeyword && !hasQuestion)) {
            recordTarget();
        }
    }

    public static void checkTarget() {
        if (ChatScreen.pendingMessage != null && ChatScreen.pendingMessage.type == 11) {
            recordTarget();
        }
    }

    private static void recordTarget() {
        target = ChatScreen.pendingMessage;
        targetTime = System.currentTimeMillis();
    }

    // The recorded message can only be consumed once it has been shown for at least one second
    public static boolean consumeTarget(Message msg) {
        if (target != null && ChatScreen.pendingMessage != target) {
            target = null;
        }
        if (target == msg && msg != null) {
            long now = System.currentTimeMillis();
            // Clamps a clock that moved backwards; example: recorded at 5000 ms, a call at 5600
            // returns false, while one at 6200 clears both the target and the pending message and
            // returns true.
            if (now < targetTime) {
                targetTime = now;
            }
            if (now - targetTime < 1000L) {
                return false;
            }
            ChatScreen.pendingMessage = null;
            target = null;
            return true;
        }
        return false;
    }
}
