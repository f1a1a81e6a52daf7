// Stand-in for the unserved Google Mobile Ads SDK: told when start-up has finished.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus status);
}
