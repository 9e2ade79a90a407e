package app.battle;

/** type 1 with targetType 1 or 2 needs no target; type 2 never goes on the bar. */
public final class Skill {
	public int id, type, targetType, range;
	public String name;
	public SkillLevel[] levels;

	public void drawIcon(Painter g, int x, int y, int anchor) {
		g.setColor(type == 0 ? 0x8A3A20 : 0x20508A);
		g.fillRect(x - 10, y - 10, 20, 20);
		Fonts.tiny.drawString(g, name.substring(0, Math.min(2, name.length())), x, y - 7, 2, false);
	}
}
