// Stand-in for the unserved AppMetrica Push SDK: set-up is recorded, no push arrives.
package com.yandex.metrica.push;

import android.content.Context;

import com.yandex.appmetrica.push.firebase.FirebasePushServiceControllerProvider;

/** Remembers that push was set up; no message is ever delivered. */
public final class YandexMetricaPush {
    private static boolean initialized;

    private YandexMetricaPush() {
    }

    public static synchronized void init(Context context, FirebasePushServiceControllerProvider provider) {
        initialized = true;
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }
}
