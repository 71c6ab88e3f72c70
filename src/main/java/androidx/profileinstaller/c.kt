/*
 * Packs two untyped operands and an integer selector into one Runnable, so that many unrelated
 * deferred calls can share one class. When it runs, the selector picks a branch. Each branch casts
 * first and second to the types it expects, then hands them to one static helper or does the work
 * inline. The object's own fields never change. Whoever creates it must pair each flag with
 * operands of exactly the types its branch casts to, or run fails with a ClassCastException.
 */
package androidx.profileinstaller

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.guide.BoundsGuideView
import app.guide.PieceGuideView
import com.applovin.impl.he
import com.applovin.impl.mediation.ads.MaxAdViewImpl
import com.applovin.impl.sdk.NativeCrashReporter
import com.applovin.impl.sdk.e_2
import com.applovin.impl.sdk.j_2
import com.simple.business.game.edit.normal.NormalFragment
import com.simple.business.game.edit.result.ResultFragment
import com.simple.business.game.edit.widget.EditLoadingView
import com.simple.common.model.event.SplitGroupNumberChangedEvent
import com.unity3d.ads.UnityAds
import com.unity3d.services.ads.gmascar.managers.BiddingBaseManager
import com.unity3d.services.ads.operation.show.ShowOperationState
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * Runs one of several actions on [first] and [second], chosen by [flag].
 */
@Suppress("UNCHECKED_CAST")
class c(val first: Any?, val second: Any?, val flag: Int) : Runnable {
    override fun run() {
        // Values 0 to 11 have their own branches. Any other value, such as 12 or -1, falls to the
        // last branch, which casts first to ShowOperationState.
        when (flag) {
            0 -> {
                val initializer = first as ProfileInstallerInitializer
                val context = second as Context
                ProfileInstallerInitializer.a(initializer, context)
            }
            1 -> {
                val adView = first as MaxAdViewImpl
                val ad = second as he
                MaxAdViewImpl.b(adView, ad)
            }
            2 -> {
                val reporter = first as NativeCrashReporter
                val value = second as e_2.b_2
                NativeCrashReporter.a(reporter, value)
            }
            3 -> {
                val sdk = first as j_2
                val text = second as String
                j_2.k(sdk, text)
            }
            4 -> {
                val event = first as SplitGroupNumberChangedEvent
                val fragment = second as NormalFragment
                NormalFragment.handleSplitGroupNumberChanged(event, fragment)
            }
            5 -> {
                val activity = first as FragmentActivity
                val fragment = second as NormalFragment
                NormalFragment.saveProgress(activity, fragment)
            }
            6 -> {
                val rootView = first as View
                val guideView = second as BoundsGuideView
                // The bt_later lookup happens when this runs, not when the Runnable is built, so
                // rootView must already contain that child by then.
                rootView.findViewById<TextView>(R.id.bt_later)
                    .setOnClickListener(com.applovin.mediation.nativeAds.a_2(guideView, 5))
            }
            7 -> {
                val guideView = first as PieceGuideView
                val container = second as ViewGroup
                PieceGuideView.positionHint(guideView, container)
            }
            8 -> {
                val fragment = first as ResultFragment
                val target = second as ResultFragment
                ResultFragment.showInterstitialThenReward(fragment, target)
            }
            9 -> {
                val action = first as Runnable
                val loadingView = second as EditLoadingView
                EditLoadingView.startProgressAnimation(action, loadingView)
            }
            10 -> {
                val rootView = first as View
                val outputFile = second as File
                // Blocks whichever thread runs this for 500 ms before the capture starts.
                Thread.sleep(500)
                var bitmap: Bitmap? = null
                // The bitmap copies the view's current size. For example, a 1080×1920 view gives
                // an ARGB_8888 bitmap of 1080*1920*4 = 8,294,400 bytes. createBitmap throws if
                // either dimension is zero, so the view must already be laid out.
                bitmap = Bitmap.createBitmap(rootView.width, rootView.height, Bitmap.Config.ARGB_8888)
                rootView.draw(Canvas(bitmap))
                if (bitmap != null) {
                    var fos: FileOutputStream? = null
                    try {
                        // Missing parent folders are created first. The result of mkdirs is not
                        // checked, so a failure shows up as an exception from FileOutputStream,
                        // which is only printed.
                        outputFile.parentFile?.mkdirs()
                        fos = FileOutputStream(outputFile)
                        // PNG is lossless, so the quality value 100 does not change the output.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    } finally {
                        // The stream is closed in finally even when compression fails. An
                        // IOException from close is swallowed, so it cannot replace the earlier
                        // outcome.
                        try {
                            fos?.close()
                        } catch (_: IOException) {
                        }
                    }
                }
            }
            11 -> {
                val manager = first as BiddingBaseManager
                val token = second as String
                BiddingBaseManager.b(manager, token)
            }
            else -> {
                val state = first as ShowOperationState
                val completionState = second as UnityAds.UnityAdsShowCompletionState
                ShowOperationState.a(state, completionState)
            }
        }
    }
}
