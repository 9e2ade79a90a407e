/*
 * Runs the login scene. The constructor puts new account and password fields in LoginInfo. Keys
 * switch focus between the two fields and edit the focused one. login checks that neither field is
 * empty, stores the pair in a record and in LoginInfo, then sends the login request. show closes
 * the connection, clears the map state and the popup, and makes this scene current again.
 */
package app.battle;

import app.battle.com.silverknight.TemMidlet;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

/** Account and password typed with the keys; fire or the button logs in. */
public final class LoginScene extends Scene {
	private int focus;
	private final MenuEntry loginButton;

	public LoginScene() {
		// The fields are replaced on each construction, so earlier typed text is dropped.
		LoginInfo.userField = new InputField("Tài khoản", false);
		LoginInfo.passwordField = new InputField("Mật khẩu", true);
		loginButton = new MenuEntry("Đăng nhập", 1, new MenuListener() {
			public void onMenuAction(int id, int param) {
				login();
			}
		});
	}

	/** Ends the session and comes back to this scene. */
	public void show() {
		NetSession.getInstance().close();
		GameState.player = null;
		GameState.target = null;
		GameState.units.clear();
		PartCatalog.releaseInstance();
		GameScreen.popupMenu.close();
		GameScreen.currentScene = this;
	}

	private InputField field() {
		return focus == 0 ? LoginInfo.userField : LoginInfo.passwordField;
	}

	public void keyPressed(int keyCode) {
		// focus only takes the values 0 and 1, so 1 - focus toggles it.
		if (keyCode == -1 || keyCode == -2) focus = 1 - focus;
		else if (keyCode == -5 || keyCode == -6 || keyCode == 10) login();
		else if (keyCode == -8 || keyCode == 8) {
			// Backspace removes the last character; an empty field is left as it is.
			String t = field().text;
			if (t.length() > 0) field().text = t.substring(0, t.length() - 1);
		} else if (keyCode >= 32 && keyCode < 127) field().text += (char) keyCode;
	}

	public void pointerPressed(int x, int y) {
		// The bands match the boxes paint draws: the label starts at y, the box at y + 14 and is
		// 18 tall, so the first field covers 40 to 72.
		if (y >= 40 && y < 72) focus = 0;
		else if (y >= 80 && y < 112) focus = 1;
		else if (loginButton.contains(x, y)) loginButton.activate();
	}


	private void login() {
		String user = LoginInfo.userField.text, pass = LoginInfo.passwordField.text;
		// Nothing is saved or sent while either field is empty.
		if (user.length() == 0 || pass.length() == 0) {
			GameScreen.showMessage("Chua nhap tai khoan hoac mat khau!");
			return;
		}
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeUTF(user);
			out.writeUTF(pass);
			// Stored as two UTF strings under "user_pass"; a failure to save is ignored and login
			// goes on.
			TemMidlet.saveRecord("user_pass", bytes.toByteArray());
		} catch (Exception e) {
		}
		LoginInfo.savedUser = user;
		LoginInfo.savedPassword = pass;
		GameScreen.prepareLogin();
		// The three empty strings, version -1 and byte -1 fill the request's remaining fields.
		NetClient.getInstance().login(user, pass, Flags.loginMode, "", "", "", -1, (byte) -1);
	}

	public void render(Painter g) {
		MenuListener.drawText(g, "ĐĂNG NHẬP", GameScreen.screenWidth / 2, 14, 2);
		LoginInfo.userField.paint(g, 20, 40, GameScreen.screenWidth - 40, focus == 0);
		LoginInfo.passwordField.paint(g, 20, 80, GameScreen.screenWidth - 40, focus == 1);
		// place sets x and y, so tapping the button only works after the first frame has been
		// drawn.
		loginButton.place(GameScreen.screenWidth / 2, 136, null, loginButton.label);
		loginButton.draw(g, loginButton.x, loginButton.y);
	}
}
