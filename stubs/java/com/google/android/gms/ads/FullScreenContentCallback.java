// Stand-in for the unserved Google Mobile Ads SDK: events of an ad shown full screen.
package com.google.android.gms.ads;

/** Events of a full-screen ad. None arrives, since no ad is ever shown. */
public abstract class FullScreenContentCallback {
    public void onAdClicked() {
    }

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdImpression() {
    }

    public void onAdShowedFullScreenContent() {
    }
}
