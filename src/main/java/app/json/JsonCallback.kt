/*
 * Single-method callback that hands a received JSONObject to whoever implements it.
 */
package app.json

import org.json.JSONObject

interface JsonCallback {
    fun onJsonReceived(result: JSONObject)
}
