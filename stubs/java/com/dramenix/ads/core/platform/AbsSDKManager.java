// Stand-in for the Dramenix ad SDK's platform base class: finds a platform by class name and builds its ads.
package com.dramenix.ads.core.platform;

import android.app.Application;

import com.dramenix.ads.core.model.config.AdPlacement;
import com.dramenix.ads.core.model.config.AdUnit;

public abstract class AbsSDKManager {
    /**
     * Platform classes in the order they are tried; only the plain stand-in platform is present.
     */
    public static final String[] SUPPORT_PLATFORM = {
            "com.dramenix.ads.core.platform.plain.PlainSDKManager"
    };

    /**
     * The platform of that class name, or null when the class is not in the app.
     */
    public static AbsSDKManager createFrom(String platform) {
        try {
            return (AbsSDKManager) Class.forName(platform).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException e) {
            return null;
        }
    }

    /**
     * The ad for that unit, or null when the platform has no such ad format.
     */
    public abstract AbsAd createAbsAd(AdPlacement placement, AdUnit unit);

    public abstract void init(Application app, Runnable onInitialized);

    /**
     * Runs onShown once the consent step is done, or onSkipped when it could not be shown.
     */
    public abstract void tryShowUMP(Runnable onShown, Runnable onSkipped);
}
