/*
 * Turns a chosen menu entry into a server message carrying this option's token, then marks the
 * option handled and closes the dialog. Menu 1 sends the action as a choice, 2 an accept, 3 a
 * trade request, 4 a confirm or refusal, and 5 a command. For menus 2 to 5 only certain actions
 * send anything. An unknown menu number changes nothing.
 */
package app.auto;

public final class MenuOption extends Feature {
  public int type, npcId, menuId, param;
  public String token, body;
  public boolean handled = false;

  public MenuOption(int type, int npcId, String token, String body) {
    this.type = type;
    this.npcId = npcId;
    this.token = token;
    this.body = body;
  }

  @Override
  public final void onMenuAction(int menu, int action) {
    switch (menu) {
      case 1:
        PacketSender.getInstance().sendChoice((byte) action, this.token);
        break;
      case 2:
        if (action == 1)
          PacketSender.getInstance().sendAccept((byte) 2, this.token);
        handled = true;
        ChatScreen.closeDialog();
        return;
      case 3:
        if (action == 1)
          PacketSender.getInstance().sendTradeRequest((byte) 1, this.token, (byte) 0, (short) 0, 0);
        handled = true;
        ChatScreen.closeDialog();
        return;
      case 4:
        if (action == 1)
          PacketSender.getInstance().sendConfirm((byte) 1, this.token);
        else if (action == 2) {
          PacketSender.getInstance().sendRefuse(this.token, (byte) 1);
        }
        handled = true;
        ChatScreen.closeDialog();
        return;
      case 5:
        if (action == 1)
          PacketSender.getInstance().sendCommand((byte) 11, this.token);
        break;
      default:
        return;
    }
    // Reached by break from cases 1 and 5; cases 2 to 4 do these same steps themselves and return.
    handled = true;
    ChatScreen.closeDialog();
  }
}
