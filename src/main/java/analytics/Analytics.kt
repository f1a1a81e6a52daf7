/*
 * Every event is logged by name with no parameters, and the FirebaseAnalytics instance for
 * AppController.instance is looked up on each call. track and the named helpers all go through
 * logEvent.
 */
package analytics

import com.google.firebase.analytics.FirebaseAnalytics
import com.welvodor.AppController

/** The screens' analytics helper: each event, named alone, goes to Firebase Analytics. */
object Analytics {
    fun logEvent(name: String) {
        FirebaseAnalytics.getInstance(AppController.instance).logEvent(name, null)
    }

    fun track(name: String) {
        logEvent(name)
    }

    /** A search sent (the course list): Firebase's search event. */
    fun trackSearch() {
        logEvent(FirebaseAnalytics.Event.SEARCH)
    }

    /** A screen that reports its end (the bookmark list): the event activity_destroyed. */
    fun onActivityDestroyed() {
        logEvent("activity_destroyed")
    }
}
