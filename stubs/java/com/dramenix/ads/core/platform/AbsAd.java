// Stand-in for the Dramenix ad SDK's ad base class: one ad unit of a placement on the chosen platform.
package com.dramenix.ads.core.platform;

import android.app.Activity;
import android.view.ViewGroup;

import com.dramenix.ads.core.model.config.AdPlacement;
import com.dramenix.ads.core.model.config.AdUnit;
import com.dramenix.ads.core.model.listener.SimpleAdListener;

public abstract class AbsAd {
    protected final AdPlacement placement;
    protected final AdUnit unit;
    protected SimpleAdListener listener;

    protected AbsAd(AdPlacement placement, AdUnit unit) {
        this.placement = placement;
        this.unit = unit;
    }

    public void setAdListener(SimpleAdListener listener) {
        this.listener = listener;
    }

    public abstract boolean isReady();

    public abstract boolean isRequesting();

    public abstract void doRequest();

    public abstract void show(Activity activity);

    public abstract void show(ViewGroup container);

    public abstract void onDestroy();
}
