package app.battle2;

/** A message box over the game; type 11 = a reward. */
public final class ChatMessage {
	public int type;
	public String[] lines;
	public Button okButton, cancelButton;

	public ChatMessage(int type, String[] lines) {
		this.type = type;
		this.lines = lines;
	}
}
