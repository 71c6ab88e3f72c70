// Stand-in for the ad-measurement SDK's argument check used by app.init.AppInitializerImpl.
package app.util;

public final class Checks {
    public static void checkNotNull(Object value, String message) {
        if (value == null) {
            throw new IllegalArgumentException(message);
        }
    }
}
