package app.battle2;

/** A HUD potion button ([0] HP, [1] MP) and its cooldown. */
public final class PotionSlot {
	public int cooldown, cooldownMax;
	public long startTime;

	public void tick(long now) {
		cooldown = (int) Math.max(0, cooldownMax - (now - startTime));
	}
}
