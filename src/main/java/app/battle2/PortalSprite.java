/*
 * An NPC that stands still and is drawn only from its template's image. The update methods for
 * attack, movement, target, death and effects do nothing. Each update calls the parent update and
 * advances the frame. While the sprite is not removed, it also asks the server for portal data at
 * most once every 5 seconds.
 */
package app.battle2;

public final class PortalSprite extends NpcEntity {
	public PortalSprite(int id, int templateId, int typeId, String name, int x, int y, int hp, int level) {
		this.entityKind = 1;
		this.npcKind = 13;
		this.id = id;
		this.templateId = templateId;
		this.posX = x;
		this.posY = y;
		this.drawX = x;
		this.drawY = y;
		this.name = name;
		this.hp = hp;
		this.maxHp = hp;
		this.level = (byte) level;
		this.moveType = 1;
		this.actionState = 0;
		this.moveSpeed = 5;
		this.targetX = -1;
		this.targetY = -1;
		this.frameDelay = 3;
		this.width = 60;
		// The height is random, so two portals made from the same data can differ in size.
		this.height = RandomUtil.between(50, 70);
		this.range = 50;
		this.offsetX = 0;
		this.offsetY = -2;
		this.lastRequestTime = Clock.now();
	}

	public final boolean isVisibleOnMap() {
		return true;
	}

	public final void updateAttack() {
	}

	public final void updateMovement() {
	}

	public final void updateTarget() {
	}

	public final void updateDeath() {
	}

	public final void updateEffects() {
	}

	public final void paint(Canvas canvas) {
		// A hidden sprite draws nothing. Nothing is drawn either while the template image is not
		// yet loaded.
		if (this.hidden) {
			return;
		} else {
			NpcImage npcImage = NpcImages.get((short) templateId);
			if (npcImage != null && npcImage.image != null) {
				canvas.drawImage(npcImage.image, this.drawX, this.drawY, 33);
			}

		}
	}

	public final void update() {
		super.update();
		// Gửi yêu cầu lên server mỗi 5 giây
		if (!removed) {
			// lastRequestTime starts at construction, so the first request goes out 5 seconds
			// after the sprite is created.
			long now = Clock.now();
			if (now - this.lastRequestTime >= 5000L) {
				this.lastRequestTime = now;
				PacketSender.instance().requestPortal((short) this.id);
			}
		}

		this.updateFrame();
	}
}
