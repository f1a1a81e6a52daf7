// Stand-in for the unserved Google Mobile Ads SDK: the error of a failed ad load.
package com.google.android.gms.ads;

/** An ad load that failed. Every load fails with "no fill", since no ad is ever available. */
public class LoadAdError extends AdError {
    /** The SDK's code for a request that got no ad. */
    public static final int ERROR_CODE_NO_FILL = 3;

    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }

    static LoadAdError noFill() {
        return new LoadAdError(ERROR_CODE_NO_FILL, "No fill.", "com.google.android.gms.ads");
    }
}
