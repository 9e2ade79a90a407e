/*
 * Holds a tile's x, y and tile index; state starts at 0.
 */
package app.battle2;

public final class TilePosition {
	public byte kind;
	public short x;
	public short y;
	public byte tileIndex;

	public byte state;

	public TilePosition(short x, short y, byte tileIndex) {
		this.state = 0;
		this.tileIndex = tileIndex;
		this.x = x;
		this.y = y;
	}
}
