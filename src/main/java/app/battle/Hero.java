package app.battle;

/** The own character: GameState.player. */
public final class Hero extends Monster {
	public int charId, job;
	public int castingSkillId = -1, castTargetId = -1;
	public int velocityX, velocityY;
	public int castEnabled = 1;
	public int mountIndex = -1;
	public Object castTarget, castEffect, currentAction;
	public boolean frozen;
	public Guild guild;
	private long lastMoveSent;
	private int sentX, sentY;
	/** stepping: it stepped since the last update; unsent: where it stands has not reached the server. */
	private boolean stepping, unsent;

	/** One step toward the target; in range, the first skill of the bar is cast at it. */
	public void attack() {
		Monster t = GameState.target;
		if (t == null) return;
		int range = SkillRegistry.range(GameData.skillBars[GameData.currentBar][0].skillId);
		if (distance(x, y, t.x, t.y) > range) stepTo(t.x, t.y, 4);
		else useSlotSkill(0, false);
	}

	public void stepTo(int tx, int ty, int speed) {
		int d = distance(x, y, tx, ty);
		if (d == 0) return;
		int s = Math.min(speed, d);
		x = Math.max(0, Math.min(GameState.mapWidth, x + (tx - x) * s / d));
		y = Math.max(0, Math.min(GameState.mapHeight, y + (ty - y) * s / d));
		stepping = true;
		unsent = x != sentX || y != sentY;
		if (unsent && GameClock.now() - lastMoveSent > 200) sendPosition();
	}

	private void sendPosition() {
		lastMoveSent = GameClock.now();
		unsent = false;
		sentX = x;
		sentY = y;
		NetClient.getInstance().move((short) x, (short) y);
	}

	public void stopMoving() {
		velocityX = velocityY = 0;
		GameData.moveMode = 0;
		castingSkillId = -1;
		castTarget = castEffect = currentAction = null;
	}

	/** Casts the skill in slot of the current bar, at the target unless it needs none. */
	public void useSlotSkill(int slot, boolean b) {
		SkillSlot s = GameData.skillBars[GameData.currentBar][slot];
		Skill skill = s == null ? null : SkillRegistry.get(s.skillId);
		if (skill == null || state == 4 || !Input.canAct()) return;
		Cooldown cd = GameData.cooldowns[skill.id];
		SkillLevel lv = skill.levels[GameData.skillLevels[skill.id] + GameData.skillBonusLevels[skill.id] - 1];
		if (cd.remaining > 0 || mp < lv.mpCost) return;
		Monster t = GameState.target;
		if (t == null && !(skill.type == 1 && (skill.targetType == 1 || skill.targetType == 2))) return;
		if (x != sentX || y != sentY) sendPosition();
		cd.duration = cd.remaining = lv.cooldownMs;
		Input.closeFor(400);
		NetClient.getInstance().useSkill((short) skill.id, (short) (t == null ? -1 : t.id));
	}

	/** Where a walk ends is sent once it stops. */
	public void update() {
		if (GameData.moveMode != 0) {
			stepTo(GameData.moveTargetX, GameData.moveTargetY, 4);
			if (--GameData.moveTimer <= 0 || (x == GameData.moveTargetX && y == GameData.moveTargetY)) GameData.moveMode = 0;
		}
		if (!stepping && unsent) sendPosition();
		stepping = false;
	}

	public void render(Painter g) {
		int sx = x - GameState.camX, sy = y - GameState.camY;
		g.setColor(state == 4 ? 0x777777 : 0x40E0E0);
		g.fillRect(sx - 6, sy - 22, 12, 22);
		Fonts.tiny.drawString(g, name, sx, sy - 36, 2, true);
	}
}
