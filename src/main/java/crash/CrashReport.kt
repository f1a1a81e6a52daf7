/*
 * Pairs a file with its JSON. The factory builds new reports holding type, reason, stack and
 * timestamp, and names their file; fromFile reads stored ones back. save writes the JSON to that
 * file, and send does only the same.
 */
package crash

import java.io.File
import org.json.JSONObject

/**
 * One crash or ANR report, kept as a JSON file in CrashStorage's folder.
 */
class CrashReport private constructor(private val file: File, private val json: JSONObject) : Comparable<CrashReport> {
    enum class Type { CrashShield, Anr }

    fun isValid(): Boolean = json.has("timestamp") && json.has("reason")

    /** Older reports first. */
    override fun compareTo(other: CrashReport): Int =
        json.optLong("timestamp").compareTo(other.json.optLong("timestamp"))

    fun save() {
        file.writeText(json.toString())
    }

    fun delete() {
        file.delete()
    }

    /** Kept to be sent with the next upload. */
    fun send() = save()

    override fun toString(): String = json.toString()

    object CrashReportFactory {
        fun fromFile(file: File): CrashReport =
            CrashReport(file, runCatching { JSONObject(file.readText()) }.getOrDefault(JSONObject()))

        fun createReport(reason: String?, stackTrace: String): CrashReport = make(Type.Anr, reason, stackTrace)

        fun create(throwable: Throwable?, type: Type): CrashReport =
            make(type, throwable?.toString(), throwable?.stackTraceToString() ?: "")

        private fun make(type: Type, reason: String?, stackTrace: String): CrashReport {
            val now = System.currentTimeMillis()
            val json = JSONObject().put("type", type.name).put("reason", reason ?: "").put("stack", stackTrace).put("timestamp", now)
            // A CrashShield report made at time 42 is named "crashshield_42.json" inside the
            // reports folder.
            return CrashReport(File(CrashStorage.reportDir(), "${type.name.lowercase()}_$now.json"), json)
        }
    }
}
