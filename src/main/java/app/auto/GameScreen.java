/*
 * Runs and draws the in-game view. update first merges the pending additions and removals into the
 * entity list. It then updates entities, map sprites and tiles, counts cooldowns down by the
 * milliseconds since the last update, and finally moves the player and centres the camera on them.
 * Held directions walk, fire attacks, and taps become world coordinates by adding the camera
 * offset. render draws the map, entities, player, latest skill effect, inspect panel, HUD and,
 * when toggled, the inventory, in that order.
 */
package app.auto;

/** The map with the own character, the world's entities and the HUD. */
public final class GameScreen extends Screen {
    private static final GameScreen instance = new GameScreen();
    public static Player player;
    public static Character target;
    public static int camX, camY;
    /** The player whose info is shown, or -1. */
    public static int inspectId = -1;
    private static long lastTick, lastEvict;
    private static int effectId = -1, effectTarget;
    private static long effectUntil;

    public static GameScreen getInstance() {
        return instance;
    }

    /**
     * Searches the live list first, skipping removed entities, then pendingAdd. This way an entity
     * added this tick is found before update merges it. Returns null if neither list has it.
     */
    public static Character find(int id) {
        for (int i = 0; i < Game.entities.size(); i++) {
            Character c = (Character) Game.entities.get(i);
            if (c.id == id && !c.removed) return c;
        }
        for (int i = 0; i < EntityList.pendingAdd.size(); i++) {
            Character c = (Character) EntityList.pendingAdd.get(i);
            if (c.id == id) return c;
        }
        return null;
    }

    /** A skill effect on an entity (EFFECT): its image shows for 600 ms. */
    public static void showEffect(int id, int targetId) {
        EffectImageCache.preloadImage((short) id, 0);
        effectId = id;
        effectTarget = targetId;
        // Only one effect is tracked at a time: a new call replaces the previous one, and each
        // lasts 600 ms.
        effectUntil = TimeUtil.now() + 600;
    }

    public void update() {
        // Removals are applied after additions, so an entity added and removed in the same tick
        // ends up in the list, marked removed.
        while (EntityList.pendingAdd.size() > 0) {
            Game.entities.add(EntityList.pendingAdd.get(0));
            EntityList.pendingAdd.removeAt(0);
        }
        while (EntityList.pendingRemoval.size() > 0) {
            ((Entity) EntityList.pendingRemoval.get(0)).removed = true;
            EntityList.pendingRemoval.removeAt(0);
        }
        Game.entities.updateAll();
        GameMap map = ChatScreen.currentMap;
        if (map != null) {
            map.sprites.updateAll();
            for (int i = 0; i < map.tiles.size(); i++) ((AnimatedTile) map.tiles.get(i)).advanceFrame();
        }
        // The target is dropped once it is marked removed, so later steps never act on a removed
        // entity.
        if (target != null && target.removed) target = null;
        long now = TimeUtil.now();
        // Stale effect images are evicted at most once every 5 seconds.
        if (now - lastEvict > 5000) {
            lastEvict = now;
            EffectImageCache.evictStale();
        }
        // The first update counts 0 ms because lastTick starts at 0. After that, a 50 ms gap takes
        // a cooldown of 120 to 70 and one of 30 to 0, never below.
        int elapsed = lastTick == 0 ? 0 : (int) (now - lastTick);
        lastTick = now;
        for (int i = 0; i < GameData.cooldowns.length; i++) {
            Cooldown c = GameData.cooldowns[i];
            if (c != null && c.remaining > 0) c.remaining = Math.max(0, c.remaining - elapsed);
        }
        for (int i = 0; i < PlayerState.cooldowns.length; i++) PlayerState.cooldowns[i].tick(now);
        // Without a player, cooldowns still run but the camera stays where it is.
        if (player == null) return;
        if (target == null || target.state == 4) player.targetId = -1;
        player.update();
        // Centres the camera on the player. A player at (300,200) on a 240x320 screen gives camX
        // 180 and camY 40.
        camX = player.posX - ChatScreen.centerX;
        camY = player.posY - ChatScreen.centerY;
    }

    public void handleInput() {
        if (player == null || player.state == 4) return;
        // Left wins over right, and up over down, when both are held. Setting moveState to 0 ends
        // any walk started by a tap.
        int dx = ChatScreen.keyHeld[2] ? -1 : ChatScreen.keyHeld[3] ? 1 : 0;
        int dy = ChatScreen.keyHeld[0] ? -1 : ChatScreen.keyHeld[1] ? 1 : 0;
        if (dx != 0 || dy != 0) {
            PlayerState.moveState = 0;
            player.stepTo(player.posX + dx * 3, player.posY + dy * 3, 3);
        }
        if (ChatScreen.keyPressed[5]) {
            // Fire picks the nearest monster within 200 when there is no target or the target is
            // in state 4.
            if (target == null || target.state == 4) target = AutoMod.findNearestMonster(200);
            player.chaseTarget();
        }
    }

