package app.immersive.rom;

import java.lang.reflect.Method;

/**
 * Reads Android system properties (android.os.SystemProperties is hidden, so through reflection).
 */
public final class SystemPropertyReader {
    private static final SystemPropertyReader INSTANCE = new SystemPropertyReader();

    private SystemPropertyReader() {
    }

    public static SystemPropertyReader getInstance() {
        return INSTANCE;
    }

    /**
     * The property's value, or "" when it is unset or cannot be read.
     */
    public String get(String key) {
        try {
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
            Object value = get.invoke(null, key);
            return value == null ? "" : value.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
