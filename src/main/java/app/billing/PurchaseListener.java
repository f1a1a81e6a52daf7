/*
 * Set as the purchases-updated listener on each BillingClient that BillingManager.b() builds.
 */
package app.billing;

import com.android.billingclient.api.PurchasesUpdatedListener;

class PurchaseListener implements PurchasesUpdatedListener {
}
