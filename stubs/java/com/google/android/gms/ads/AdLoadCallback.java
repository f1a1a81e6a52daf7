// Stand-in for the unserved Google Mobile Ads SDK: the result of an ad load.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

/** Receives a loaded ad or the load error. Only the error ever arrives. */
public abstract class AdLoadCallback<AdT> {
    public void onAdLoaded(AdT ad) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }

    /** Answers a load as the SDK does when no ad is available: later, on the main thread. */
    public static void answerNoFill(final AdLoadCallback<?> callback) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onAdFailedToLoad(LoadAdError.noFill());
            }
        });
    }
}
