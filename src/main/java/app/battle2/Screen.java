package app.battle2;

/** A full screen of the game; softButton is its on-screen command. */
public class Screen extends Module {
	public Button softButton;

	/** Draws the command over the whole screen, whatever clip the screen set. */
	public void renderPage(Canvas g) {
		g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
		if (softButton != null) softButton.paint(g, softButton.x, softButton.y);
	}

	/** Once a frame. */
	public void updateScroll() {
	}

	public void handleInput() {
	}

	public void keyPressed(int keyCode) {
	}

	public void pointerPressed(int x, int y) {
		if (softButton != null && softButton.contains(x, y)) softButton.press();
	}
}