    /** '*' shows or hides the inventory. */
    public void keyPressed(int keyCode) {
        if (keyCode != '*') return;
        Overlay.showing = !Overlay.showing;
        if (Overlay.showing) AutoMod.sortInventory(Item.inventory);
    }

    /** A tap on a monster targets it, on an item picks it up, on an NPC talks to it; elsewhere walks there. */
    public void pointerPressed(int x, int y) {
        if (player == null) return;
        int wx = x + camX, wy = y + camY;
        for (int i = 0; i < Game.entities.size(); i++) {
            Character c = (Character) Game.entities.get(i);
            // The hit box runs 12 pixels either side of the entity's position and from 24 above it
            // to 4 below. The first match in list order wins.
            if (Math.abs(c.posX - wx) > 12 || wy < c.posY - 24 || wy > c.posY + 4) continue;
            if (c.kind == 1) target = c;
            else if (c.kind == 6) inspectId = inspectId == c.id ? -1 : c.id;
            else if (c.kind == 2) PacketSender.getInstance().sendSelectOption((byte) c.id);
            else PacketSender.getInstance().sendInteract((short) c.id, c.kind);
            return;
        }
        // A tap that hits no entity sets a walk target, with moveFrames 300.
        PlayerState.moveState = 2;
        PlayerState.moveTargetX = wx;
        PlayerState.moveTargetY = wy;
        PlayerState.moveFrames = 300;
    }

    public void render(Canvas g) {
        g.setColor(0x2E5A1E);
        g.fillRect(0, 0, ChatScreen.width, ChatScreen.height);
        GameMap map = ChatScreen.currentMap;
        if (map != null) {
            g.setColor(0x6A5030);
            g.drawRect(-camX, -camY, map.width, map.height);
            // Tiles are drawn in world coordinates under a translation that is undone right away,
            // because Character.render subtracts the camera itself.
            g.g.translate(-camX, -camY);
            for (int i = 0; i < map.tiles.size(); i++) ((AnimatedTile) map.tiles.get(i)).draw(g);
            g.g.translate(camX, camY);
            map.sprites.renderAll(g);
        }
        Game.entities.renderAll(g);
        if (player == null) return;
        player.render(g);
        // The player is matched by id first, then the entity lists are searched.
        Character on = effectTarget == player.id ? player : find(effectTarget);
        if (effectId >= 0 && TimeUtil.now() < effectUntil && on != null) {
            ImageEntry fx = EffectImageCache.getImage((short) effectId, 0);
            // Anchor 3 is HCENTER | VCENTER, so the image is centred 10 pixels above the entity's
            // position.
            if (fx.image != null) g.drawImage(fx.image.image, on.posX - camX, on.posY - camY - 10, 3);
        }
        if (inspectId >= 0) {
            // Info is fetched every frame. Until a name is known, the panel shows "...".
            CharInfo info = CharInfo.fetch((short) inspectId);
            g.setColor(0x1E1810);
            g.fillRect(20, 40, ChatScreen.width - 40, 50);
            Fonts.small.drawString(g, info.name == null ? "..." : info.name + " - cap " + info.level, 24, 44, 0, false);
            if (info.stats != null && info.stats.length >= 2)
                Fonts.small.drawString(g, "HP " + info.stats[0] + "  MP " + info.stats[1], 24, 60, 0, false);
        }
        paintHud(g);
        if (!Overlay.showing) return;
        g.setColor(0x1E1810);
        g.fillRect(20, 30, ChatScreen.width - 40, ChatScreen.height - 60);
        // Inventory rows are 14 pixels apart and stop 44 pixels above the bottom of the screen.
        for (int i = 0; i < Item.inventory.size() && 34 + i * 14 < ChatScreen.height - 44; i++) {
            Item it = (Item) Item.inventory.get(i);
            Fonts.small.drawString(g, it.name + (it.category == 3 ? " +" + it.subCategory : " x" + it.quantity), 24, 34 + i * 14, 0, false);
        }
    }

    private void paintHud(Canvas g) {
        int x = 4, y = 4, w = 70;
        g.setColor(0x401010);
        g.fillRect(x, y, w, 6);
        g.setColor(0xE03030);
        // The bars are 70 pixels wide, so 150 of 300 HP fills 35. A zero maximum draws an empty
        // bar instead of dividing by zero.
        g.fillRect(x, y, player.maxHp > 0 ? w * player.hp / player.maxHp : 0, 6);
        g.setColor(0x101040);
        g.fillRect(x, y + 8, w, 6);
        g.setColor(0x3060E0);
        g.fillRect(x, y + 8, player.maxMp > 0 ? w * player.mp / player.maxMp : 0, 6);
        Fonts.small.drawString(g, player.hp + "/" + player.maxHp, x + w + 4, y - 2, 0, true);
        if (ChatScreen.currentMap != null)
            Fonts.small.drawString(g, ChatScreen.currentMap.name + " - khu " + (Zone.current + 1), ChatScreen.width - 2, 18, 1, true);
    }
}
