// Stand-in for an ad network's ad: loads after a short delay, shows a plain panel, and calls the listener back.
package com.dramenix.ads.core.platform.plain;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dramenix.ads.core.model.config.AdPlacement;
import com.dramenix.ads.core.model.config.AdUnit;
import com.dramenix.ads.core.platform.AbsAd;
import com.dramenix.ads.core.util.AdLog;

public class PlainAd extends AbsAd {
    static final String FORMAT_REWARD = "reward";
    static final String FORMAT_INTER = "inter";
    static final String FORMAT_BANNER = "banner";

    static final long LOAD_MILLIS = 500;
    /** How long a full-screen ad stays up before it closes by itself. */
    static final long SHOW_MILLIS = 3000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean ready;
    private boolean requesting;
    private Dialog showing;

    PlainAd(AdPlacement placement, AdUnit unit) {
        super(placement, unit);
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public boolean isRequesting() {
        return requesting;
    }

    @Override
    public void doRequest() {
        requesting = true;
        handler.postDelayed(this::onLoaded, LOAD_MILLIS);
    }

    private void onLoaded() {
        requesting = false;
        ready = true;
        AdLog.sysOut("loaded " + placement.getPlacementId() + " / " + unit.getId());
        if (listener != null) {
            listener.onAdLoaded();
        }
    }

    /**
     * A full-screen panel that closes by itself; a reward video rewards once it has run to the end.
     */
    @Override
    public void show(Activity activity) {
        if (!ready || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        ready = false;
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(label(activity));
        dialog.setCancelable(false);
        showing = dialog;
        dialog.show();
        handler.postDelayed(() -> close(dialog), SHOW_MILLIS);
    }

    private void close(Dialog dialog) {
        if (showing != dialog) {
            return;
        }
        showing = null;
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        if (listener != null) {
            if (FORMAT_REWARD.equals(unit.getFormat())) {
                listener.onReward();
            }
            listener.onAdClose();
        }
    }

    /**
     * A banner replaces whatever the container held.
     */
    @Override
    public void show(ViewGroup container) {
        if (!ready) {
            return;
        }
        ready = false;
        container.removeAllViews();
        container.addView(label(container.getContext()),
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private TextView label(Context context) {
        TextView view = new TextView(context);
        view.setText("Ad · " + placement.getPlacementId());
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.parseColor("#2C3E50"));
        view.setGravity(Gravity.CENTER);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        return view;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        requesting = false;
        ready = false;
        if (showing != null) {
            showing.dismiss();
            showing = null;
        }
    }
}
