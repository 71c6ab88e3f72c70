package app.immersive.vendor;

import android.app.Activity;
import android.view.Window;

/**
 * MIUI before Android 9: Window.addExtraFlags lets the window use the notch in portrait and landscape.
 */
public class MiuiStrategy extends DefaultStrategy {
    private static final int FLAG_NOTCH_IMMERSIVE = 0x00000100 | 0x00000200 | 0x00000400;

    @Override
    public void apply(Activity activity) {
        super.apply(activity);
        try {
            Window.class.getMethod("addExtraFlags", int.class).invoke(activity.getWindow(), FLAG_NOTCH_IMMERSIVE);
        } catch (Exception e) {
            // Not a MIUI device: the default layout stays.
        }
    }
}
