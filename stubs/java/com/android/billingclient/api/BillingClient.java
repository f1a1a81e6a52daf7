// Stand-in for Google Play Billing's client (com.android.billingclient): no billing service is here, so a
// connection never completes and nothing is ever bought.
package com.android.billingclient.api;

import android.content.Context;

public class BillingClient {
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * Does nothing here; the real client calls the listener once setup finishes.
     */
    public void startConnection(BillingClientStateListener listener) {
    }

    public static final class Builder {
        public Builder setListener(PurchasesUpdatedListener listener) {
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient();
        }
    }
}
