// Stand-in for the unserved AppMetrica SDK: activation is recorded, nothing is sent.
package com.yandex.metrica;

import android.app.Application;
import android.content.Context;

/** Remembers that analytics was activated, with which settings, and whether activities are tracked. */
public final class YandexMetrica {
    private static YandexMetricaConfig activeConfig;
    private static boolean activityTracking;

    private YandexMetrica() {
    }

    public static synchronized void activate(Context context, YandexMetricaConfig config) {
        activeConfig = config;
    }

    public static synchronized void enableActivityAutoTracking(Application application) {
        activityTracking = true;
    }

    /** The settings of the last activate call, or null before it. */
    public static synchronized YandexMetricaConfig getActiveConfig() {
        return activeConfig;
    }

    public static synchronized boolean isActivityAutoTrackingEnabled() {
        return activityTracking;
    }
}
