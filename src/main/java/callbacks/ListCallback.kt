/*
 * Contract for receiving a list of JSON objects or an error message.
 */
package callbacks

import org.json.JSONObject

interface ListCallback {

    fun onListLoaded(items: List<JSONObject>)

    fun onError(message: String)
}
