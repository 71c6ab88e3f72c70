package app.actions;

import app.json.DialogHelper;
import com.simple.App;

/**
 * Stateless singleton run as a callback: it closes the shared dialog, then shows a message through
 * a helper call.
 */
public final class ClearCacheRunnable implements Runnable {
    public static final ClearCacheRunnable INSTANCE = new ClearCacheRunnable();

    private ClearCacheRunnable() {
    }

    @Override // java.lang.Runnable
    public final void run() {
        DialogHelper.INSTANCE.dismiss();
        CountToast.ToastCompanion toastCompanion = CountToast.Companion;
        App.Companion companion = App.Companion;
        App app = App.getInstance();
        // Same message resource as the second variant; only the alternate variant uses a different
        // one.
        toastCompanion.show(app, app.getString(2131886220), 0);
    }
}
