// Stand-in for the unserved AppMetrica Push SDK: the Firebase transport that push set-up names.
package com.yandex.appmetrica.push.firebase;

import android.content.Context;

/** Names Firebase Messaging as the push transport; it carries nothing here. */
public class FirebasePushServiceControllerProvider {
    private final Context context;

    public FirebasePushServiceControllerProvider(Context context) {
        this.context = context;
    }
}
