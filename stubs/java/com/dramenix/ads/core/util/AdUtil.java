// Stand-in for the Dramenix ad SDK's helper that reads an asset file as text.
package com.dramenix.ads.core.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class AdUtil {
    /**
     * The asset's text, or null when it cannot be read.
     */
    public static String getContentByAssetsPath(Context context, String path) {
        try (InputStream in = context.getAssets().open(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            AdLog.sysOut("cannot read asset " + path + ": " + e);
            return null;
        }
    }
}
