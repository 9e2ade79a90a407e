package app.battle;

/** A message box over the game, with its two commands. */
public final class ChatMessage {
	public String[] lines;
	public MenuEntry leftCommand, rightCommand;

	public ChatMessage(String[] lines) {
		this.lines = lines;
	}
}
