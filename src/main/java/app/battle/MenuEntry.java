package app.battle;

/** A menu entry or on-screen button: activating it calls its handler with (id, param). */
public final class MenuEntry {
	/**
	 * The size is shared by every entry; changing it resizes and moves the hit area of all of
	 * them.
	 */
	public static int width = 56;
	public static int height = 20;
	public String label;
	public int id, param;
	public int x, y;
	public UiStyle style;
	public MenuListener handler;

	public MenuEntry(String label, int id, MenuListener handler) {
		this(label, id, 0, handler);
	}

	public MenuEntry(String label, int id, int param, MenuListener handler) {
		this.label = label;
		this.id = id;
		this.param = param;
		this.handler = handler;
	}

	/** Places the button, centred on (cx, cy). */
	public void place(int cx, int cy, UiStyle style, String label) {
		// x and y are the centre: draw and contains extend half the width and height around it.
		this.x = cx;
		this.y = cy;
		this.style = style;
		this.label = label;
	}

	public void draw(Painter g, int x, int y) {
		g.setColor(0x302B22);
		g.fillRect(x - width / 2, y - height / 2, width, height);
		g.setColor(style != null ? style.color : 0xB8AA87);
		g.drawRect(x - width / 2, y - height / 2, width, height);
		Fonts.tiny.drawString(g, label, x, y - height / 2 + 3, 2, false);
	}

	public boolean contains(int px, int py) {
		// The hit area is half-open. Width 56 centred at 100 covers x 72 to 127.
		return px >= x - width / 2 && px < x + width / 2 && py >= y - height / 2 && py < y + height / 2;
	}

	public void activate() {
		// An entry without a handler does nothing when activated.
		if (handler != null) handler.onMenuAction(id, param);
	}
}
