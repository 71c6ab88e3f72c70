// Stand-in for the ad-measurement SDK's TrackingContext: keeps the application context the SDK was started with.
package app.tracking;

import android.content.Context;

public final class TrackingContext {
    private static final TrackingContext INSTANCE = new TrackingContext();
    private Context context;

    public static TrackingContext getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }
}
