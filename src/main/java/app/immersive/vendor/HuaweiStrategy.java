package app.immersive.vendor;

import android.app.Activity;

/**
 * Huawei on Android 9 and later: the platform cutout mode plus EMUI's notch flag.
 */
public class HuaweiStrategy extends PlatformStrategy {
    @Override
    public void apply(Activity activity) {
        super.apply(activity);
        HuaweiLegacyStrategy.addNotchFlag(activity.getWindow());
    }
}
