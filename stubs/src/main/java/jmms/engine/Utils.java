// Stand-in for the jmms engine (the host of this plug-in), which can't be had here.
package jmms.engine;

import java.util.Locale;

public class Utils {

    /**
     * Runs the action, an error of it tells the source it came from.
     */
    public static void exec(Object source, Runnable action) {
        try {
            action.run();
        } catch (RuntimeException e) {
            throw new IllegalStateException(e.getMessage() + ", at " + source, e);
        }
    }

    public static String name(Locale locale) {
        return locale.toString();
    }
}
