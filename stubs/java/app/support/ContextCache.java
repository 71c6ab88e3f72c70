// Stand-in for the ad-measurement SDK's ContextCache: keeps the application context the SDK was started with.
package app.support;

import android.content.Context;

public final class ContextCache {
    private static Context context;

    public static void init(Context context) {
        ContextCache.context = context.getApplicationContext();
    }
}
