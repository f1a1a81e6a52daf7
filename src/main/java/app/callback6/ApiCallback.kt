/*
 * Receives an operation's results: a raw JSON response, a parsed question list, an error message,
 * or progress counts.
 */
package app.callback6

import app.model.SpeedTestQuestion
import org.json.JSONException
import org.json.JSONObject

interface ApiCallback {

    fun onResponse(response: JSONObject)

    @Throws(JSONException::class)
    fun onListLoaded(list: List<SpeedTestQuestion>)

    fun onError(error: String)

    fun onProgress(current: Int, total: Int)
}
