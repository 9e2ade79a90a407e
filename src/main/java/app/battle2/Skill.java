package app.battle2;

/** kind 1 with subKind 1 or 2 needs no target; kind 2 never goes on the bar. */
public final class Skill {
	public int id, kind, subKind, range;
	public String displayName;
	public SkillLevel[] levels;

	public void draw(Canvas g, int x, int y, int anchor) {
		g.setColor(kind == 0 ? 0x8A3A20 : 0x20508A);
		g.fillRect(x - 10, y - 10, 20, 20);
		TextRenderer.keyFont.drawText(g, displayName.substring(0, Math.min(2, displayName.length())), x, y - 7, 2, false);
	}
}
