/*
 * Keeps a list of entities that is updated and rendered each frame, plus two shared static lists
 * where entities are queued for adding or removal instead of being changed mid-iteration.
 */
package app.auto;

public final class EntityList extends ItemList {
    public static EntityList pendingRemoval;
    public static EntityList pendingAdd;
    
    public static void addEntity(Entity entity) {
        EntityList.pendingAdd.add(entity);
    }
    
    public static void removeEntity(Entity entity) {
        EntityList.pendingRemoval.add(entity);
    }
    
    public final void updateAll() {
        // Walks backwards so removeAt(i) only shifts entries already visited; an entity flagged
        // removed during its own update is dropped in the same pass.
        for (int i = this.size() - 1; i >= 0; --i) {
            Entity entity = (Entity) this.elementAt(i);
            if (entity != null) {
                entity.update();
                if (entity.removed) {
                    this.removeAt(i);
                }
            }
        }
    }

    public final void renderAll(Canvas canvas) {
        for (int i = 0; i < this.size(); ++i) {
            Entity entity = (Entity) this.elementAt(i);
            if (entity != null && !entity.removed) {
                entity.render(canvas);
            }
        }
    }
    
    public final void clearAll() {
        for (int i = this.size() - 1; i >= 0; --i) {
            Entity entity = (Entity) this.elementAt(i);
            if (entity != null) {
                // The flag is set before removal so any other holder of the entity sees it as
                // gone.
                entity.removed = true;
                this.removeAt(i);
            }
        }
    }
    
    static {
        EntityList.pendingRemoval = new EntityList();
        EntityList.pendingAdd = new EntityList();
    }
}
