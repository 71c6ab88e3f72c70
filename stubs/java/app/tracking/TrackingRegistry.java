// Stand-in for the ad-measurement SDK's TrackingRegistry: keeps the application context the SDK was started with.
package app.tracking;

import android.content.Context;

public final class TrackingRegistry {
    private static final TrackingRegistry INSTANCE = new TrackingRegistry();
    private Context context;

    public static TrackingRegistry getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }
}
