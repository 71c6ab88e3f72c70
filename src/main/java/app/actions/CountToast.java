package app.actions;

import android.content.Context;
import android.widget.Toast;

import com.simple.App;

/**
 * The app's toast: a plain {@link Toast} that callers may give their own view, plus short-hand
 * helpers that make (and show) a text toast. Kotlin callers reach the helpers both directly and
 * through {@link #Companion}.
 */
public class CountToast extends Toast {

    public static final ToastCompanion Companion = new ToastCompanion();

    public CountToast(Context context) {
        super(context);
    }

    public static Toast make(Context context, CharSequence text, int duration) {
        return Toast.makeText(context, text, duration);
    }

    public static Toast make(Context context, int resId, int duration) {
        return Toast.makeText(context, resId, duration);
    }

    public static Toast makeText(Context context, CharSequence text, int duration) {
        return Toast.makeText(context, text, duration);
    }

    public static Toast makeText(Context context, int resId, int duration) {
        return Toast.makeText(context, resId, duration);
    }

    public static Toast d(Context context, CharSequence text, int duration) {
        return Toast.makeText(context, text, duration);
    }

    public static void show(Context context, CharSequence text, int duration) {
        Toast.makeText(context, text, duration).show();
    }

    /** Short toast over the application context. */
    public static void show(CharSequence text) {
        Toast.makeText(App.getInstance(), text, Toast.LENGTH_SHORT).show();
    }

    public static void showTips(Context context, CharSequence text, int duration) {
        Toast.makeText(context, text, duration).show();
    }

    public static void showToast(Context context, CharSequence text, int duration) {
        Toast.makeText(context, text, duration).show();
    }

    public static void makeTextAndShow(Context context, CharSequence text, int duration) {
        Toast.makeText(context, text, duration).show();
    }

    /** Instance face of the helpers, for callers that go through {@code CountToast.Companion}. */
    public static final class ToastCompanion {

        private ToastCompanion() {
        }

        public Toast make(Context context, CharSequence text, int duration) {
            return CountToast.make(context, text, duration);
        }

        public Toast makeText(Context context, CharSequence text, int duration) {
            return CountToast.makeText(context, text, duration);
        }

        public void show(Context context, CharSequence text, int duration) {
            CountToast.show(context, text, duration);
        }

        public void showTips(Context context, CharSequence text, int duration) {
            CountToast.showTips(context, text, duration);
        }
    }
}
