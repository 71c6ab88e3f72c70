/*
 * Attaches a suppressed exception to its cause: a reflected SDK level below 19 goes to the
 * base-class method, while higher or unknown levels call Throwable.addSuppressed directly.
 */
package app.suppress

import app.throwables.ThrowableSuppressionBase

open class SuppressingThrowableHandler : ThrowableSuppressionBase() {

  final override fun addSuppressed(cause: Throwable, exception: Throwable) {
    if (SdkIntHolder.SDK_INT?.let { it < 19 } == true) {
      super.addSuppressed(cause, exception)
    } else {
      cause.addSuppressed(exception)
    }
  }

  private object SdkIntHolder {
    val SDK_INT: Int? = run {
      runCatching {
        Class.forName("android.os.Build\$VERSION").getField("SDK_INT").get(null) as? Int
      }.getOrNull()?.takeIf { it > 0 }
    }
  }
}
