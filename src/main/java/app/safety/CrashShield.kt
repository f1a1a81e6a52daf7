/*
 * Reports throwables only after enable() has been called. Each report records the reporting object
 * in a weak-keyed set, then sends an error log and a CrashShield-typed crash report when the
 * crash-reporting flag is on. Finally it hands the throwable to rethrowOnMainThread. isReported
 * reads the same set, which lets a posted runnable see whether it has already reported itself.
 */
package app.safety

import android.os.Handler
import android.os.Looper
import app.crashreport.ErrorLogger
import core.FeatureFlags
import crash.CrashReport
import java.util.Collections
import java.util.WeakHashMap

object CrashShield {

    private var enabled = false
    /**
     * Weak keys let recorded objects be garbage-collected once nothing else holds them, so the set
     * does not keep reporters alive.
     */
    private val reportedObjects = Collections.newSetFromMap(WeakHashMap<Any?, Boolean?>())

    @JvmStatic
    fun enable() { enabled = true }

    @JvmStatic
    fun report(throwable: Throwable?, where: Any) {
        // Before enable() is called, reports are dropped entirely, including the record of where.
        if (!enabled) return
        // Recorded even when the crash-reporting flag is off, so isReported reflects every call
        // made after enable().
        reportedObjects.add(where)
        if (FeatureFlags.isCrashReportingEnabled()) {
            ErrorLogger.logCrash(throwable)
            CrashReport.CrashReportFactory.create(throwable, CrashReport.Type.CrashShield).send()
        }
        rethrowOnMainThread(throwable)
    }

    /**
     * Whether exceptions are rethrown on the main thread; this is always off.
     */
    @JvmStatic
    fun isEnabled(): Boolean = false

    @JvmStatic
    fun isReported(where: Any): Boolean {
        return reportedObjects.contains(where)
    }

    /**
     * Rethrows the exception on the main thread, wrapped in a RuntimeException.
     *
     * @param throwable the exception to be wrapped with RuntimeException
     */
    @JvmStatic
    fun rethrowOnMainThread(throwable: Throwable?) {
        if (!isEnabled()) return
        val mainHandler = Handler(Looper.getMainLooper())
        val runnable: Runnable = object : Runnable {
            override fun run() {
                // The runnable passes itself as where to report, so once it has reported, this
                // check ends any further run.
                if (isReported(this)) {
                    return
                }
                try {
                    throw RuntimeException(throwable)
                } catch (t: Throwable) {
                    report(t, this)
                }
            }
        }
        mainHandler.post(runnable)
    }
}
