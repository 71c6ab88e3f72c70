/*
 * Wraps a listener so that, across all ads sharing one instance, only the first onAdLoaded call is
 * forwarded and later calls only raise loadCount.
 */
package com.dramenix.ads.core;

import com.dramenix.ads.core.model.listener.SimpleAdListener;
import com.dramenix.ads.core.model.listener.SimpleAdListenerProxy;

final class FirstLoadSkipListener extends SimpleAdListenerProxy {
    int loadCount;

    @Override
    public final void onAdLoaded() {
        if (loadCount == 0) {
            super.onAdLoaded();
        }
        ++loadCount;
    }

    FirstLoadSkipListener(SimpleAdListener listener) {
        super(listener);
    }
}
