/*
 * Holds two Menu references, first and second, set by the constructor.
 */
package app.battle2;

public final class Pair {

    public Menu first;

    public Menu second;

    public Pair(Menu first, Menu second) {
        this.first = first;
        this.second = second;
    }

}
