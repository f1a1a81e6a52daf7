// Stand-in for the unserved Google Mobile Ads SDK: an ad request. No ad is ever available.
package com.google.android.gms.ads;

/** What an ad load asks for. It carries nothing, since no ad network answers. */
public class AdRequest {
    protected AdRequest(Builder builder) {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
