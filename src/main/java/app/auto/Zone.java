package app.auto;

/** The zone the character is in; 1 is "zone 2". */
public final class Zone {
    public static int current;
}
