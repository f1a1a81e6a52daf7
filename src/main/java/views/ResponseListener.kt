/*
 * Three JSONObject callbacks; @Throws declares JSONException on onPayload for Java callers.
 */
package views

import org.json.JSONException
import org.json.JSONObject

interface ResponseListener {
    fun onResponse(data: JSONObject)
    fun onDetails(data: JSONObject)

    @Throws(JSONException::class)
    fun onPayload(data: JSONObject)
}
