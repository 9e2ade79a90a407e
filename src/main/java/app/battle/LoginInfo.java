package app.battle;

/** The account of the last login in this run, and the login screen's fields. */
public final class LoginInfo {
	public static String savedUser, savedPassword;
	public static InputField userField, passwordField;
}
