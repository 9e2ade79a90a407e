/*
 * Draws a 24-pixel animated map tile from one of nine tile sheets shared by all tiles, cycling
 * through four frames stacked vertically. The first constructor call that takes a type loads every
 * sheet into the static array. advanceFrame moves to the next frame on every fourth value of
 * ChatScreen.frameCount, and draw cuts out the current frame.
 */
package app.auto;

public final class AnimatedTile {
  private int x, y, frame;
  private byte tileType;
  private static GameImage[] tileImages = null;

  public AnimatedTile() {
    this.frame = 0;
  }

  public AnimatedTile(int type, int x, int y) {
    this.frame = 0;
    this.x = x;
    this.y = y;
    this.tileType = (byte) type;
    if (tileImages == null) {
      tileImages = new GameImage[9];
      for (int i = 0; i < tileImages.length; i++)
        tileImages[i] = GameImage.load(new StringBuffer("/tilethac").append(i).append(".png").toString());
    }
  }

  public final void draw(Canvas g) {
    if (tileImages == null || this.tileType >= tileImages.length || tileImages[this.tileType] == null)
      return;
    GameImage img = tileImages[this.tileType];
    int tw = 24, th = 24;
    // Frames are stacked vertically in the tile sheet
    int frameY = this.frame * th;
    g.drawRegion(img, 0, frameY, tw, th, 0, this.x, this.y, 0);
  }

  public final void advanceFrame() {
    // The frame runs 0, 1, 2, 3, 0, so a full cycle spans 16 frameCount steps when this is called
    // once per step.
    if (ChatScreen.frameCount % 4 == 0)
      this.frame = (this.frame + 1) % 4;
  }
}
