package app.json

import android.content.pm.PackageInfo
import app.util2.AppContextHolder

/**
 * Caches the first successful lookup; a failed lookup leaves it null, so the next getter call
 * tries again.
 */
object AppVersion {
    private var packageInfo: PackageInfo? = null

    val getVersionCode: Int
        get() {
            loadPackageInfo()
            // Falls back to 0 when the package lookup failed.
            return if (packageInfo == null) 0 else packageInfo!!.versionCode
        }

    val getVersionName: String
        get() {
            loadPackageInfo()
            return if (packageInfo == null) {
                ""
            } else packageInfo!!.versionName
        }

    private fun loadPackageInfo() {
        if (packageInfo != null) {
            return
        }
        try {
            val pm = AppContextHolder.get()!!.packageManager
            packageInfo = pm.getPackageInfo(AppContextHolder.get()!!.packageName, 0)
        } catch (e: Exception) {
            packageInfo = null
        }
    }
}
