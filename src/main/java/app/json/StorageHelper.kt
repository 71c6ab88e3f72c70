package app.json

import android.content.Context
import app.rx.IoScheduler
import app.rx.MainScheduler
import io.reactivex.rxjava3.core.Observable
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

object StorageHelper {
    /**
     * 保存到相册
     */
    fun saveToGallery(context: Context, file: File) {
        // The copy runs on the IO scheduler, and the result is delivered on the main thread.
        Observable.just("")
            .subscribeOn(IoScheduler.scheduler())
            .map(MediaSaver(context, file))
            .observeOn(MainScheduler.scheduler())
            .subscribe(SaveResultObserver())
    }

    /**
     * 将对象写入文件（并不是缓存）
     */
    fun writeObject(context: Context, fileName: String, obj: Any) {
        // Written into the app's private files directory, replacing any existing file with that
        // name.
        val file = File(context.filesDir, fileName)
        try {
            // 转换成JSON
            val json = JsonUtils.toJson(obj)
            val fos = FileOutputStream(file)
            // The stream is already open here, so a null JSON result still leaves the file created
            // and empty.
            if (json != null) {
                try {
                    fos.write(json.toByteArray())
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    try {
                        fos.close()
                    } catch (ignored: IOException) {
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
