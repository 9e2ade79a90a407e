package app.auto;

import java.util.Hashtable;

/**
 * String-keyed wrapper over a Hashtable; get returns null for absent keys, and Hashtable rejects
 * null keys or values.
 */
public final class ObjectMap {
    public Hashtable table = new Hashtable();

    public Object get(String key) {
        return table.get(key);
    }

    public void put(String key, Object value) {
        table.put(key, value);
    }

    public void remove(String key) {
        table.remove(key);
    }
}
