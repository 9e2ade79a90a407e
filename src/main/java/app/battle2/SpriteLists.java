/*
 * Lists of GameObject that update, paint and clear their members. Two shared static instances
 * collect objects queued for adding or removal.
 */
package app.battle2;

public final class SpriteLists extends Menu {

	public static SpriteLists removeQueue = new SpriteLists();
	public static SpriteLists addQueue = new SpriteLists();

	public void updateAll() {
		// Walking backwards lets removeAt(i) drop destroyed objects without skipping the neighbour
		// that shifts down.
		for (int i = this.size() - 1; i >= 0; i--) {
			GameObject obj = (GameObject) this.get(i);
			if (obj != null) {
				obj.update();
				if (obj.destroyed) {
					this.removeAt(i);
				}
			}
		}
	}

	public void drawAll(Canvas g) {
		for (int i = 0; i < this.size(); i++) {
			GameObject obj = (GameObject) this.get(i);
			if (obj != null && !obj.destroyed) {
				obj.paint(g);
			}
		}
	}

	public void deactivateAll() {
		for (int i = this.size() - 1; i >= 0; i--) {
			GameObject obj = (GameObject) this.get(i);
			if (obj != null) {
				obj.destroyed = true;
				this.removeAt(i);
			}
		}
	}

	public static void queueAdd(GameObject gameObject) {
		addQueue.add(gameObject);
	}

	public static void queueRemove(GameObject gameObject) {
		removeQueue.add(gameObject);
	}
}
