package app.auto;

/**
 * Four ints; the constructor sets the first three.
 */
public final class IntQuad {
    public int x;
    public int y;
    public int z;
    public int w;

    /**
     * w is not set here and stays 0 until assigned.
     */
    public IntQuad(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
