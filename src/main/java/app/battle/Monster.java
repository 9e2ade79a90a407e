/*
 * Holds a map unit's position, stats and flags, and draws it according to actorType: a square with
 * an hp bar for monsters, a named figure for NPCs and players, and a small square for ground
 * items. A frame is drawn around the current target. update does nothing here.
 */
package app.battle;

/** A unit on the map: actorType 1 = monster, 2 = NPC, 3/4/5/7 = item on the ground, 6 = player. */
public class Monster {
	public int id, actorType, state, templateId, actionState;
	public String name;
	public int x, y, height = 24;
	public int hp, maxHp, mp, maxMp;
	public boolean marked, dying, hidden, invulnerable, removed;

	public static int distance(int x1, int y1, int x2, int y2) {
		int dx = x1 - x2, dy = y1 - y2;
		// The result is truncated: (0, 0) to (3, 4) gives 5.
		return (int) Math.sqrt(dx * dx + dy * dy);
	}

	/** Outside the map's walkable area. */
	public boolean isUntargetable() {
		// With mapWidth 0, when no map size is known, no unit counts as outside.
		return GameState.mapWidth > 0 && (x < 0 || y < 0 || x > GameState.mapWidth || y > GameState.mapHeight);
	}

	public void update() {
	}

	public void render(Painter g) {
		if (hidden) return;
		int sx = x - GameState.camX, sy = y - GameState.camY;
		if (actorType == 1) {
			g.setColor(state == 4 ? 0x555555 : 0xC03030);
			g.fillRect(sx - 8, sy - 16, 16, 16);
			if (maxHp > 0) {
				g.setColor(0x30C030);
				// Bar width follows hp: 16 * 50 / 200 = 4.
				g.fillRect(sx - 8, sy - 20, 16 * hp / maxHp, 2);
			}
		} else if (actorType == 2 || actorType == 6) {
			g.setColor(actorType == 2 ? 0x3070E0 : 0xE0A040);
			g.fillRect(sx - 7, sy - 20, 14, 20);
			Fonts.tiny.drawString(g, name, sx, sy - 34, 2, true);
		} else {
			g.setColor(0xE0C040);
			g.fillRect(sx - 4, sy - 8, 8, 8);
		}
		if (this == GameState.target) {
			g.setColor(0xFFFF00);
			g.drawRect(sx - 10, sy - 22, 20, 24);
		}
	}
}
