package jmms.testing;

/**
 * Listener with no methods of its own; use the shared INSTANCE, since the constructor is private.
 */
public class NopTestListener implements TestListener {

    public static NopTestListener INSTANCE = new NopTestListener();

    private NopTestListener() {
    }
}
