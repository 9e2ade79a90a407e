/*
 * Holds two item lists in public, mutable fields.
 */
package app.auto;

/**
 * Pair of item lists.
 */
public final class BFPair {
    public ItemList first;
    public ItemList second;

    public BFPair(ItemList first, ItemList second) {
        this.first = first;
        this.second = second;
    }
}
