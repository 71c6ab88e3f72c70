// Stand-in for the ad network behind the Dramenix ad SDK: a plain local platform with no network and no consent form.
package com.dramenix.ads.core.platform.plain;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.dramenix.ads.core.model.config.AdPlacement;
import com.dramenix.ads.core.model.config.AdUnit;
import com.dramenix.ads.core.platform.AbsAd;
import com.dramenix.ads.core.platform.AbsSDKManager;
import com.dramenix.ads.core.util.AdLog;

public class PlainSDKManager extends AbsSDKManager {
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public AbsAd createAbsAd(AdPlacement placement, AdUnit unit) {
        String format = unit.getFormat();
        if (PlainAd.FORMAT_REWARD.equals(format) || PlainAd.FORMAT_INTER.equals(format)
                || PlainAd.FORMAT_BANNER.equals(format)) {
            return new PlainAd(placement, unit);
        }
        AdLog.sysOut("unknown ad format " + format + " in " + placement.getPlacementId());
        return null;
    }

    /**
     * Nothing to start: the callback runs on the main thread, as a network SDK's would.
     */
    @Override
    public void init(Application app, Runnable onInitialized) {
        handler.post(onInitialized);
    }

    /**
     * This platform needs no consent, so the consent step counts as done.
     */
    @Override
    public void tryShowUMP(Runnable onShown, Runnable onSkipped) {
        handler.post(onShown);
    }
}
