/*
 * Wraps a Vector with index access and an optional title. get and elementAt return the same
 * element, and set and insert take the object before the index.
 */
package app.battle;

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

	public Object elementAt(int i) {
		return items.elementAt(i);
	}

	public void add(Object o) {
		items.addElement(o);
	}

	public void remove(int i) {
		items.removeElementAt(i);
	}

	public void removeItem(Object o) {
		items.removeElement(o);
	}

	public void set(Object o, int i) {
		items.setElementAt(o, i);
	}

	public void insert(Object o, int i) {
		items.insertElementAt(o, i);
	}

	public void clear() {
		items.removeAllElements();
	}
}
