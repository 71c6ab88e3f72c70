package app.immersive.vendor;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

/**
 * Huawei before Android 9: EMUI's LayoutParamsEx flag lets the window use the notch.
 */
public class HuaweiLegacyStrategy extends DefaultStrategy {
    private static final int FLAG_NOTCH_SUPPORT = 0x00010000;

    @Override
    public void apply(Activity activity) {
        super.apply(activity);
        addNotchFlag(activity.getWindow());
    }

    static void addNotchFlag(Window window) {
        WindowManager.LayoutParams attributes = window.getAttributes();
        try {
            Class<?> paramsEx = Class.forName("com.huawei.android.view.LayoutParamsEx");
            Object ex = paramsEx.getConstructor(WindowManager.LayoutParams.class).newInstance(attributes);
            paramsEx.getMethod("addHwFlags", int.class).invoke(ex, FLAG_NOTCH_SUPPORT);
            window.setAttributes(attributes);
        } catch (Exception e) {
            // Not an EMUI device: the default layout stays.
        }
    }
}
