// Stand-in for Google Play Billing's connection listener; the stand-in client never calls it.
package com.android.billingclient.api;

/**
 * Empty here; Play Billing's declares the setup-finished and disconnected callbacks.
 */
public interface BillingClientStateListener {
}
