// Stand-in for the Dramenix ad SDK's boolean store, kept in the SDK's own SharedPreferences file.
package com.dramenix.ads.core.util;

import android.content.Context;

public class SpUtil {
    private static final String FILE = "dramenix_ad_sdk";

    public static boolean getParams(Context context, String key, boolean defValue) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getBoolean(key, defValue);
    }

    public static void putParams(Context context, String key, boolean value) {
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }
}
