/*
 * Result callback: parsed JSON on success, or a bare failure signal.
 */
package practice

import org.json.JSONException
import org.json.JSONObject

interface ResponseListener {
    @Throws(JSONException::class)
    fun onSuccess(jsonObject: JSONObject)
    fun onFailure()
}
