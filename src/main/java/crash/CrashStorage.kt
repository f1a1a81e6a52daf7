/*
 * Locates the report folder and lists its files. sendReports calls its callback at once, on the
 * caller's thread, with an error.
 */
package crash

import core.ApiResponse
import core.FeatureFlags
import java.io.File
import org.json.JSONArray

/**
 * Where crash and ANR reports are kept (the app's files, folder "crash_reports"), and their upload.
 */
object CrashStorage {
    /**
     * mkdirs on every call creates the folder the first time and does nothing once it exists.
     */
    fun reportDir(): File = File(FeatureFlags.getApplicationContext().filesDir, "crash_reports").apply { mkdirs() }

    /**
     * listFiles gives null when the folder cannot be read; that becomes an empty list.
     */
    fun listReportFiles(): List<File> = reportDir().listFiles()?.filter { it.isFile } ?: emptyList()

    /** No reporting service is set up: the upload is answered with an error, so the reports stay. */
    fun sendReports(name: String, reports: JSONArray, callback: (ApiResponse) -> Unit) {
        callback(ApiResponse("no reporting service for $name", null))
    }

    fun getStackTrace(thread: Thread): String = thread.stackTrace.joinToString("\n") { it.toString() }

    /** A thread is relevant when the app's own code is on its stack. */
    fun isRelevantThread(thread: Thread): Boolean = thread.stackTrace.any { it.className.startsWith("com.welvodor") }
}
