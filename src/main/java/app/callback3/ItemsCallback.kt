/*
 * Callback that receives a loaded list of JSON objects, which may be null.
 */
package app.callback3

import org.json.JSONObject

interface ItemsCallback {
    fun onItemsLoaded(itemList: List<JSONObject>?)
}
