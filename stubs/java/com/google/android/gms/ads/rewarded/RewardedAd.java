// Stand-in for the unserved Google Mobile Ads SDK: a rewarded ad. None is ever loaded.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

/** A loaded rewarded ad. No ad is ever available, so no instance is ever handed out. */
public abstract class RewardedAd {
    /** Every load fails with "no fill", told later on the main thread. */
    public static void load(Context context, String adUnitId, AdRequest adRequest,
            RewardedAdLoadCallback loadCallback) {
        // Arguments are not checked here; the SDK rejects a null context, unit id, request or
        // callback.
        AdLoadCallback.answerNoFill(loadCallback);
    }

    public abstract void show(Activity activity, OnUserEarnedRewardListener listener);

    public abstract FullScreenContentCallback getFullScreenContentCallback();

    public abstract void setFullScreenContentCallback(FullScreenContentCallback callback);
}
