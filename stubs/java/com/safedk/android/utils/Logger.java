// Stand-in for SafeDK's Logger (AppLovin's build-time instrumentation, not published): writes the
// message to the Android log under the tag "SafeDK".
package com.safedk.android.utils;

import android.util.Log;

public class Logger {

    public static int d(String message) {
        return Log.d("SafeDK", message);
    }
}
