package app.actions;

import app.json.DialogHelper;
import com.simple.App;

/**
 * Same steps as the first variant: dismiss the shared dialog, then show a message with another
 * resource id.
 */
public final class ClearCacheAltRunnable implements Runnable {
    public static final ClearCacheAltRunnable INSTANCE = new ClearCacheAltRunnable();

    private ClearCacheAltRunnable() {
    }

    @Override // java.lang.Runnable
    public final void run() {
        DialogHelper.INSTANCE.dismiss();
        CountToast.ToastCompanion toastCompanion = CountToast.Companion;
        App.Companion companion = App.Companion;
        App app = App.getInstance();
        // This resource id differs from the ones the other two variants pass.
        toastCompanion.show(app, app.getString(2131886253), 0);
    }
}
