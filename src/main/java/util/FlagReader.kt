package util

import android.app.ActivityManager
import android.content.Context

/**
 * Reads the low-performance flag of this device: true on a low-RAM device, where the app loads
 * lighter piece art and skips costly effects. A null context reads as false.
 */
object FlagReader {

    @JvmStatic
    fun read(context: Context?): Boolean {
        val manager = context?.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager ?: return false
        return manager.isLowRamDevice
    }
}
