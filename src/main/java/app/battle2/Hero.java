package app.battle2;

/** The own character: GameWorld.player. */
public final class Hero extends MobEntity {
	public int serverId, shopType, attackTargetId = -1, targetId = -1, pendingSlot = -1;
	public int moveX, moveY, potionCount = 1;
	public Object focus, mount, pendingSkill, pendingTarget;
	public boolean busy;
	public Guild guild;
	private long lastMoveSent;
	private int sentX, sentY;
	/** stepping: it stepped since the last update; unsent: where it stands has not reached the server. */
	private boolean stepping, unsent;

	/** One step toward the target; in range, the first skill of the row is cast at it. */
	public void attack() {
		MobEntity t = GameWorld.target;
		if (t == null) return;
		int range = SkillTable.getRange(SkillBar.slotGrid[SkillBar.activeRow][0].skillId);
		if (distance(posX, posY, t.posX, t.posY) > range) stepTo(t.posX, t.posY, 4);
		else castSkill(0, false);
	}

	public void stepTo(int x, int y, int speed) {
		int d = distance(posX, posY, x, y);
		if (d == 0) return;
		int s = Math.min(speed, d);
		GameMap m = Game.currentMap;
		posX = Math.max(0, Math.min(m.width, posX + (x - posX) * s / d));
		posY = Math.max(0, Math.min(m.height, posY + (y - posY) * s / d));
		stepping = true;
		unsent = posX != sentX || posY != sentY;
		if (unsent && Clock.now() - lastMoveSent > 200) sendPosition();
	}

	private void sendPosition() {
		lastMoveSent = Clock.now();
		unsent = false;
		sentX = posX;
		sentY = posY;
		PacketSender.instance().move((short) posX, (short) posY);
	}

	/** Casts the skill in slot of the active row, at the target unless it needs none. */
	public void castSkill(int slot, boolean b) {
		SkillSlot s = SkillBar.slotGrid[SkillBar.activeRow][slot];
		Skill skill = s == null ? null : SkillTable.getSkill(s.skillId);
		if (skill == null || state == 4 || !CastGate.isReady()) return;
		SkillCooldown cd = SkillBar.cooldowns[skill.id];
		SkillLevel lv = skill.levels[SkillBar.skillLevel[skill.id] + SkillBar.skillOffset[skill.id] - 1];
		if (cd.remaining > 0 || mp < lv.mpCost) return;
		MobEntity t = GameWorld.target;
		if (t == null && !(skill.kind == 1 && (skill.subKind == 1 || skill.subKind == 2))) return;
		if (posX != sentX || posY != sentY) sendPosition();
		cd.max = cd.remaining = lv.cooldownMs;
		CastGate.closeFor(400);
		targetId = t == null ? -1 : t.id;
		PacketSender.instance().useSkill((short) skill.id, (short) targetId);
	}

	public void resetAction() {
		attackTargetId = -1;
		pendingSkill = pendingTarget = null;
		moveX = moveY = 0;
		SkillBar.castMode = 0;
	}

	/** Where a walk ends is sent once it stops. */
	public void update() {
		if (this != GameWorld.player) return;
		if (SkillBar.castMode != 0) {
			stepTo(SkillBar.aimX, SkillBar.aimY, 4);
			if (--SkillBar.aimTicks <= 0 || (posX == SkillBar.aimX && posY == SkillBar.aimY)) SkillBar.castMode = 0;
		}
		if (!stepping && unsent) sendPosition();
		stepping = false;
	}

	public void paint(Canvas g) {
		int sx = posX - WorldScreen.camX, sy = posY - WorldScreen.camY;
		g.setColor(state == 4 ? 0x777777 : this == GameWorld.player ? 0x40E0E0 : 0xE0A040);
		g.fillRect(sx - 6, sy - 22, 12, 22);
		EntityInfo info = EntityInfo.findLoaded((short) id);
		TextRenderer.keyFont.drawText(g, info == null ? name : name + " (" + info.type + ")", sx, sy - 36, 2, true);
	}
}
