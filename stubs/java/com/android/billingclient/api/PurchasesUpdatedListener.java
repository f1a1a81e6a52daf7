// Stand-in for Google Play Billing's purchases listener; no purchase is ever made, so it is never called.
package com.android.billingclient.api;

/**
 * Empty here; Play Billing's declares onPurchasesUpdated.
 */
public interface PurchasesUpdatedListener {
}
