/*
 * Turns a puzzle into a PNG for sharing: either the decoded stored source image, or a card view
 * drawn to a bitmap with the finish date, block count and play time. Both methods pick a base
 * folder, using the external files directory when storage is mounted and falling back to internal
 * files. They write to the same share/shareImg.png and delete any earlier copy first. Each shows
 * the progress dialog, then passes a work block, a success block and a failure runnable to
 * BackgroundTask.runInBackground. The success block dismisses the dialog and gives the file to
 * ShareDialogPopup.
 */
package app.actions

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.os.Environment
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import app.json.BackgroundTask
import app.json.DeviceInfo
import app.json.DialogHelper
import com.simple.App
import com.simple.R
import com.simple.common.model.glide.GlideApp
import com.simple.common.model.jigsaw.Difficulty
import com.simple.common.model.jigsaw.JigsawImage
import com.ts.base.ui.BaseActivity
import java.io.File
import java.io.OutputStream
import java.text.DecimalFormat
import java.text.Format
import java.text.SimpleDateFormat

object ShareUtils {

    fun shareImage(context: Activity, jigsawImage: JigsawImage) {
        // Only a BaseActivity can run the storage permission check, so any other Activity returns
        // before the dialog appears.
        if (!(context is BaseActivity)) {
            return
        }
        // When the check returns false, the method stops without showing a dialog, so the user has
        // to start the share again.
        if (!context.checkOrRequestSDCardPermission()) {
            return
        }
        DialogHelper.show(context,false)
        var basePath: String? =null
        if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {
            try {
                // If getExternalFilesDir returns null, the !! throws, the catch logs it, and
                // basePath stays null, which sends the code to the internal files folder below.
                val externalFilesDir: File = context.getExternalFilesDir("")!!
                basePath = externalFilesDir.path
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }
        if (basePath == null) {
            basePath = context.getFilesDir().path
        }
        val saveFolder = File(basePath, "share")
        if (!saveFolder.exists()) {
            saveFolder.mkdirs()
        }
        val shareFile = File(saveFolder, "shareImg.png")
        val parentFile = shareFile.parentFile
        parentFile?.mkdirs()

        // The old file is deleted so a leftover image from an earlier share cannot be sent if this
        // write fails.
        shareFile.delete()
        BackgroundTask.runInBackground(
            {
                val f = jigsawImage.getLocalStorePathByName("source")
                val b: Bitmap? = try {
                    BitmapFactory.decodeFile(f.absolutePath)
                } catch (e: java.lang.Exception) {
                    null
                }
                if (!shareFile.exists()) {
                    shareFile.parentFile.mkdirs()
                }
                var os: OutputStream? = null
                try {
                    os = shareFile.outputStream()
                    // A decode failure leaves b null; the resulting exception is passed on below,
                    // so the failure callback runs instead of the share.
                    b!!.compress(Bitmap.CompressFormat.PNG, 100, os)
                    os.flush()
                    // Recycling after the write frees the pixel memory at once, since the bitmap
                    // is not used again.
                    b.recycle()
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                    throw e
                } finally {
                    try {
                        // The stream is closed in finally so the file handle is released whether
                        // or not compress threw.
                        os?.close()
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                }
            },
            {
                DialogHelper.dismiss()
                ShareDialogPopup.shareImageWithUri(context, shareFile)
            },
            ShareImageFailedRunnable.INSTANCE
        )
    }
    /**
     * Unlike shareImage, this method does no permission or BaseActivity check and writes only to
     * app-specific folders. Errors during the setup below go to the outer catch, which dismisses
     * the dialog and shows the not_found toast.
     */
    fun shareImageCard(context: Activity, jigsawImage: JigsawImage) {
        try {
            DialogHelper.show(context,false)
            val vTemp = LayoutInflater.from(context).inflate(R.layout.layout_finish_share_base, null, false)
            val tvBlockCount = vTemp.findViewById<TextView>(R.id.finish_col)
            val tvTime = vTemp.findViewById<TextView>(R.id.finish_time)
            val tvName = vTemp.findViewById<TextView>(R.id.finish_name)
            // The date comes from the last-modified time of the puzzle's existGroup store path,
            // formatted in the default locale as the full month name, a two-digit day, a comma and
            // the year.
            val date = SimpleDateFormat("MMMM dd,yyyy").format(jigsawImage.getLocalStorePathByName("existGroup").lastModified())

            tvName.text = Html.fromHtml(context.resources.getString(R.string.share_bottom, "<font color='#414357'>$date</font>"))
            tvBlockCount.text = Difficulty(jigsawImage.difficulty).blockCount.toString()
            // The total seconds are split into minutes and seconds, each padded to two digits, so
            // 125 gives "02:05" and 3725 gives "62:05".
            val totalTime: Int = jigsawImage.sec
            val format: Format = DecimalFormat("00")
            val min = totalTime / 60
            val sec = totalTime % 60
            val minStr = format.format(min)
            val secStr = format.format(sec)
            tvTime.text = "$minStr:$secStr"
            // The card is measured and laid out while detached, at exactly the screen width and
            // five quarters of it in height, so a 1080 px screen gives 1080 by 1350. Without this
            // step the measured size is zero and the bitmap below cannot be created.
            vTemp.measure(
                View.MeasureSpec.makeMeasureSpec(DeviceInfo.getScreenWidth(context), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec((DeviceInfo.getScreenWidth(context) * 5F / 4).toInt(), View.MeasureSpec.EXACTLY)
            )
            vTemp.layout(0, 0, vTemp.measuredWidth, vTemp.measuredHeight)
            val imgView = vTemp.findViewById<ImageView>(R.id.avatar_image)
            context.resources.getDimension(R.dimen.dp_12)
            var basePath: String? = null
            if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {
                try {
                    val externalFilesDir: File = context.getExternalFilesDir("")!!
                    basePath = externalFilesDir.path
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }
            if (basePath == null) {
                basePath = context.getFilesDir().path
            }
            val saveFolder = File(basePath, "share")
            if (!saveFolder.exists()) {
                saveFolder.mkdirs()
            }
            val shareFile = File(saveFolder, "shareImg.png")
            val parentFile = shareFile.parentFile
            parentFile?.mkdirs()

            shareFile.delete()
            BackgroundTask.runInBackground(
                {
                    // The bitmap takes its size from the measurement above, so the work block
                    // depends on measure and layout having run first.
                    var b: Bitmap? = Bitmap.createBitmap(
                        vTemp.measuredWidth,
                        vTemp.measuredHeight,
                        Bitmap.Config.ARGB_8888
                    )
                    // The bitmap is cleared to transparent so any area the layout leaves undrawn
                    // stays transparent in the PNG.
                    b!!.eraseColor(Color.TRANSPARENT)
                    val c = Canvas(b)
                    // The thumbnail is loaded here, before drawing, so the card holds the picture.
                    imgView.setImageBitmap(GlideApp.with(context).asBitmap().load(jigsawImage.thumbnail).submit().get())
                    // The card is drawn only after the thumbnail is set, so it appears in the
                    // bitmap.
                    vTemp.draw(c)
                    if (!shareFile.exists()) {
                        shareFile.parentFile.mkdirs()
                    }
                    var os: OutputStream? = null
                    try {
                        os = shareFile.outputStream()
                        b.compress(Bitmap.CompressFormat.PNG, 100, os)
                        os.flush()
                        b.recycle()
                        // The variable is cleared after recycling so the recycled bitmap is not
                        // referenced again.
                        b = null
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    } finally {
                        try {
                            os?.close()
                        } catch (e: java.lang.Exception) {
                            e.printStackTrace()
                        }
                    }
                },
                {
                    DialogHelper.dismiss()
                    ShareDialogPopup.shareImageWithUri(context, shareFile)
                },
                ShareCardFailedRunnable.INSTANCE
            )
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            DialogHelper.dismiss()
            CountToast.make(App.instance, App.instance!!.getString(R.string.not_found), Toast.LENGTH_SHORT).show()
        }
    }
}
