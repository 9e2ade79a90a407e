package app.auto;

/**
 * Values of one skill level; Player.useSkill checks manaCost and starts cooldownMs.
 */
public final class SkillLevel {
    public int manaCost, cooldownMs;
}
