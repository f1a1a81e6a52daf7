/*
 * Listener handed a finished JSONObject; declares no checked exception.
 */
package listeners2

import org.json.JSONObject

interface JsonListener {
    fun onJsonReady(json: JSONObject)
}
