/*
 * Collects an account name and password, keeps them in AccountState, stores them in the record
 * "user_pass", and sends the login request. keyPressed edits whichever field focus points at, taps
 * on the two field rows move focus, and fire, enter or the soft button all reach login(). goBack
 * clears the world and popups, closes the connection and makes this screen current again.
 */
package app.battle2;

import app.battle2.com.silverknight.TemMidlet;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

/** Account and password typed with the keys; fire or the button logs in. */
public final class LoginScreen extends Screen {
	/**
	 * 0 edits the account field and 1 the password field; up or down flips it with 1 - focus.
	 */
	private int focus;

	public LoginScreen() {
		AccountState.userField = new InputField("Tài khoản", false);
		AccountState.passField = new InputField("Mật khẩu", true);
		softButton = new Button("Đăng nhập", 1, this);
	}

	/** Ends the session and comes back to this screen. */
	public void goBack() {
		PopupManager.getInstance().clear();
		GameWorld.player = null;
		GameWorld.target = null;
		GameWorld.mobList.deactivateAll();
		Game.closeMenu();
		Game.sessionFlagA = false;
		Game.currentScreen = this;
	}

	private InputField field() {
		return focus == 0 ? AccountState.userField : AccountState.passField;
	}

	public void keyPressed(int keyCode) {
		if (keyCode == -1 || keyCode == -2) focus = 1 - focus;
		else if (keyCode == -5 || keyCode == -6 || keyCode == 10) login();
		else if (keyCode == -8 || keyCode == 8) {
			String t = field().text;
			if (t.length() > 0) field().text = t.substring(0, t.length() - 1);
		} else if (keyCode >= 32 && keyCode < 127) field().text += (char) keyCode;
	}

	public void pointerPressed(int x, int y) {
		// The bands match the field boxes painted at y 40 and 80, each 32 high; any other tap goes
		// to the soft button.
		if (y >= 40 && y < 72) focus = 0;
		else if (y >= 80 && y < 112) focus = 1;
		else super.pointerPressed(x, y);
	}

	public void onMenuAction(int id, int data) {
		login();
	}

	private void login() {
		String user = AccountState.userField.text, pass = AccountState.passField.text;
		// Either field empty shows a message and sends nothing.
		if (user.length() == 0 || pass.length() == 0) {
			Game.showMessage("Chua nhap tai khoan hoac mat khau!");
			return;
		}
		// Stored as two writeUTF strings, user then password; a storage failure is caught and the
		// login still goes out.
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeUTF(user);
			out.writeUTF(pass);
			TemMidlet.save("user_pass", bytes.toByteArray());
		} catch (Exception e) {
		}
		AccountState.savedUser = user;
		AccountState.savedPass = pass;
		Game.sessionFlagA = true;
		Game.resetMenu();
		PacketSender.instance().login(user, pass, ChannelId.primary, "", "", "", -1, (byte) -1);
	}

	public void renderPage(Canvas g) {
		Module.drawText(g, "ĐĂNG NHẬP", Game.centerX, 14, 2);
		AccountState.userField.paint(g, 20, 40, Game.screenWidth - 40, focus == 0);
		AccountState.passField.paint(g, 20, 80, Game.screenWidth - 40, focus == 1);
		softButton.draw(Game.centerX, 136, null, softButton.text);
		super.renderPage(g);
	}
}
