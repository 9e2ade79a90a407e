package app.battle;

/** A full screen of the game. */
public class Scene {
	public void render(Painter g) {
	}

	public void update() {
	}

	public void handleInput() {
	}

	public void keyPressed(int keyCode) {
	}

	public void pointerPressed(int x, int y) {
	}
}
