package app.aftercall;

/**
 * Public mutable static fields plus a final lock object, with no logic of their own.
 */
public final class SharedState {
    public static int counter;
    public static char code;
    public static char marker;
    public static byte flags;
    public static int index;
    public static final Object lock = new Object();
}
