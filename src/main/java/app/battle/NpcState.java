package app.battle;

public final class NpcState {
	public static int currentNpc;
}
