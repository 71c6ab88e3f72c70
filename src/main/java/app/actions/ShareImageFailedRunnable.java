package app.actions;

import app.json.DialogHelper;
import com.simple.App;

/**
 * Same steps and same message resource as ShareCardFailedRunnable, kept as its own singleton instance.
 */
public final class ShareImageFailedRunnable implements Runnable {
    public static final ShareImageFailedRunnable INSTANCE = new ShareImageFailedRunnable();

    private ShareImageFailedRunnable() {
    }

    @Override // java.lang.Runnable
    public final void run() {
        DialogHelper.INSTANCE.dismiss();
        CountToast.ToastCompanion toastCompanion = CountToast.Companion;
        App.Companion companion = App.Companion;
        App app = App.getInstance();
        toastCompanion.show(app, app.getString(2131886220), 0);
    }
}
