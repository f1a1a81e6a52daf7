/*
 * Display contract with five JSONObject entry points and a list of plans.
 */
package views

import org.json.JSONObject

interface ProfileView {
    fun showProfile(data: JSONObject)
    fun showSummary(data: JSONObject)
    fun showDetails(data: JSONObject)
    fun showStatus(data: JSONObject)
    fun showHistory(data: JSONObject)
    fun showPlans(plans: List<JSONObject>)
}
