/*
 * Makes an NPC that update() drives each frame: it runs movement, target, attack, death and
 * effects in that order, then works out the screen draw position from the camera and offsets. Only
 * movement does anything here; paint skips hidden NPCs.
 */
package app.battle2;

/** An NPC or map object; the game updates it each frame and calls its hooks. */
public class NpcEntity extends MobEntity {
	public boolean dead, hasName = true, hidden, removed;
	public byte level;
	public int stage, templateId, entityKind, npcKind, drawX, drawY, actionState, frameDelay, moveSpeed, moveType;
	public int range, targetX = -1, targetY = -1, width, offsetX, offsetY;
	public long lastRequestTime;

	public NpcEntity() {
		kind = 2;
	}

	public boolean isVisibleOnMap() {
		return !hidden;
	}

	public void updateAttack() {
	}

	public void updateMovement() {
		// Moves only with moveType 1 and a target set; targetX -1 means no target.
		if (targetX < 0 || moveType != 1) return;
		int d = distance(posX, posY, targetX, targetY);
		// Within one step it snaps to the target and clears it; otherwise it steps moveSpeed along
		// the line, e.g. (0,0) to (30,40) at speed 5: d 50, step (3,4).
		if (d <= moveSpeed) {
			posX = targetX;
			posY = targetY;
			targetX = targetY = -1;
		} else {
			posX += (targetX - posX) * moveSpeed / d;
			posY += (targetY - posY) * moveSpeed / d;
		}
	}

	public void updateTarget() {
	}

	public void updateDeath() {
	}

	public void updateEffects() {
	}

	public void update() {
		updateMovement();
		updateTarget();
		updateAttack();
		updateDeath();
		updateEffects();
		drawX = posX - WorldScreen.camX + offsetX;
		drawY = posY - WorldScreen.camY + offsetY;
	}

	public void updateFrame() {
		// Flips actionState between 0 and 1 every frameDelay frames; a delay of 0 never animates.
		if (frameDelay > 0 && Game.frameCount % frameDelay == 0) actionState = (actionState + 1) % 2;
	}

	public void paint(Canvas g) {
		if (isVisibleOnMap()) super.paint(g);
	}
}
