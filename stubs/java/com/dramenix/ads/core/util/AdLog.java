// Stand-in for the Dramenix ad SDK's log helper.
package com.dramenix.ads.core.util;

import android.util.Log;

public class AdLog {
    public static void sysOut(String msg) {
        Log.d("DramenixAd", msg);
    }
}
