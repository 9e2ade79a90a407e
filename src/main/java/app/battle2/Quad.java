/*
 * Holds min, max and size from the constructor; flags starts at zero.
 */
package app.battle2;

public final class Quad {

	public int min;

	public int max;

	public int size;

	public int flags;

	public Quad(int min, int max, int size) {
		this.min = min;
		this.max = max;
		this.size = size;
	}

}
