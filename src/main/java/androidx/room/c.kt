/*
 * Uses the same single-Runnable dispatch with seven branches: flags 0 to 5 each expect a fixed
 * pair of operand types, and every other flag goes to the last branch. Each branch only casts the
 * two operands and forwards them to one static call, so the work runs on whatever thread or
 * executor runs this Runnable.
 */
package androidx.room

import android.adservices.topics.GetTopicsRequest
import android.app.Activity
import app.json.StorageHelper
import com.applovin.impl.sdk.j_2
import com.applovin.impl.sdk.q_2
import com.applovin.sdk.AppLovinSdk
import com.simple.business.game.edit.EditImageManager
import com.simple.common.model.jigsaw.JigsawImage
import com.unity3d.ads.core.domain.CommonInitAwaitingGetHeaderBiddingToken
import java.io.File

/**
 * Runs one of several actions on [first] and [second], chosen by [flag].
 */
class c(val first: Any?, val second: Any?, val flag: Int) : Runnable {
    override fun run() {
        // A flag above 5 or below 0 is not rejected. It reaches the last branch, which throws
        // ClassCastException unless first is a CommonInitAwaitingGetHeaderBiddingToken and second
        // a String.
        when (this.flag) {
            0 -> {
                val database = this.first as QueryInterceptorDatabase
                val sql = this.second as String
                QueryInterceptorDatabase.k(database, sql)
            }
            1 -> {
                val command = this.first as Runnable
                val executor = this.second as TransactionExecutor
                TransactionExecutor.a(command, executor)
            }
            2 -> {
                val sdk = this.first as j_2
                val listener = this.second as AppLovinSdk.SdkInitializationListener
                j_2.p(sdk, listener)
            }
            3 -> {
                val manager = this.first as q_2
                val request = this.second as GetTopicsRequest
                q_2.a(manager, request)
            }
            4 -> {
                val image = this.first as JigsawImage
                val callback = this.second as EditImageManager.ReadyCallback
                EditImageManager.startTicking(image, callback)
            }
            5 -> {
                val activity = this.first as Activity
                val file = this.second as File
                StorageHelper.saveToGallery(activity, file)
            }
            else -> {
                val awaiting = this.first as CommonInitAwaitingGetHeaderBiddingToken
                val token = this.second as String
                CommonInitAwaitingGetHeaderBiddingToken.b(awaiting, token)
            }
        }
    }
}
