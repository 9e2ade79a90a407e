/*
 * Plain holder for a tile's x, y position plus its kind, direction and state bytes.
 */
package app.auto;

public final class TilePos {
  public short x, y;
  public byte dir, kind, state = 0;

  public TilePos(short x, short y, byte type) {
    this.kind = type;
    this.x = x;
    this.y = y;
  }
}
