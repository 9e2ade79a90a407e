package app.auto;

/** Work that waits for the intro to end; entering the map is one. */
public class PendingTask {
    public static ItemList tasks = new ItemList();

    public void execute() {
    }
}
