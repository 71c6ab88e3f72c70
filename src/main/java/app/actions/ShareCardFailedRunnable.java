/*
 * Closes the dialog held by DialogHelper's shared instance, then shows a short message from a
 * string resource through CountToast, using the App singleton as context. The task holds no state,
 * so one shared INSTANCE serves every caller.
 */
package app.actions;

import app.json.DialogHelper;
import com.simple.App;

public final class ShareCardFailedRunnable implements Runnable {
    public static final ShareCardFailedRunnable INSTANCE = new ShareCardFailedRunnable();

    private ShareCardFailedRunnable() {
    }

    @Override // java.lang.Runnable
    public final void run() {
        DialogHelper.INSTANCE.dismiss();
        CountToast.ToastCompanion toastCompanion = CountToast.Companion;
        App.Companion companion = App.Companion;
        App app = App.getInstance();
        // Same message resource as ShareImageFailedRunnable; only SaveSuccessRunnable uses a
        // different one.
        toastCompanion.show(app, app.getString(2131886220), 0);
    }
}
