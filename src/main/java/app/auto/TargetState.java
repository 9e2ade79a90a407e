package app.auto;

/**
 * One static hasTarget flag, shared across the client.
 */
public final class TargetState {
    public static boolean hasTarget;
}
