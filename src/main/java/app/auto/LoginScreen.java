/*
 * Login screen that edits the two shared LoginCredentials input fields from key codes or taps,
 * then stores the account locally and sends the login request. keyPressed and pointerPressed only
 * move focus or edit text. login() is the single path that checks, saves and sends: it writes the
 * pair to the record store, sets savedUser and savedPass, blocks chat input and calls
 * PacketSender.sendLogin. close() tears the session state down and makes this screen current
 * again.
 */
package app.auto;

import app.com.silverknight.TemMidlet;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

/** Account and password typed with the keys; fire or the button logs in. */
public final class LoginScreen extends Screen {
    /**
     * Which field receives keys: 0 is the account, 1 the password; render draws that one as
     * focused.
     */
    private int focus;

    public LoginScreen() {
        // Both fields are created here and stored in LoginCredentials, so building a new
        // LoginScreen discards any text typed before.
        LoginCredentials.userField = new InputField("Tài khoản", false);
        LoginCredentials.passField = new InputField("Mật khẩu", true);
        // The button's handler is this screen, so pressing it reaches onKeyPressed and then
        // login().
        actionItem = new MenuItem("Đăng nhập", 1, this);
    }

    private InputField field() {
        return focus == 0 ? LoginCredentials.userField : LoginCredentials.passField;
    }

    public void keyPressed(int keyCode) {
        // Key codes -1 and -2 both flip focus, since there are only two fields.
        if (keyCode == -1 || keyCode == -2) focus = 1 - focus;
        else if (keyCode == -5 || keyCode == -6 || keyCode == 10) login();
        else if (keyCode == -8 || keyCode == 8) {
            // Backspace drops the last character; an empty field is left as it is.
            String t = field().text;
            if (t.length() > 0) field().text = t.substring(0, t.length() - 1);
        } else if (keyCode >= 32 && keyCode < 127) field().text += (char) keyCode;
    }

    public void pointerPressed(int x, int y) {
        // These bands match the fields painted at y 40 and 80, each 32 high; any other tap goes to
        // the base screen, which can reach the button.
        if (y >= 40 && y < 72) focus = 0;
        else if (y >= 80 && y < 112) focus = 1;
        else super.pointerPressed(x, y);
    }

    public void onKeyPressed(int id, int arg) {
        login();
    }

    private void login() {
        String user = LoginCredentials.userField.text, pass = LoginCredentials.passField.text;
        // If either field is empty, nothing is saved or sent.
        if (user.length() == 0 || pass.length() == 0) {
            ChatScreen.showMessage("Chua nhap tai khoan hoac mat khau!");
            return;
        }
        try {
            // The pair is stored as two writeUTF strings under "user_pass"; a failure to save is
            // ignored and the login still goes out.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeUTF(user);
            out.writeUTF(pass);
            TemMidlet.save("user_pass", bytes.toByteArray());
        } catch (Exception e) {
        }
        LoginCredentials.savedUser = user;
        LoginCredentials.savedPass = pass;
        // Input stays blocked until a character list, map entry or message box on the login screen
        // unblocks it.
        ChatScreen.inputBlocked = true;
        ChatScreen.prepareLogin();
        // The request always uses ServerType.DEFAULT, three empty strings, version -1 and a final
        // byte of -1.
        PacketSender.getInstance().sendLogin(user, pass, ServerType.DEFAULT, "", "", "", -1, (byte) -1);
    }

    /** Ends the session and comes back to this screen. */
    public void close() {
        // Stops ReconnectHelper, drops the player, target and every entity, closes any open list
        // and unblocks input before this screen is shown again.
        ReconnectHelper.getInstance().cancel();
        GameScreen.player = null;
        GameScreen.target = null;
        Game.entities.clearAll();
        ChatScreen.menuHost.close();
        ChatScreen.inputBlocked = false;
        ChatScreen.currentScreen = this;
    }

    public void render(Canvas g) {
        MenuBase.drawText(g, "ĐĂNG NHẬP", ChatScreen.centerX, 14, 2);
        LoginCredentials.userField.paint(g, 20, 40, ChatScreen.width - 40, focus == 0);
        LoginCredentials.passField.paint(g, 20, 80, ChatScreen.width - 40, focus == 1);
        actionItem.draw(ChatScreen.centerX, 136, null, actionItem.text);
        super.render(g);
    }
}
