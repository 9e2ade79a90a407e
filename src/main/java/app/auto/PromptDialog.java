/*
 * Shows a server prompt as a message box with two buttons and sends the chosen button's id back,
 * together with the mob id and opcode the prompt came with.
 */
package app.auto;

/** The buttons of a server prompt (PROMPT): yes answers 1, no answers 0. */
public final class PromptDialog extends MenuBase {
    private final short mobId;
    private final byte opcode;

    public PromptDialog(short mobId, byte opcode) {
        this.mobId = mobId;
        this.opcode = opcode;
    }

    public static void show(short mobId, byte opcode, String text) {
        PromptDialog p = new PromptDialog(mobId, opcode);
        // The text is wrapped 30 px narrower than the screen.
        Message m = new Message(0, Fonts.small.wrap(text, ChatScreen.width - 30));
        // Both buttons carry this dialog, so onMenuAction receives 1 or 0 as id and sends it as
        // the reply byte.
        m.leftButton = new MenuItem("Đồng ý", 1, p);
        m.rightButton = new MenuItem("Không", 0, p);
        ChatScreen.showBox(m);
    }

    public void onMenuAction(int id, int arg) {
        PacketSender.getInstance().sendDialogReply(mobId, opcode, (byte) id);
    }
}
