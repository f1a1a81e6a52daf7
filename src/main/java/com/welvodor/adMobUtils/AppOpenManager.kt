package com.welvodor.adMobUtils

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.appopen.AppOpenAd
import com.welvodor.AppController
import java.util.Date

class AppOpenManager(private var appController: AppController) :
    LifecycleEventObserver,
    Application.ActivityLifecycleCallbacks {
    private var logTag: String? = null
    private var appOpenAd: AppOpenAd? = null
    private lateinit var loadCallback: AppOpenAd.AppOpenAdLoadCallback
    private var currentActivity: Activity? = null
    private var isShowingAd = false
    private var loadTime: Long = 0

    /**
     * Returns early while a held ad is under four hours old, so a fresh ad is never replaced.
     */
    private fun loadAd() {
        if (isAdAvailable()) {
            return
        }
        loadCallback = object : AppOpenAd.AppOpenAdLoadCallback() {


        }
        val request = buildAdRequest()
        AppOpenAd.load(
            appController,
            "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX",
            request,
            1,
            loadCallback
        )
    }

    /**
     * Creates and returns ad request.
     */
    private fun buildAdRequest(): AdRequest {
        return AdRequest.Builder().build()
    }

    /**
     * Utility method to check if ad was loaded less than n hours ago.
     */
    private fun wasLoadedWithin(numHours: Long): Boolean {
        // Milliseconds since loadTime. For numHours 4 the limit is 4 × 3,600,000 = 14,400,000 ms.
        val dateDifference = Date().time - this.loadTime
        val numMilliSecondsPerHour: Long = 3600000
        return dateDifference < numMilliSecondsPerHour * numHours
    }

    /**
     * Utility method to check if ad exists and can be shown.
     */
    private fun isAdAvailable(): Boolean {
        // A held ad older than four hours counts as unavailable, which lets loadAd fetch a
        // replacement.
        return appOpenAd != null && wasLoadedWithin(4)
    }

    /**
     * Shows the ad if one isn't already showing; otherwise loads a new one.
     */
    private fun showAdIfAvailable() {
        // Only show ad if there is not already an app open ad currently showing
        // and an ad is available.
        if (!isShowingAd && isAdAvailable()) {
            Log.d(logTag, "Will show ad.")
            // The callback is attached to the ad before it is shown.
            appOpenAd?.setFullScreenContentCallback(object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    // Set the reference to null so isAdAvailable() returns false.
                    appOpenAd = null
                    isShowingAd = false
                    // Reloading here means a new ad can be ready by the next ON_START.
                    loadAd()
                }

                    override fun onAdShowedFullScreenContent() {
                        isShowingAd = true
                    }

                    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    }
            })

            // Nothing is shown while no activity is tracked.
            currentActivity?.let { appOpenAd?.show(it) }
        } else {
            Log.d(logTag, "Can not show ad.")
            // Either an ad is already showing or none is fresh; loadAd itself returns early in the
            // first case.
            loadAd()
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    /**
     * Started and resumed both record the activity, so the latest foreground one receives the ad.
     */
    override fun onActivityStarted(activity: Activity) {
        currentActivity = activity
    }

    override fun onActivityResumed(activity: Activity) {
        currentActivity = activity
    }

    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    /**
     * Dropped on destroy so a finished activity is not kept referenced.
     */
    override fun onActivityDestroyed(activity: Activity) {
        currentActivity = null
    }

    /**
     * Shows the ad on ON_START; any other event is only logged.
     */
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_START -> {
                Log.e(logTag, "ON_START")
                showAdIfAvailable()
            }

            else -> {
                Log.e(logTag, "else")
            }
        }
    }
}
