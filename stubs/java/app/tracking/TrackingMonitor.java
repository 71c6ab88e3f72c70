// Stand-in for the ad-measurement SDK's TrackingMonitor: keeps the application context the SDK was started with.
package app.tracking;

import android.content.Context;

public final class TrackingMonitor {
    private static final TrackingMonitor INSTANCE = new TrackingMonitor();
    private Context context;

    public static TrackingMonitor getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }
}
