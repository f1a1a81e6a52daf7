/*
 * Keeps per-client state for the BillingClient it wraps: an item set that starts empty and a
 * Handler used for posting work.
 */
package app.billing;

import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;

import java.util.HashSet;
import java.util.Set;

class PurchaseStore {

    private final BillingClient billingClient;

    private final Set<Object> items;

    private final Handler handler;

    PurchaseStore(BillingClient billingClient) {
        // The default Handler is bound to the main looper, so work posted through it runs on the
        // UI thread.
        this(billingClient, new Handler(Looper.getMainLooper()));
    }

    PurchaseStore(BillingClient billingClient, Handler handler) {
        this.billingClient = billingClient;
        this.items = new HashSet<>();
        this.handler = handler;
    }
}
