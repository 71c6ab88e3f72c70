// Stand-in for the Dramenix ad SDK's listener base: callers override the callbacks they need.
package com.dramenix.ads.core.model.listener;

public class SimpleAdListener {
    public void onAdLoaded() {
    }

    public void onAdClose() {
    }

    public void onReward() {
    }
}
