/*
 * A labelled button or list entry that remembers its centre and style, draws itself as a
 * fixed-size box and forwards a press to its handler as (id, arg).
 */
package app.auto;

/** A menu entry or on-screen button: pressing it calls its handler with (id, arg). */
public final class MenuItem {
    public static int itemWidth = 56;
    public static int itemHeight = 20;
    public String text;
    public int id, arg;
    public int x, y;
    public TextStyle style;
    public Object handler;

    public MenuItem(String text, int id, Object handler) {
        this(text, id, 0, handler);
    }

    public MenuItem(String text, int id, int arg, Object handler) {
        this.text = text;
        this.id = id;
        this.arg = arg;
        this.handler = handler;
    }

    /** Places the button, centred on (x, y). */
    public void draw(int x, int y, TextStyle style, String text) {
        this.x = x;
        this.y = y;
        this.style = style;
        this.text = text;
    }

    public void paint(Canvas g, int x, int y) {
        g.setColor(0x302B22);
        g.fillRect(x - itemWidth / 2, y - itemHeight / 2, itemWidth, itemHeight);
        g.setColor(style != null ? style.color : 0xB8AA87);
        g.drawRect(x - itemWidth / 2, y - itemHeight / 2, itemWidth, itemHeight);
        // Text is centred horizontally, 3 pixels below the box's top edge.
        Fonts.small.drawString(g, text, x, y - itemHeight / 2 + 3, 2, false);
    }

    public boolean contains(int px, int py) {
        // Half-open box around the centre; with 56 by 20, x from centre-28 up to but not including
        // centre+28.
        return px >= x - itemWidth / 2 && px < x + itemWidth / 2 && py >= y - itemHeight / 2 && py < y + itemHeight / 2;
    }

    public void press() {
        // A MenuBase handler gets onMenuAction and a Screen gets onKeyPressed; a handler of
        // neither type is ignored.
        if (handler instanceof MenuBase) ((MenuBase) handler).onMenuAction(id, arg);
        else if (handler instanceof Screen) ((Screen) handler).onKeyPressed(id, arg);
    }
}
