/*
 * A colour wrapped as a style; highlight is a shared instance.
 */
package app.auto;

public final class TextStyle {
    public static TextStyle highlight = new TextStyle(0xFFD540);
    public int color;

    public TextStyle(int color) {
        this.color = color;
    }
}
