/*
 * Walks the APK assets under the image folder recursively and returns the path of every file
 * found, relative to the assets root, such as image/icons/a.png.
 */
package app.json

import android.content.Context
import android.content.res.AssetManager
import java.io.IOException

object AssetLister {
    fun listAssets(context: Context): List<String> {
        val assetManager = context.assets
        val assets: MutableList<String> = ArrayList()
        collectAssets(assetManager, "image", assets)
        return assets
    }

    private fun collectAssets(
        assetManager: AssetManager,
        path: String,
        assets: MutableList<String>
    ) {
        // A path counts as a file only when open succeeds. Directories fail to open, so they stay
        // marked as directories and get listed. A missing path also fails to open but lists no
        // entries, so it adds nothing.
        var isDirectory = true
        try {
            val stream = assetManager.open(path)
            try {
                stream.close()
            } catch (ignored: IOException) {
            }
            isDirectory = false
        } catch (ignored: Exception) {
        }
        if (isDirectory) {
            var files = arrayOf<String>()
            try {
                files = assetManager.list(path)!!
            } catch (e: IOException) {
                e.printStackTrace()
            }
            for (file in files) {
                // The empty-path branch keeps a walk from the assets root from producing names
                // with a leading slash.
                if (path.isNotEmpty()) {
                    collectAssets(assetManager, "$path/$file", assets)
                } else {
                    collectAssets(assetManager, file, assets)
                }
            }
        } else {
            assets.add(path)
        }
    }
}
