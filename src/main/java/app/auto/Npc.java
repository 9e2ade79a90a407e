/*
 * NPC or map object that the game steps each tick: it walks toward a destination at its speed, or
 * fires an idle hook every idleDelay frames, then recomputes its on-screen position from the
 * camera. Subclasses override the empty hooks, such as onStop when a walk ends and onIdle.
 */
package app.auto;

/** An NPC or map object; the game ticks it and calls its hooks. */
public class Npc extends Character {
    public int npcType, stage;
    public boolean dead, hasName = true;
    public String ownerName;
    public int category, drawX, drawY, baseAct, act, moveState, direction, speed;
    public int destX = -1, destY = -1, moveStep, range, idleDelay, attackRange, offsetX, offsetY;
    public long lastSync;

    public Npc() {
        // Kind 2 matches the NPC kind used by the entity spawn packet.
        kind = 2;
    }

    public void tick() {
        // Walking only happens while a destination is set and moveState is 1; otherwise the idle
        // timer applies.
        if (destX >= 0 && moveState == 1) {
            int d = distance(posX, posY, destX, destY);
            // Within one step the NPC snaps to the target, clears it with -1 and calls onStop.
            if (d <= speed) {
                posX = destX;
                posY = destY;
                destX = destY = -1;
                onStop();
            } else {
                // Each axis moves in proportion to the remaining offset; e.g. with d = 50, speed
                // 10 and offset (30, 40), the step is (6, 8).
                posX += (destX - posX) * speed / d;
                posY += (destY - posY) * speed / d;
            }
        } else if (idleDelay > 0 && ChatScreen.frameCount % idleDelay == 0) {
            onIdle();
        }
        // Screen position is world position minus the camera plus the draw offset.
        drawX = posX - GameScreen.camX + offsetX;
        drawY = posY - GameScreen.camY + offsetY;
    }

    public void updateFrame() {
        // Alternates between baseAct and baseAct + 1 every 4 frames.
        act = baseAct + (ChatScreen.frameCount / 4) % 2;
    }

    public void update() {
        tick();
    }

    public void onInit() {
    }

    public void onDespawn() {
    }

    public void onStop() {
    }

    public void onHit() {
    }

    public void onIdle() {
    }

    public boolean isSolid() {
        return false;
    }
}
