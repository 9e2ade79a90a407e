/*
 * Two shared fonts: small is medium-sized white, tiny is small and tinted.
 */
package app.battle;

import javax.microedition.lcdui.Font;

public final class Fonts {
	public static GameFont small = new GameFont(Font.SIZE_MEDIUM, 0xFFFFFF);
	public static GameFont tiny = new GameFont(Font.SIZE_SMALL, 0xE0D0A0);
}
