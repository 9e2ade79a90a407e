package app.auto;

import javax.microedition.lcdui.Image;

/**
 * Holder for an NPC's image; image stays null when loading failed.
 */
public final class NpcImage {
    public Image image;
}
