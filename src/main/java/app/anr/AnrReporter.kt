/*
 * Starts ANR monitoring once per process and uploads stored crash reports. start() runs
 * uploadReports() when reporting is enabled, then starts AnrWatchdog. uploadReports() reads every
 * report file from CrashStorage, keeps the valid ones, sorts them with compareReports() and sends
 * the first five under "anr_reports". The send callback hands those same five to
 * onUploadResponse(), which deletes them only after a successful reply. Every method returns early
 * once CrashShield has a report for this class, and passes any Throwable it catches to
 * CrashShield.
 */
package app.anr

import config.ReportConfig
import core.ApiResponse
import core.FeatureFlags
import crash.CrashReport
import crash.CrashStorage
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import app.safety.CrashShield
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.min

object AnrReporter {
    /**
     * Set by the first start() before any work runs, so later calls return even if the upload or
     * watchdog start throws.
     */
    private val initialized = AtomicBoolean(false)

    @JvmStatic
    @Synchronized
    fun start() {
        if (CrashShield.isReported(AnrReporter::class.java)) {
            return
        }

        try {
            if (initialized.getAndSet(true)) {
                return
            }

            if (FeatureFlags.isReportingEnabled()) {
                uploadReports()
            }
            // Runs whether or not reporting is enabled; only the upload depends on the flag.
            AnrWatchdog.start()
        } catch (t: Throwable) {
            CrashShield.report(t, AnrReporter::class.java)
        }
    }

    @JvmStatic
    fun uploadReports() {
        if (CrashShield.isReported(AnrReporter::class.java)) {
            return
        }

        try {
            if (ReportConfig.isUploadDisabled()) {
                return
            }
            val reports: List<CrashReport> =
                CrashStorage.listReportFiles().map { file ->
                    CrashReport.CrashReportFactory.fromFile(file)
                }
            val validReports =
                reports.filter { it.isValid() }
            // compareReports() returns 0 when a comparison throws, so such a pair is treated as
            // equal instead of aborting the sort.
            val sorted: List<CrashReport> = validReports.sortedWith { o1, o2 ->
                return@sortedWith compareReports(o1, o2)
            }
            // At most five reports are sent at once
            val reportArray = JSONArray()
            // With 8 valid reports, indexes 0 to 4 are sent; with 3, all three are sent.
            for (i in 0 until min(sorted.size, 5)) {
                reportArray.put(sorted[i])
            }
            CrashStorage.sendReports("anr_reports", reportArray) { response ->
                onUploadResponse(sorted.take(min(sorted.size, 5)), response)
                Unit
            }
        } catch (t: Throwable) {
            CrashShield.report(t, AnrReporter::class.java)
        }
    }

    private fun compareReports(o1: CrashReport, o2: CrashReport): Int {
        if (CrashShield.isReported(AnrReporter::class.java)) {
            return 0
        }

        try {
            return o1.compareTo(o2)
        } catch (t: Throwable) {
            CrashShield.report(t, AnrReporter::class.java)
        }
        return 0
    }

    private fun onUploadResponse(
        validReports: List<CrashReport>,
        response: ApiResponse
    ) {
        if (CrashShield.isReported(AnrReporter::class.java)) {
            return
        }

        try {
            if (response.getError() == null) {
                val jsonResponse: JSONObject? = response.getJsonObject()
                // A null body never equals true; a body without "success" throws JSONException,
                // which is ignored, so the files stay for the next upload.
                if (jsonResponse?.getBoolean("success") == true) {
                    for (report in validReports) {
                        report.delete()
                    }
                }
            }
        } catch (e: JSONException) {
            // ignored
        } catch (th: Throwable) {
            CrashShield.report(th, AnrReporter::class.java)
        }
    }
}
