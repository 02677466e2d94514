// Stand-in for the jmms engine (the host of this plug-in), which can't be had here.
package jmms.engine;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The runtime of the deployed api, and the current objects of the engine by their classes.
 */
public class Runtime {

    private static final Map<Class<?>, Object> currents = new ConcurrentHashMap<>();

    public static Runtime current() {
        return current(Runtime.class);
    }

    public static <T> T current(Class<T> type) {
        return (T) currents.get(type);
    }

    public static void setCurrent(Object current) {
        currents.put(current.getClass(), current);
    }

    private final String apiUrl;

    public Runtime(String apiUrl) {
        this.apiUrl = apiUrl;
    }

    public String getApiUrl() {
        return apiUrl;
    }
}
