/*
 * Pairs a plain system font of a given size with a colour. It draws strings anchored at their top
 * edge and splits text into lines that fit a given width.
 */
package app.auto;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/** A device font with a colour; pivot 0 = left, 1 = right, 2 = centre. */
public final class GameFont {
    public Font font;
    public int color;

    public GameFont(int size, int color) {
        this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, size);
        this.color = color;
    }

    public void drawString(Canvas g, String s, int x, int y, int pivot, boolean shadow) {
        if (s == null) return;
        // Any pivot other than 1 or 2 anchors the text at the left.
        int anchor = Graphics.TOP | (pivot == 1 ? Graphics.RIGHT : pivot == 2 ? Graphics.HCENTER : Graphics.LEFT);
        g.g.setFont(font);
        // The shadow is drawn first, in black, 1 pixel down and right. Both draws leave the device
        // font and colour changed.
        if (shadow) {
            g.g.setColor(0);
            g.g.drawString(s, x + 1, y + 1, anchor);
        }
        g.g.setColor(color);
        g.g.drawString(s, x, y, anchor);
    }

    /**
     * Breaks text only at single spaces. A word wider than the width still gets a line to itself
     * and is never split. If "aa bb" fits but "aa bb cc" does not, "aa bb cc" gives "aa bb" and
     * "cc". An empty string gives no lines.
     */
    public String[] wrap(String s, int width) {
        ItemList out = new ItemList();
        String line = "";
        int start = 0;
        while (start <= s.length()) {
            int sp = s.indexOf(' ', start);
            String word = sp < 0 ? s.substring(start) : s.substring(start, sp);
            String next = line.length() == 0 ? word : line + " " + word;
            if (font.stringWidth(next) > width && line.length() > 0) {
                out.add(line);
                line = word;
            } else {
                line = next;
            }
            if (sp < 0) break;
            start = sp + 1;
        }
        if (line.length() > 0) out.add(line);
        String[] lines = new String[out.size()];
        for (int i = 0; i < lines.length; i++) lines[i] = (String) out.get(i);
        return lines;
    }
}
