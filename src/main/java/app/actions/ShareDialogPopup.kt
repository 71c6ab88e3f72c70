package app.actions

import android.app.Activity
import android.content.Intent
import androidx.core.content.FileProvider
import java.io.File

/**
 * Opens the system share sheet for a PNG written by ShareUtils, handing the file over through the
 * app's FileProvider ("<package>.fileprovider").
 */
object ShareDialogPopup {

    fun shareImageWithUri(activity: Activity, file: File) {
        val uri = FileProvider.getUriForFile(activity, activity.packageName + ".fileprovider", file)
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "image/png"
        intent.putExtra(Intent.EXTRA_STREAM, uri)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        activity.startActivity(Intent.createChooser(intent, null))
        app.quests.QuestsManager.advanceQuest1002()
    }
}
