package app.battle;

import java.util.Hashtable;

/** What the character has with it besides the bag: its pet, by id. */
public final class Wearing {
	public Hashtable items = new Hashtable();
}
