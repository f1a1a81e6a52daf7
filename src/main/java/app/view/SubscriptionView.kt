/*
 * Screen contract that receives a JSON list, a toast string or one JSON object.
 */
package app.view

import org.json.JSONObject

interface SubscriptionView {

    fun showBulk(items: List<JSONObject>)
    fun showToast(message: String)
    fun showMessageData(data: JSONObject)
}
