package app.actions;

import app.json.DialogHelper;
import com.simple.App;

/**
 * Same steps as ShareCardFailedRunnable: close the shared dialog, then show a message with another
 * resource id.
 */
public final class SaveSuccessRunnable implements Runnable {
    public static final SaveSuccessRunnable INSTANCE = new SaveSuccessRunnable();

    private SaveSuccessRunnable() {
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
