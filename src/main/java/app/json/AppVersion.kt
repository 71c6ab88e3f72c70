/*
 * Reads this app's version code and name from the package manager. It loads the PackageInfo once
 * and caches it in the object for later calls.
 */
package app.json

import android.content.pm.PackageInfo
import com.simple.App

object AppVersion {
    private var packageInfo: PackageInfo? = null

    fun getVersionCode(): Int {
            loadPackageInfo()
            return if (packageInfo == null) 0 else packageInfo!!.versionCode
        }

    fun getVersionName(): String {
            loadPackageInfo()
            return if (packageInfo == null) {
                ""
            } else packageInfo!!.versionName
        }

    /**
     * Returns early once the info is cached. A lookup failure leaves the field null, so the next
     * call tries again, and the getters fall back to 0 and the empty string.
     */
    private fun loadPackageInfo() {
        if (packageInfo != null) {
            return
        }
        try {
            val pm = App.getInstance()!!.packageManager
            packageInfo = pm.getPackageInfo(App.getInstance()!!.packageName, 0)
        } catch (e: Exception) {
            packageInfo = null
        }
    }
}
