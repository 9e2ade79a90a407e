/*
 * Holds one server index; DEFAULT holds index 0.
 */
package app.auto;

public final class ServerType {
    public static final ServerType DEFAULT = new ServerType(0);
    public int index;

    public ServerType(int index) {
        this.index = index;
    }
}
