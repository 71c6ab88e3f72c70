// Stand-in for the Dramenix ad SDK's listener proxy: passes each callback on to the wrapped listener.
package com.dramenix.ads.core.model.listener;

public class SimpleAdListenerProxy extends SimpleAdListener {
    private final SimpleAdListener listener;

    public SimpleAdListenerProxy(SimpleAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAdLoaded() {
        if (listener != null) {
            listener.onAdLoaded();
        }
    }

    @Override
    public void onAdClose() {
        if (listener != null) {
            listener.onAdClose();
        }
    }

    @Override
    public void onReward() {
        if (listener != null) {
            listener.onReward();
        }
    }
}
