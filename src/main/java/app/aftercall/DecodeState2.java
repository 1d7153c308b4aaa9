package app.aftercall;

/**
 * Shared lock and working state of ScreenPrioStore's string decoding.
 */
public final class DecodeState2 {
    public static final Object lock = new Object();
    public static int index;
    public static char current;
    public static int rotation;
}
