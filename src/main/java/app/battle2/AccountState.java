package app.battle2;

/** The account of the last login in this run, and the login screen's fields. */
public final class AccountState {
	public static String savedUser, savedPass;
	public static InputField userField, passField;
}
