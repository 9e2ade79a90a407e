package app.auto;

/** A player character; GameScreen.player is the own one. */
public class Player extends Character {
    public int targetId = -1;
    public int classId;
    public Guild guild;
    public int castingSkillId = -1, castStep = -1;
    public int moveX, moveY;
    public Object castTarget, castData, action;
    public boolean stunned;
    private long lastMoveSent;
    private int sentX, sentY;
    /** stepping: it stepped since the last update; unsent: where it stands has not reached the server. */
    private boolean stepping, unsent;

    /** One step toward the target; in range, the first skill of the page is cast at it. */
    public void chaseTarget() {
        Character t = GameScreen.target;
        if (t == null) return;
        int range = SkillDb.getRange(GameData.skillPages[GameData.currentPage][0].skillId);
        if (distance(posX, posY, t.posX, t.posY) > range) {
            stepTo(t.posX, t.posY, 4);
        } else {
            useSkill(0, false);
        }
    }

    public void stepTo(int x, int y, int speed) {
        int d = distance(posX, posY, x, y);
        if (d == 0) return;
        int s = Math.min(speed, d);
        GameMap m = ChatScreen.currentMap;
        posX = Math.max(0, Math.min(m.width, posX + (x - posX) * s / d));
        posY = Math.max(0, Math.min(m.height, posY + (y - posY) * s / d));
        stepping = true;
        unsent = posX != sentX || posY != sentY;
        if (unsent && TimeUtil.now() - lastMoveSent > 200) sendPosition();
    }

    private void sendPosition() {
        lastMoveSent = TimeUtil.now();
        unsent = false;
        sentX = posX;
        sentY = posY;
        PacketSender.getInstance().sendMove((short) posX, (short) posY);
    }

    /** Casts the skill in slot pageSlot of the current page, at the target unless it needs none. */
    public void useSkill(int pageSlot, boolean b) {
        SkillSlot slot = GameData.skillPages[GameData.currentPage][pageSlot];
        Skill skill = slot == null ? null : SkillDb.get(slot.skillId);
        if (skill == null || state == 4 || !Gate.isOpen()) return;
        Cooldown cd = GameData.cooldowns[skill.id];
        SkillLevel lv = skill.levels[GameData.skillLevels[skill.id] + GameData.skillBonusLevels[skill.id] - 1];
        if (cd.remaining > 0 || mp < lv.manaCost) return;
        Character t = GameScreen.target;
        if (t == null && !(skill.type == 1 && (skill.targetType == 1 || skill.targetType == 2))) return;
        if (posX != sentX || posY != sentY) sendPosition();
        cd.total = cd.remaining = lv.cooldownMs;
        Gate.closeFor(400);
        targetId = t == null ? -1 : t.id;
        PacketSender.getInstance().sendUseSkill((short) skill.id, (short) targetId);
    }

    public void resetActions() {
        castingSkillId = -1;
        castStep = -1;
        castTarget = castData = action = null;
        moveX = moveY = 0;
        PlayerState.moveState = 0;
    }

    /** Only the own character walks; where a walk ends is sent once it stops. */
    public void update() {
        if (this != GameScreen.player) return;
        if (PlayerState.moveState != 0) {
            stepTo(PlayerState.moveTargetX, PlayerState.moveTargetY, 4);
            if (--PlayerState.moveFrames <= 0 || (posX == PlayerState.moveTargetX && posY == PlayerState.moveTargetY)) PlayerState.moveState = 0;
        }
        if (!stepping && unsent) sendPosition();
        stepping = false;
    }

    public void render(Canvas g) {
        int x = posX - GameScreen.camX, y = posY - GameScreen.camY;
        g.setColor(state == 4 ? 0x777777 : this == GameScreen.player ? 0x40E0E0 : 0xE0A040);
        g.fillRect(x - 6, y - 22, 12, 22);
        CharInfo info = CharInfo.peek((short) id);
        Fonts.small.drawString(g, info == null ? name : name + " (" + info.level + ")", x, y - 36, 2, true);
    }
}
