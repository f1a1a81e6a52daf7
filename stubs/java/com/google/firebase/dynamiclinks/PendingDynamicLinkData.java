// Stand-in for the unserved Firebase Dynamic Links: the data of a resolved link.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

/** A resolved dynamic link: the deep link it carries. */
public class PendingDynamicLinkData {
    private final Uri link;

    public PendingDynamicLinkData(Uri link) {
        this.link = link;
    }

    public Uri getLink() {
        return link;
    }
}
