package app.battle;

/**
 * A server dialog (DIALOG) or prompt (PROMPT) and its answer. Kind 1 offers choices, 2 accept,
 * 3 trade, 4 yes/no, 5 a command; kind 0 is a prompt, answered 1 or 0.
 */
public final class NpcDialog extends MenuListener {
	private final int kind, npcId;
	private final String token;

	public NpcDialog(int kind, int npcId, String token) {
		this.kind = kind;
		this.npcId = npcId;
		this.token = token;
	}

	/** Shows the dialog: a menu of choices for kind 1, else a message with two commands. */
	public static void show(int kind, int npcId, String token, String body, String[] options) {
		NpcDialog d = new NpcDialog(kind, npcId, token);
		GameScreen.commandHandler = d;
		GameScreen.dialog = d;
		if (kind == 1) {
			Menu menu = new Menu(body);
			for (int i = 0; i < options.length; i++) menu.add(new MenuEntry(options[i], 1, i, d));
			GameScreen.popupMenu.open(menu, 2, body, false, null);
			return;
		}
		ChatMessage m = new ChatMessage(GameScreen.wrap(body));
		m.leftCommand = new MenuEntry(kind == 4 ? "Có" : "Đồng ý", kind, 1, d);
		m.rightCommand = new MenuEntry(kind == 4 ? "Không" : "Thôi", kind, 2, d);
		GameScreen.messageDialog = m;
	}

	public void onMenuAction(int id, int action) {
		if (kind == 0) {
			NetClient.getInstance().replyPrompt((short) npcId, (byte) Integer.parseInt(token), (byte) (action == 1 ? 1 : 0));
		} else if (action == 1 || kind == 1 || kind == 4) {
			NetClient.getInstance().answerDialog(kind, kind == 5 ? 11 : action, token);
		}
		GameScreen.closeDialogs();
	}
}
