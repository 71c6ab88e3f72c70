/*
 * Saves a file to the gallery off the main thread and writes objects as JSON into the app's
 * private files directory. saveToGallery runs MediaSaver on the io scheduler and hands its Boolean
 * to SaveResultObserver on the main thread.
 */
package app.json

import android.content.Context
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

object StorageHelper {
    /**
     * 保存到相册
     */
    fun saveToGallery(context: Context, file: File) {
        // The empty string only starts the chain; MediaSaver ignores it and works on the file
        // passed here.
        Observable.just("")
            .subscribeOn(Schedulers.io())
            .map(MediaSaver(context, file))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(SaveResultObserver())
    }

    /**
     * 将对象写入文件（并不是缓存）
     */
    fun writeObject(context: Context, fileName: String, obj: Any) {
        // The file lives in filesDir under the given name. FileOutputStream truncates it, so each
        // call replaces the previous content.
        val file = File(context.filesDir, fileName)
        try {
            // 转换成JSON
            val json = JsonUtils.toJson(obj)
            val fos = FileOutputStream(file)
            // The stream is already open here, so a null JSON result still leaves the file created
            // and empty, and closed.
            if (json != null) {
                try {
                    // A write failure is logged and leaves a partly written or empty file behind;
                    // the finally block still closes the stream.
                    fos.write(json.toByteArray())
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    try {
                        fos.close()
                    } catch (ignored: IOException) {
                    }
                }
            } else {
                fos.close()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
