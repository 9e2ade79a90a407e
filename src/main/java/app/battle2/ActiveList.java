package app.battle2;

/** Work that waits for the intro to end; entering the world is one. */
public class ActiveList {
	public static Menu all = new Menu();

	public void resume() {
	}
}
