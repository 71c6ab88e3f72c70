/*
 * Picks a PlatformDelegate implementation from the Android SDK level, which is read by reflection
 * so the code still runs where android.os.Build cannot be loaded.
 */
package app.platform

import app.delegate.LegacyPlatformDelegate
import app.delegate.PlatformDelegate
import app.random.ThreadLocalRandomSource
import app.suppress.SuppressingThrowableHandler

public class PlatformHandler : SuppressingThrowableHandler() {

  // An unknown SDK level or API 34 and above gets ThreadLocalRandomSource
  public fun createDelegate(): PlatformDelegate =
    if (SdkIntHolder.SDK_INT?.let { it in 1..33 } == true) {
      LegacyPlatformDelegate()
    } else {
      ThreadLocalRandomSource()
    }

  private object SdkIntHolder {
    /**
     * Null when the class or field lookup fails or the value is not positive; it is read once, on
     * first access to the holder.
     */
    val SDK_INT: Int? =
      runCatching {
        Class.forName("android.os.Build\$VERSION").getField("SDK_INT").get(null) as? Int
      }.getOrNull()?.takeIf { it > 0 }
  }
}
