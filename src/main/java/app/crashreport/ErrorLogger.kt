/*
 * Logs at error level under the tag CrashShield, with the stack trace when one is given.
 */
package app.crashreport

import android.util.Log

/**
 * Writes a crash caught by CrashShield to the log.
 */
object ErrorLogger {
    fun logCrash(throwable: Throwable?) {
        Log.e("CrashShield", "caught", throwable)
    }
}
