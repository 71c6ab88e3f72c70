/*
 * A static entry point that forwards to one shared AppInitializerImpl, so every caller hits the
 * same once-only flag.
 */
package app.init;

import android.content.Context;

public final class AppInitializer {
    private static AppInitializerImpl instance = new AppInitializerImpl();

    public static void initialize(Context application) {
        instance.initialize(application.getApplicationContext());
    }

    public static boolean isInitialized() {
        return instance.isInitialized();
    }
}
