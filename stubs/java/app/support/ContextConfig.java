// Stand-in for the ad-measurement SDK's ContextConfig: keeps the application context the SDK was started with.
package app.support;

import android.content.Context;

public final class ContextConfig {
    private static Context context;

    public static void init(Context context) {
        ContextConfig.context = context.getApplicationContext();
    }
}
