package app.immersive.vendor;

import android.app.Activity;
import android.view.WindowManager;

import app.immersive.api.ImmersiveStrategy;

/**
 * Full screen without a status bar; the window stays out of any display cutout.
 */
public class DefaultStrategy implements ImmersiveStrategy {
    @Override
    public void apply(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
