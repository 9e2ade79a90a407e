/*
 * Shows a server prompt with yes and no buttons and routes keys to itself through Game.keyHandler
 * while open. The pressed button's id, 1 or 0, goes back through answerPrompt with the player id
 * and prompt type, and keyHandler is then cleared.
 */
package app.battle2;

/** The buttons of a server prompt (PROMPT): yes answers 1, no answers 0. */
public final class PromptDialog extends Module {
	private final short playerId;
	private final byte type;

	public PromptDialog(short playerId, byte type) {
		this.playerId = playerId;
		this.type = type;
	}

	public static void show(short playerId, byte type, String text) {
		PromptDialog p = new PromptDialog(playerId, type);
		ChatMessage m = new ChatMessage(0, TextRenderer.keyFont.splitLines(text, Game.screenWidth - 30));
		m.okButton = new Button("Đồng ý", 1, p);
		m.cancelButton = new Button("Không", 0, p);
		Game.keyHandler = p;
		Game.showBox(m);
	}

	public void onMenuAction(int id, int data) {
		PacketSender.instance().answerPrompt(playerId, type, (byte) id);
		Game.keyHandler = null;
	}
}
