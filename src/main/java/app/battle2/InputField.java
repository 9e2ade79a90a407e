/*
 * A labelled text box. paint draws the label and a box whose outline is highlighted when focused.
 * Secret text is shown as one asterisk per character, and a trailing underscore marks focus.
 */
package app.battle2;

/** A text field typed with the keys. */
public final class InputField {
	public String label;
	public String text = "";
	public boolean secret;

	public InputField(String label, boolean secret) {
		this.label = label;
		this.secret = secret;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void paint(Canvas g, int x, int y, int w, boolean focused) {
		TextRenderer.keyFont.drawText(g, label, x, y, 0, false);
		g.setColor(0x101010);
		g.fillRect(x, y + 14, w, 18);
		g.setColor(focused ? 0xFFD540 : 0x808080);
		g.drawRect(x, y + 14, w, 18);
		String shown = text;
		if (secret) {
			shown = "";
			for (int i = 0; i < text.length(); i++) shown += "*";
		}
		TextRenderer.font.drawText(g, shown + (focused ? "_" : ""), x + 3, y + 15, 0, false);
	}
}
