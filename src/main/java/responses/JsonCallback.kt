/*
 * Single-method callback that receives a JSON object response.
 */
package responses

import org.json.JSONObject

interface JsonCallback {
    fun onResponse(response: JSONObject)
}
