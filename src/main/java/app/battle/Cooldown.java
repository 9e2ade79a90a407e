package app.battle;

/** A cooldown: a skill's, or a HUD potion button's (GameData.potionCooldowns). */
public final class Cooldown {
	public int remaining, duration;
	public long startTime;
}
