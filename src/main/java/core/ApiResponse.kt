/*
 * Both values are fixed at construction and either may be null; CrashStorage's answer sets only
 * the error.
 */
package core

import org.json.JSONObject

/**
 * The answer to an upload of reports: an error, or the JSON the service sent.
 */
class ApiResponse(private val error: String?, private val jsonObject: JSONObject?) {
    fun getError(): String? = error

    fun getJsonObject(): JSONObject? = jsonObject
}
