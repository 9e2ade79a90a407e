/*
 * A labelled box on the screen. draw records its centre, style and text. paint fills and outlines
 * a box of the shared width and height around a point. contains tests a tap against the last
 * centre, and press forwards id and data to the module.
 */
package app.battle2;

/** A menu entry or on-screen button: pressing it calls its module with (id, data). */
public final class Button {
	public static int width = 56;
	public static int height = 20;
	public String text;
	public int id, data;
	public int x, y;
	public FontStyle style;
	public Module module;

	public Button(String text, int id, Module module) {
		this(text, id, 0, module);
	}

	public Button(String text, int id, int data, Module module) {
		this.text = text;
		this.id = id;
		this.data = data;
		this.module = module;
	}

	/** Places the button, centred on (x, y). */
	public void draw(int x, int y, FontStyle style, String text) {
		this.x = x;
		this.y = y;
		this.style = style;
		this.text = text;
	}

	public void paint(Canvas g, int x, int y) {
		g.setColor(0x302B22);
		g.fillRect(x - width / 2, y - height / 2, width, height);
		// The outline uses the style's colour, or the default colour when draw was given a null
		// style.
		g.setColor(style != null ? style.color : 0xB8AA87);
		g.drawRect(x - width / 2, y - height / 2, width, height);
		TextRenderer.keyFont.drawText(g, text, x, y - height / 2 + 3, 2, false);
	}

	public boolean contains(int px, int py) {
		// The test is half-open. With width 56 and x 100, px 72 hits but px 128 misses.
		return px >= x - width / 2 && px < x + width / 2 && py >= y - height / 2 && py < y + height / 2;
	}

	public void press() {
		if (module != null) module.onMenuAction(id, data);
	}
}
