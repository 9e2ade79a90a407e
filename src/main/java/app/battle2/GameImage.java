package app.battle2;

import javax.microedition.lcdui.Image;

public final class GameImage {
	public Image image;

	public GameImage(Image image) {
		this.image = image;
	}

	/** The image at a resource path, or null when it is missing. */
	public static GameImage load(String path) {
		try {
			return new GameImage(Image.createImage(path));
		} catch (Exception e) {
			return null;
		}
	}
}
