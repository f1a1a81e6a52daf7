/*
 * Screen contract that receives a JSON result, a message, SpeedTest items, or lists of JSON
 * objects.
 */
package app.view

import app.model.SpeedTest
import org.json.JSONObject

interface SpeedTestView {

    fun showListResult(data: JSONObject)

    fun showListMessage(message: String)

    fun showListItems(items: MutableList<SpeedTest>)

    fun showListNames(items: List<JSONObject>)

    fun showListPages(items: List<JSONObject>)
}
