/*
 * Holds a map unit's position and stats and draws it relative to the camera: a box coloured by
 * kind, an HP strip for monsters, a name for NPCs and players, and a yellow frame on the current
 * target.
 */
package app.battle2;

/** A unit on the map: kind 1 = monster, 2 = NPC, 3/4/5/7 = item on the ground, 6 = player. */
public class MobEntity extends GameObject {
	public int id, kind, state, typeId, phase;
	public String name;
	public int posX, posY, height = 24;
	public int hp, maxHp, mp, maxMp;
	public boolean marked, untargetable, invulnerable;

	public static int distance(int x1, int y1, int x2, int y2) {
		int dx = x1 - x2, dy = y1 - y2;
		// Euclidean distance truncated to int; e.g. (0,0) to (3,4) gives 5.
		return (int) Math.sqrt(dx * dx + dy * dy);
	}

	public boolean isDead() {
		return state == 4;
	}

	public void paint(Canvas g) {
		int sx = posX - WorldScreen.camX, sy = posY - WorldScreen.camY;
		if (kind == 1) {
			g.setColor(state == 4 ? 0x555555 : 0xC03030);
			g.fillRect(sx - 8, sy - 16, 16, 16);
			if (maxHp > 0) {
				g.setColor(0x30C030);
				// The strip is 16 px scaled by hp / maxHp; e.g. 30 of 120 gives 4. The maxHp check
				// avoids dividing by zero.
				g.fillRect(sx - 8, sy - 20, 16 * hp / maxHp, 2);
			}
		} else if (kind == 2 || kind == 6) {
			g.setColor(kind == 2 ? 0x3070E0 : 0xE0A040);
			g.fillRect(sx - 7, sy - 20, 14, 20);
			// Players add their loaded EntityInfo type after the name when one is found.
			EntityInfo info = kind == 6 ? EntityInfo.findLoaded((short) id) : null;
			TextRenderer.keyFont.drawText(g, info == null ? name : name + " (" + info.type + ")", sx, sy - 34, 2, true);
		} else {
			g.setColor(0xE0C040);
			g.fillRect(sx - 4, sy - 8, 8, 8);
		}
		if (this == GameWorld.target) {
			g.setColor(0xFFFF00);
			g.drawRect(sx - 10, sy - 22, 20, 24);
		}
	}
}
