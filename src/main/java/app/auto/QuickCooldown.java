package app.auto;

/** The cooldown of a HUD quick button. */
public final class QuickCooldown {
    public int remainingMs, durationMs;
    public long startedAt;

    public void tick(long now) {
        remainingMs = (int) Math.max(0, durationMs - (now - startedAt));
    }
}
