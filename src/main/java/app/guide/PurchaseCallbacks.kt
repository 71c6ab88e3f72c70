package app.guide

/**
 * Result receiver of the lifetime remove-ads purchase started by RemoveAdsClickListener.
 * JigsawPurchase.buyLifeTimeRemoveAds has already marked the user VIP (VIPStateChangedEvent)
 * and shown its toast when this runs, so nothing is left to do here.
 */
object PurchaseCallbacks : Runnable {
    override fun run() {
    }
}
