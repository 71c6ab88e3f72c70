// Stand-in for the ad-measurement SDK's ContextUtils: keeps the application context the SDK was started with.
package app.support;

import android.content.Context;

public final class ContextUtils {
    private static Context context;

    public static void init(Context context) {
        ContextUtils.context = context.getApplicationContext();
    }
}
