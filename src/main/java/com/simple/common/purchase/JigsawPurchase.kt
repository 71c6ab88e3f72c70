/*
 * Wraps BillingManager for three flows: buying goods, buying lifetime ad removal, and restoring
 * VIP from owned purchases. Purchase results arrive through PurchaseCallback and are moved to the
 * main thread with MainThreadRunner before they touch settings, UserProxy or toasts. Goods are
 * consumed and their id is recorded under KEY_BUY_FINISH_GOODS, which StoreItem reads for isBuy.
 * Remove-ads is acknowledged instead and marks the user VIP. callback runs only on success, so
 * crediting the goods is left to the caller.
 */
package com.simple.common.purchase

import android.app.Activity
import billing.BillingManager
import com.simple.App
import com.simple.R
import com.simple.common.AppSetting
import com.simple.common.model.store.StoreItem.Companion.SKU_REMOVE_ADS
import com.simple.common.model.user.UserProxy
import app.actions.CountToast
import com.android.billingclient.api.Purchase
import app.json.MainThreadRunner

object JigsawPurchase {

    internal val billingMgr = BillingManager()

    fun buyGoods(
        activity: Activity,
        skuId: String,
        callback: Runnable,
    ) {
        // In test mode the callback runs at once, with no billing call and nothing recorded.
        if (AppSetting.isTestMode()) {
            callback.run()
            return
        }

        billingMgr.buy(activity, skuId, object : BillingManager.PurchaseCallback() {

            override fun onBuyComplete(success: Boolean, purchase: Purchase?) {
                MainThreadRunner.post {
                    if (success) {
                        billingMgr.consumePurchase(purchase)
                        // Appending and then calling distinct keeps a single entry per id:
                        // ["gems100"] plus "gems100" stays ["gems100"].
                        AppSetting.writeCollection("KEY_BUY_FINISH_GOODS", (AppSetting.readList("KEY_BUY_FINISH_GOODS") + skuId).distinct())
                        callback.run()
                    } else {
                        // Not paid: nothing is credited, and the user is told so.
                        CountToast.make(App.getInstance(), R.string.reason_purchase_not_paid, 0).show()
                    }
                }
            }

        })

    }

    fun buyLifeTimeRemoveAds(
        activity: Activity,
        callback: Runnable,
    ) {
        billingMgr.buy(activity, SKU_REMOVE_ADS, object : BillingManager.PurchaseCallback() {

            override fun onBuyComplete(success: Boolean, purchase: Purchase?) {
                MainThreadRunner.post {
                    if (success) {
                        // Acknowledging rather than consuming keeps the purchase among the owned
                        // purchases that syncVIPState later queries.
                        billingMgr.acknowledgePurchase(purchase)
                        val app = App.getInstance()
                        CountToast.show(app, app!!.getString(R.string.common_back_msg_go_premium), 0)
                        UserProxy.markVip()
                        callback.run()
                    } else {
                        CountToast.make(App.getInstance(), R.string.reason_purchase_not_paid, 0).show()
                    }
                }
            }

        })

    }

    fun syncVIPState() {
        billingMgr.queryOwnedPurchases(App.getInstance()!!, object : BillingManager.PurchaseCallback()  {
            override fun onOwnedPurchasesComplete(list: MutableList<Purchase>?) {
                // A null list leaves the state unchanged, and markVip only ever sets the flag to
                // true, so this never clears VIP.
                if (list == null) {
                    return
                }
                for (purchase in list) {
                    // The loop breaks at the first match because each markVip call posts an event
                    // and rewrites the user file.
                    if (purchase.products.contains(SKU_REMOVE_ADS)) {
                        UserProxy.markVip()
                        break
                    }
                }
            }
        })
    }
}
