/*
 * Polls the system every 500 ms on one background thread for ANRs in this app. Each run asks
 * ActivityManager for processes in an error state and looks for NOT_RESPONDING entries whose uid
 * matches this process. For such an entry it captures the main thread's stack trace and saves a
 * CrashReport unless the trace equals the last one saved. lastThreadState carries that last trace
 * from one poll to the next.
 */
package app.anr

import android.app.ActivityManager
import android.content.Context
import android.os.Looper
import android.os.Process
import core.FeatureFlags
import crash.CrashReport
import crash.CrashStorage
import app.safety.CrashShield
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

object AnrWatchdog {
    /**
     * Filters the error list down to this app's own entries.
     */
    private val uid = Process.myUid()
    private val executor: ScheduledExecutorService?
    private var lastThreadState: String = ""

    private val checkRunnable = Runnable { this.checkAnr() }

    init {
        // A single thread means scheduled checks never overlap, so lastThreadState is not changed
        // by two polls at once.
        executor = Executors.newSingleThreadScheduledExecutor()
    }

    private fun checkAnr() {
        if (CrashShield.isReported(AnrWatchdog::class.java)) {
            return
        }

        try {
            val activityManager =
                FeatureFlags.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            checkProcessErrors(activityManager)
        } catch (e: Exception) {
            // Failures while querying the process state are ignored.
        } catch (t: Throwable) {
            CrashShield.report(t, AnrWatchdog::class.java)
        }
    }

    @JvmStatic
    fun checkProcessErrors(activityManager: ActivityManager?) {
        if (CrashShield.isReported(AnrWatchdog::class.java)) {
            return
        }

        try {
            activityManager ?: return
            // A null list means no process is in an error state.
            val processesInErrorState = activityManager.processesInErrorState ?: return
            for (processError in processesInErrorState) {
                if (processError.condition == ActivityManager.ProcessErrorStateInfo.NOT_RESPONDING && processError.uid == uid) {
                    val thread: Thread = Looper.getMainLooper().thread
                    val threadStatus: String = CrashStorage.getStackTrace(thread)
                    // Each distinct state of the main thread is reported only once
                    if (threadStatus != lastThreadState && CrashStorage.isRelevantThread(thread)) {
                        lastThreadState = threadStatus
                        CrashReport.CrashReportFactory.createReport(processError.shortMsg, threadStatus).save()
                    }
                }
            }
        } catch (t: Throwable) {
            CrashShield.report(t, AnrWatchdog::class.java)
        }
    }

    @JvmStatic
    fun start() {
        if (CrashShield.isReported(AnrWatchdog::class.java)) {
            return
        }

        try {
            // First check runs at once, then every 500 ms; a slow run delays the next instead of
            // overlapping it.
            executor?.scheduleAtFixedRate(checkRunnable, 0, 500, TimeUnit.MILLISECONDS)
        } catch (t: Throwable) {
            CrashShield.report(t, AnrWatchdog::class.java)
        }
    }
}
