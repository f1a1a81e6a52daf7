// Stand-in for the unserved Google Mobile Ads SDK: an app-open ad. None is ever loaded.
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;

/** A loaded app-open ad. No ad is ever available, so no instance is ever handed out. */
public abstract class AppOpenAd {
    /** Every load fails with "no fill", told later on the main thread. */
    public static void load(Context context, String adUnitId, AdRequest adRequest, int orientation,
            AppOpenAdLoadCallback loadCallback) {
        // Arguments are not checked here; the SDK rejects a null context, unit id, request or
        // callback.
        AdLoadCallback.answerNoFill(loadCallback);
    }

    public abstract void setFullScreenContentCallback(FullScreenContentCallback callback);

    public abstract void show(Activity activity);

    /** Receives a loaded app-open ad, or (always, here) the load error. */
    public abstract static class AppOpenAdLoadCallback extends AdLoadCallback<AppOpenAd> {
    }
}
