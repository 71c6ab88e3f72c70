/*
 * Copies a local file into the shared gallery and reports whether the copy worked, as an RxJava
 * map function. Below Android Q it writes into a folder named after the app on external storage
 * and broadcasts a media scan for the new file. From Q on it inserts a MediaStore row under DCIM
 * and streams the file into that row's output URI.
 */
package app.json

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import com.simple.App
import com.simple.R as Res
import io.reactivex.rxjava3.functions.Function
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

internal class MediaSaver(private val context: Context, private val file: File) :
    Function<String, Boolean> {
    private val mimeType: String

    init {
        // mimeType is fixed to image/png, so the pre-Q name gets a .png suffix and the Q path
        // always inserts into the images collection.
        mimeType = "image/png"
    }

    override fun apply(ignored: String): Boolean {
        var success = false
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            val preSaveFolder: String =
                Environment.getExternalStorageDirectory().absolutePath + File.separator + context.getString(
                    Res.string.app_name
                )
            val preSave = File(preSaveFolder)
            if (!preSave.exists()) {
                preSave.mkdirs()
            }
            val saveName: String = when {
                // The name is the current time in milliseconds plus the extension chosen by MIME
                // type. Anything not listed is given .mp4.
                mimeType.equals("image/jpeg") -> System.currentTimeMillis().toString() + ".jpg"
                mimeType.equals("image/png") -> System.currentTimeMillis().toString() + ".png"
                mimeType.equals("image/gif") -> System.currentTimeMillis()
                    .toString() + ".gif"
                else -> System.currentTimeMillis().toString() + ".mp4"
            }
            val saveFile = File(preSave, saveName)
            try {
                // StreamUtils.copy closes both streams itself, and its result becomes the return
                // value. The scan broadcast below is sent whether or not the copy succeeded.
                FileInputStream(file).use { success = StreamUtils.copy(it, FileOutputStream(saveFile)) }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            val intent: Intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
            intent.data = Uri.fromFile(saveFile)
            App.getInstance()!!.sendBroadcast(intent)
        } else {
            val contentValue = ContentValues()
            // The gallery entry keeps the source file's name, and RELATIVE_PATH places it in the
            // DCIM directory.
            contentValue.put(MediaStore.Images.Media.DISPLAY_NAME, file.name)
            contentValue.put(MediaStore.Images.Media.MIME_TYPE, mimeType)
            contentValue.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM)
            val resolver = context.contentResolver
            val insertUri: Uri?
            insertUri = if (mimeType.contains("video")) {
                resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValue)
            } else {
                resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValue)
            }
            // A null insertUri skips the copy and leaves success false.
            if (insertUri != null) {
                try {
                    FileInputStream(file).use {
                        success = StreamUtils.copy(it, resolver.openOutputStream(insertUri)!!)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // A failed copy leaves no empty entry in the gallery.
                if (!success) resolver.delete(insertUri, null, null)
            }
        }
        return success
    }
}
