package app.battle2;

/** Anything in a sprite list. */
public class GameObject {
	public boolean destroyed;

	public void update() {
	}

	public void paint(Canvas g) {
	}
}
