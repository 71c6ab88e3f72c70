// Stand-in for the app's Google Play Billing wrapper (billing.BillingManager over
// com.android.billingclient, which is not served here). No store is reachable, so it answers
// unpaid: every buy reports failure and no purchase is owned. Only a test may let buys succeed,
// through its own call to setPaidForTest.
package billing;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.Purchase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class BillingManager {

    private static final String TAG = "BillingManager";

    /** For tests only: lets buys succeed. The app never sets it. */
    private static boolean paidForTest;

    /** What the (one) store account owns, shared by every BillingManager as the store's is. */
    private static final List<Purchase> ownedPurchases = new ArrayList<>();

    /** For tests only. Back to unpaid (false), billing owns nothing again. */
    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
        if (!paid) {
            synchronized (ownedPurchases) {
                ownedPurchases.clear();
            }
        }
    }

    /** Results of a buy or of the owned-purchases query; override the ones needed. */
    public static class PurchaseCallback {
        public void onBuyComplete(boolean success, Purchase purchase) {
        }

        public void onOwnedPurchasesComplete(List<Purchase> list) {
        }
    }

    public void buy(Activity activity, String productId, PurchaseCallback callback) {
        if (!paidForTest) {
            Log.i(TAG, "buy " + productId + ": billing unavailable");
            callback.onBuyComplete(false, null);
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", "TEST." + System.currentTimeMillis());
            json.put("packageName", activity.getPackageName());
            json.put("productIds", new JSONArray().put(productId));
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseToken", "token-" + productId + "-" + System.nanoTime());
            Purchase purchase = new Purchase(json.toString(), "");
            // A bought item is owned until it is consumed.
            synchronized (ownedPurchases) {
                ownedPurchases.add(purchase);
            }
            callback.onBuyComplete(true, purchase);
        } catch (JSONException e) {
            callback.onBuyComplete(false, null);
        }
    }

    /** A consumed purchase is used up, so it is not owned afterwards. */
    public void consumePurchase(Purchase purchase) {
        if (purchase != null) {
            synchronized (ownedPurchases) {
                ownedPurchases.remove(purchase);
            }
        }
    }

    /** An acknowledged purchase stays owned. */
    public void acknowledgePurchase(Purchase purchase) {
        if (purchase != null) {
            synchronized (ownedPurchases) {
                if (!ownedPurchases.contains(purchase)) {
                    ownedPurchases.add(purchase);
                }
            }
        }
    }

    public void queryOwnedPurchases(Context context, PurchaseCallback callback) {
        List<Purchase> list;
        synchronized (ownedPurchases) {
            list = new ArrayList<>(ownedPurchases);
        }
        callback.onOwnedPurchasesComplete(list);
    }
}
