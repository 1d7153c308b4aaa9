package app.aftercall;

/**
 * Shared lock object and counter
 */
public final class SyncState {
    public static final Object lock = new Object();

    public static int counter;
}
