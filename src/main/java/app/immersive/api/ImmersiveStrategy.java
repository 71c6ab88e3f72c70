package app.immersive.api;

import android.app.Activity;

/**
 * One way of laying an activity's window out full screen, picked by ImmersiveHelper for the device.
 */
public interface ImmersiveStrategy {
    void apply(Activity activity);
}
