/*
 * View contract that receives one JSON object to display.
 */
package app.view

import org.json.JSONObject

interface DetailsView {
    fun showItem(data: JSONObject)
}
