/*
 * Wraps a Hashtable with get, put and remove; null keys or values throw, as Hashtable does.
 */
package app.battle2;

import java.util.Hashtable;

public final class ObjectMap {
	public Hashtable table = new Hashtable();

	public Object get(Object key) {
		return table.get(key);
	}

	public void put(Object key, Object value) {
		table.put(key, value);
	}

	public void remove(Object key) {
		table.remove(key);
	}
}
