/*
 * Runs the app's one-time setup in a fixed order: tracking, lifecycle callbacks, then several
 * context helpers. Later calls do nothing.
 */
package app.init;

import app.support.ContextCache;
import app.support.ContextConfig;
import app.support.ContextUtils;
import app.tracking.LifecycleTracker;
import app.tracking.TrackingContext;
import app.tracking.TrackingMonitor;
import app.tracking.TrackingRegistry;
import app.util.Checks;

import android.app.Application;
import android.content.Context;

public final class AppInitializerImpl {
    private boolean initialized;

    final void initialize(Context context) {
        Checks.checkNotNull(context, "Application Context cannot be null");
        if (!this.initialized) {
            // The flag is raised before any setup runs, so a repeat call returns at once, and the
            // flag stays true even if a later step throws.
            this.initialized = true;
            TrackingContext.getInstance().init(context);
            LifecycleTracker lifecycleTracker = LifecycleTracker.getInstance();
            // Lifecycle callbacks can only be registered on an Application; any other context
            // skips just this step.
            if (context instanceof Application) {
                Application application = (Application) context;
                application.registerActivityLifecycleCallbacks(lifecycleTracker);
            }
            ContextUtils.init(context);
            ContextCache.init(context);
            ContextConfig.init(context);
            TrackingMonitor.getInstance().init(context);
            TrackingRegistry.getInstance().init(context);
        }
    }

    final boolean isInitialized() {
        return this.initialized;
    }
}
