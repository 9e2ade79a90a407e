package app.battle2;

import java.util.Vector;

/** The game's list: a menu with its title, or any list of objects. */
public class Menu {
	public String title;
	private final Vector items = new Vector();

	public Menu() {
	}

	public Menu(String title) {
		this.title = title;
	}

	public int size() {
		return items.size();
	}

	public Object get(int i) {
		return items.elementAt(i);
	}

	public void add(Object o) {
		items.addElement(o);
	}

	public void remove(Object o) {
		items.removeElement(o);
	}

	public void removeAt(int i) {
		items.removeElementAt(i);
	}

	/** Replaces the element at i. */
	public void insertAt(Object o, int i) {
		items.setElementAt(o, i);
	}

	public void insertBefore(Object o, int i) {
		items.insertElementAt(o, i);
	}

	public void clear() {
		items.removeAllElements();
	}
}
