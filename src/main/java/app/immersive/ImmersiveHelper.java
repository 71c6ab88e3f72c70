/*
 * Picks a vendor- and SDK-specific ImmersiveStrategy the first time apply runs and caches it in
 * the lazily created singleton. Every later activity is handed to that same strategy. Callers
 * obtain the helper through getInstance, which also switches RomSettings.enabled on each time it
 * is called.
 */
package app.immersive;

import app.immersive.api.ImmersiveStrategy;
import app.immersive.rom.RomSettings;
import app.immersive.rom.SystemPropertyReader;
import app.immersive.vendor.DefaultStrategy;
import app.immersive.vendor.HuaweiLegacyStrategy;
import app.immersive.vendor.HuaweiStrategy;
import app.immersive.vendor.MiuiStrategy;
import app.immersive.vendor.OppoStrategy;
import app.immersive.vendor.PlatformStrategy;
import app.immersive.vendor.SamsungStrategy;
import app.immersive.vendor.VivoStrategy;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;

public final class ImmersiveHelper {

    private static ImmersiveHelper instance = null;
    private static final int sdkInt = Build.VERSION.SDK_INT;
    private ImmersiveStrategy impl = null;

    private ImmersiveHelper() {
    }

    public static ImmersiveHelper getInstance() {
        // This is set on every call, not only the first, and before the singleton check.
        RomSettings.enabled = true;
        if (instance == null) {
            synchronized (ImmersiveHelper.class) {
                if (instance == null) {
                    instance = new ImmersiveHelper();
                }
            }
        }
        return instance;
    }

    // Picks a strategy by SDK level and device vendor once, then applies it.
    public final void apply(Activity activity) {
        if (this.impl == null) {
            activity.getWindow();
            if (this.impl == null) {
                // Below API 26 every device gets DefaultStrategy. API 26 and 27 choose by vendor
                // below, and API 28 and up only separate HUAWEI from PlatformStrategy.
                if (sdkInt < 26) {
                    this.impl = new DefaultStrategy();
                } else {
                    if (sdkInt < 28) {
                        String manufacturer = Build.MANUFACTURER;
                        // The HUAWEI test is a case-sensitive substring match on the manufacturer,
                        // while oppo and samsung further down must match the whole name, ignoring
                        // case. For example, manufacturer "Samsung" on API 27 with no MIUI or vivo
                        // property reaches SamsungStrategy.
                        if (!(!TextUtils.isEmpty(manufacturer) && manufacturer.contains("HUAWEI"))) {
                            // ROM properties are checked before manufacturer names. A non-HUAWEI
                            // device with a non-empty MIUI version name therefore gets
                            // MiuiStrategy whatever its manufacturer string says.
                            if (!TextUtils.isEmpty(SystemPropertyReader.getInstance().get("ro.miui.ui.version.name"))) {
                                this.impl = new MiuiStrategy();
                            } else if (!TextUtils.isEmpty(SystemPropertyReader.getInstance().get("ro.vivo.os.name"))) {
                                this.impl = new VivoStrategy();
                            } else if ("oppo".equalsIgnoreCase(manufacturer)) {
                                this.impl = new OppoStrategy();
                            } else if ("samsung".equalsIgnoreCase(manufacturer)) {
                                this.impl = new SamsungStrategy();
                            } else {
                                this.impl = new DefaultStrategy();
                            }
                        } else {
                            this.impl = new HuaweiLegacyStrategy();
                        }
                    } else {
                        String manufacturer = Build.MANUFACTURER;
                        if (!TextUtils.isEmpty(manufacturer) && manufacturer.contains("HUAWEI")) {
                            this.impl = new HuaweiStrategy();
                        } else {
                            this.impl = new PlatformStrategy();
                        }
                    }
                }
            }
        }
        ImmersiveStrategy strategy = this.impl;
        if (strategy != null) {
            strategy.apply(activity);
        }
    }
}
