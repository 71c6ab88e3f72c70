// Stand-in for SafeDK's DexBridge (AppLovin's build-time instrumentation, not published): the hook
// run before App.onCreate; with no SafeDK SDK in the app it records the call in the log.
package com.safedk.android.internal;

import android.content.Context;

import com.safedk.android.utils.Logger;

public class DexBridge {

    public static void appClassOnCreateBefore(Context application) {
        Logger.d("DexBridge: appClassOnCreateBefore " + application.getClass().getName());
    }
}
