/*
 * Does the same dispatch with three operands: the flag picks one of six branches, and each branch
 * casts first, second and third to fixed types and forwards them to one static call. Flags 0 to 4
 * have their own branches. Every other value, including the 5 set by the secondary constructor,
 * reaches the timeout branch.
 */
package androidx.room

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.view.WindowManager
import android.widget.ImageView
import app.overlay.OverlayView
import com.applovin.impl.sdk.j_2
import com.applovin.impl.sdk.l_2
import com.applovin.impl.sdk.utils.ImageViewUtils
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters
import com.unity3d.ads.UnityAds
import com.unity3d.services.ads.operation.show.ShowModuleDecoratorTimeout
import com.unity3d.services.ads.operation.show.ShowOperationState

/**
 * Runs one of several actions on [first], [second] and [third], chosen by [flag].
 */
class d_2(val first: Any?, val second: Any?, val third: Any?, val flag: Int) :
    Runnable {

    /**
     * Takes error before message but stores message as second and error as third. That is the
     * order the last branch casts them in, so swapping them here would break that cast.
     */
    constructor(state: ShowOperationState, error: UnityAds.UnityAdsShowError, message: String) : this(state, message, error, 5)

    override fun run() {
        when (this.flag) {
            0 -> {
                val database = this.first as QueryInterceptorDatabase
                val sql = this.second as String
                // An array of a narrower element type, such as Array<String>, also passes this
                // cast at runtime, because a String array is an Object array on the JVM.
                val bindArgs = this.third as Array<Any?>
                QueryInterceptorDatabase.d(database, sql, bindArgs)
            }
            1 -> {
                // The adapter is cast to a nullable type, so a null first operand passes through
                // to the static call instead of failing here. Branch 2 treats its manager the same
                // way.
                val adapter = this.first as com.applovin.impl.mediation.g_2?
                val parameters = this.second as MaxAdapterResponseParameters
                val activity = this.third as Activity
                com.applovin.impl.mediation.g_2.t(adapter, parameters, activity)
            }
            2 -> {
                val manager = this.first as l_2?
                val ad = this.second as com.applovin.impl.sdk.ad.b_2
                val context = this.third as Context
                l_2.a(manager, ad, context)
            }
            3 -> {
                val sdk = this.first as j_2
                val bitmap = this.second as Bitmap
                val imageView = this.third as ImageView
                ImageViewUtils.d(sdk, bitmap, imageView)
            }
            4 -> {
                val tipView = this.first as OverlayView
                val manager = this.second as WindowManager
                val params = this.third as WindowManager.LayoutParams
                OverlayView.show(tipView, manager, params)
            }
            else -> {
                val state = this.first as ShowOperationState
                val message = this.second as String
                val error = this.third as UnityAds.UnityAdsShowError
                ShowModuleDecoratorTimeout.a(state, error, message)
            }
        }
    }
}
