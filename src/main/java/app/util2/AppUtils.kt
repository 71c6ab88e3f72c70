/*
 * Groups unrelated static helpers for throwable suppression, scope keys, duplicate-subscription
 * reporting and building billing protobuf messages.
 */
package app.util2

import com.android.billingclient.api.e_2
import com.google.android.gms.internal.play_billing.zzfb
import com.google.android.gms.internal.play_billing.zzff
import com.google.android.gms.internal.play_billing.zzfj
import io.reactivex.rxjava3.exceptions.ProtocolViolationException
import naming.ClassNames
import platform.PlatformSupport
import plugins.ErrorReporter
import reflection.Qualifier
import scope.InstanceContext

object AppUtils {

    fun addSuppressedSafely(source: Throwable, suppressed: Throwable) {
        // Adding a throwable as suppressed to itself is skipped, because Throwable.addSuppressed
        // throws IllegalArgumentException in that case.
        if (source === suppressed) return
        PlatformSupport.implementation.addSuppressed(source, suppressed)
    }

    fun buildScopeKey(clazz: Qualifier, qualifier: InstanceContext?, scopeQualifier: InstanceContext): String {
        val keyName = ClassNames.fullName(clazz)
        // A missing qualifier leaves the middle segment empty. For example, full name a.B, no
        // qualifier and scope S give "a.B::S".
        return "$keyName:${qualifier?.value ?: ""}:$scopeQualifier"
    }

    fun rejectDuplicateSubscribe(observableClass: Class<*>) {
        val className = observableClass.name
        // The violation is passed to ErrorReporter.onError rather than thrown here, so this method
        // returns normally to its caller.
        ErrorReporter.onError(ProtocolViolationException("It is not allowed to subscribe with a(n) $className multiple times. " + "Please create a fresh instance of $className and subscribe that to the target source instead."))
    }

    /**
     * senderVersion is set on the nested item and receiverVersion on the outer message. The item
     * builder is attached before the outer message is built.
     */
    fun buildPurchaseHistory(senderVersion: Int, receiverVersion: Int, record: e_2): zzfb {
        val opts = zzfb.zzv()

        val itemOpts = zzfj.zzv()
        itemOpts.zzj(record.b())
        itemOpts.zzi(record.a())
        itemOpts.zzk(senderVersion)

        opts.zzi(itemOpts)
        opts.zzk(receiverVersion)
        return opts.zzc() as zzfb
    }

    fun buildStatusResponse(status: Int): zzff {
        val response = zzff.zzv()
        response.zzj(status)
        return response.zzc() as zzff
    }
}
