/*
 * A map entity with a position, stats and a kind code. render draws it as a placeholder box
 * coloured by kind, adds an HP bar for monsters, and draws a yellow frame when it is GameScreen's
 * target.
 */
package app.auto;

/** A creature or object on the map: kind 1 = monster, 2 = NPC, 3/4/5/7 = item on the ground. */
public class Character extends Entity {
    public int id, kind, state, templateId;
    public String name;
    public int posX, posY, height = 24;
    public int hp, maxHp, mp, maxMp;
    public int phase;
    public boolean marked, hidden, busy;

    public static int distance(int x1, int y1, int x2, int y2) {
        int dx = x1 - x2, dy = y1 - y2;
        // Returns the Euclidean distance truncated to an int, so (0,0) to (3,4) gives 5. The
        // squares are int products, so coordinate gaps must stay below about 46,340 pixels.
        return (int) Math.sqrt(dx * dx + dy * dy);
    }

    /** Outside the map's walkable area. */
    public boolean isUnreachable() {
        GameMap m = ChatScreen.currentMap;
        // With no current map this returns false, so nothing counts as unreachable before a map is
        // loaded.
        return m != null && (posX < 0 || posY < 0 || posX > m.width || posY > m.height);
    }

    public void render(Canvas g) {
        if (hidden) return;
        int x = posX - GameScreen.camX, y = posY - GameScreen.camY;
        if (kind == 1) {
            // A monster in state 4 is drawn grey instead of red.
            g.setColor(state == 4 ? 0x555555 : 0xC03030);
            g.fillRect(x - 8, y - 16, 16, 16);
            if (maxHp > 0) {
                g.setColor(0x30C030);
                // The HP bar scales to 16 pixels: 50 of 200 HP gives 16*50/200 = 4. The maxHp
                // check avoids dividing by zero.
                g.fillRect(x - 8, y - 20, 16 * hp / maxHp, 2);
            }
        } else if (kind == 2) {
            g.setColor(0x3070E0);
            g.fillRect(x - 7, y - 20, 14, 20);
            Fonts.small.drawString(g, name, x, y - 34, 2, true);
        } else {
            g.setColor(0xE0C040);
            g.fillRect(x - 4, y - 8, 8, 8);
        }
        if (this == GameScreen.target) {
            g.setColor(0xFFFF00);
            g.drawRect(x - 10, y - 22, 20, 24);
        }
    }
}
