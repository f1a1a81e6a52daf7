// Stand-in for the unserved Google Mobile Ads SDK: the state of the ad networks after start-up.
package com.google.android.gms.ads.initialization;

/** State after start-up; no ad network is ready. */
public interface InitializationStatus {
}
