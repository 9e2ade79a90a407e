/*
 * A solid map object built as an Npc with kind 1 and category 13, drawn from the image of its
 * template id. Each tick runs the base Npc tick, asks the server for this object's state at most
 * every 5 seconds while it is alive, then advances its animation frame. The other Npc hooks do
 * nothing.
 */
package app.auto;

public final class MapSprite extends Npc {
  public MapSprite(int instanceId, int typeId, int flags, String name, int x, int y, int baseAct, int type) {
    this.kind = 1;
    this.category = 13;
    this.id = instanceId;
    this.templateId = typeId;
    drawX = this.posX = x; drawY = this.posY = y;
    this.name = name;
    this.baseAct = act = baseAct;
    npcType = (byte) type; moveState = 1; direction = 0; speed = 5;
    destX = destY = -1; moveStep = 3; range = 60;
    idleDelay = MathUtil.random(50, 70); attackRange = 50;
    // lastSync starts at construction, so the first state request comes 5 seconds after the object
    // is created.
    offsetX = 0; offsetY = -2; lastSync = TimeUtil.now();
  }

  public final void onInit() {
  }

  public final void onDespawn() {
  }

  public final void onStop() {
  }

  public final void onHit() {
  }

  public final boolean isSolid() {
    return true;
  }

  public final void onIdle() {
  }

  public final void tick() {
    super.tick();
    // Ask the server for this object's state every 5 seconds
    if (!dead) {
      long now = TimeUtil.now();
      long elapsed = now - this.lastSync;
      if (elapsed >= 5000) {
        this.lastSync = now;
        PacketSender.getInstance().requestObjectInfo((short) this.id);
      }
    }
    updateFrame();
  }

  public final void render(Canvas g) {
    // A hidden sprite, or a template whose image has not been loaded, draws nothing.
    if (hidden) return;
    NpcImage img = NpcImages.get((short) templateId);
    if (img != null && img.image != null)
      g.drawImage(img.image, drawX, drawY, 33);
  }
}
