/*
 * Handles a player's answer to an item menu. The option picks which request is sent for targetName
 * and the choice picks the answer. Each option from 1 to 5 sets done and closes the menu. Any
 * other option returns at once and leaves the menu open.
 */
package app.battle2;

public final class MenuItemAction extends Module {
	public String text;
	public int index;
	public String targetName;
	public int arg;
	public int slot;
	public boolean done;
	public int actionType;

	public MenuItemAction(int actionType, int arg, String targetName, String text) {
		this.done = false;
		this.actionType = actionType;
		this.arg = arg;
		this.targetName = targetName;
		this.text = text;
	}

	/**
	 * Option 1 always forwards the choice as a byte. Options 2, 3 and 5 send only when the choice
	 * is 1. Option 4 sends an enchant on choice 1 or a cancel on choice 2.
	 */
	public final void onMenuAction(int option, int choice) {
		switch (option) {
			case 1:
				PacketSender.instance().sendItemAction((byte) choice, this.targetName);
				break;
			case 2:
				if (choice == 1)
					PacketSender.instance().sendInvite((byte) 2, this.targetName);
				this.done = true;
				Game.closeMenu();
				return;
			case 3:
				if (choice == 1)
					PacketSender.instance().sendCombine((byte) 1, this.targetName, (byte) 0, (short) 0, 0);
				this.done = true;
				Game.closeMenu();
				return;
			case 4:
				if (choice == 1)
					PacketSender.instance().sendEnchant((byte) 1, this.targetName);
				else if (choice == 2)
					PacketSender.instance().sendEnchantCancel(this.targetName, (byte) 1);
				this.done = true;
				Game.closeMenu();
				return;
			case 5:
				if (choice == 1)
					PacketSender.instance().sendSocket((byte) 11, this.targetName);
				break;
			default:
				return;
		}
		this.done = true;
		Game.closeMenu();
	}
}
