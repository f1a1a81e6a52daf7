/*
 * Sends four RestApi requests, each reporting to one CheckoutView method through an anonymous
 * ResultCallback. loadRewards folds a failure into a JSONObject with an "error" key, while the
 * other three report failures through scheduleConnectionCheck. submitPayment pulls single fields
 * out of the response before calling the view; loadHistory and loadPlans turn a JSON array into a
 * list of JSONObjects.
 */
package rewards

import app.api2.RestApi
import com.welvodor.utils.ResultCallback
import contract.CheckoutView
import org.json.JSONArray
import org.json.JSONObject

class RewardPresenter(private val restApi: RestApi, val view: CheckoutView) {

    fun loadRewards(url: String, params: Map<String, String>) {

        restApi.fetchV2ObjectK(
            url,
            params,
            object : ResultCallback<JSONObject> {
                override fun onSuccess(data: JSONObject) {
                    view.onCouponResponse(data)
                }

                override fun onError(errorMessage: String) {
                    val json = JSONObject()

                    json.put("error", errorMessage)

                    view.onCouponResponse(json)
                }
            }
        )
    }

    fun submitPayment(url: String, params: Map<String, String>) {
        restApi.fetchV2ObjectL(
            url,
            params,
            object : ResultCallback<JSONObject> {
                override fun onSuccess(data: JSONObject) {
                    // Both "message" and "status" must be present; getString throws if either is
                    // absent.
                    val status = data.getString("message")
                    val reward_status = data.getString("status")
                    // A status of "false" in any letter case sends a blank amount, 0 points and
                    // "0" deducted along with the message; otherwise each optional field becomes
                    // "" when the key is absent.
                    if (reward_status.equals("false", ignoreCase = true)) {
                        view.onRewardPointsApplied("", 0, "0", status)
                    } else {
                        val payable_amount = if (data.has("payable_amount")) data.getString("payable_amount") else ""
                        val pending_reward_points = if (data.has("pending_reward_points")) data.getString("pending_reward_points") else ""
                        val deducted_reward_points = if (data.has("deducted_reward_points")) data.getString("deducted_reward_points") else ""
                        // Pending points are parsed to Int, so "40" gives 40, while "" or "12.5"
                        // gives 0; the amount and deducted points stay strings.
                        view.onRewardPointsApplied(payable_amount, pending_reward_points.toIntOrNull() ?: 0, deducted_reward_points, status)

                    }
                }
                override fun onError(errorMessage: String) {
                    // Fixed text is shown here, and errorMessage is dropped.
                    view.scheduleConnectionCheck("Please check your internet connection.")
                }

            }
        )
    }

    fun loadHistory(url: String, params: Map<String, String>) {
        restApi.fetchDefaultArrayK(
            url,
            params,
            object : ResultCallback<JSONArray> {

                override fun onSuccess(data: JSONArray) {
                    val list = mutableListOf<JSONObject>()
                    for (i in 0 until data.length()) {
                        list.add(data.getJSONObject(i))
                    }
                    view.onAddOnsLoaded(list)
                }

                override fun onError(errorMessage: String) {
                    // Unlike submitPayment, this passes the raw errorMessage to the view.
                    view.scheduleConnectionCheck(errorMessage)
                }
            }
        )
    }

    fun loadPlans(url: String, params: Map<String, String>) {

        restApi.fetchDefaultObjectA1(
            url,
            params,
            object : ResultCallback<JSONObject> {

                override fun onSuccess(data: JSONObject) {
                    // The array must sit under "plan_list"; if that key is missing, getJSONArray
                    // throws and onPlansLoaded is never called.
                    val arr = data.getJSONArray("plan_list")
                    val list = mutableListOf<JSONObject>()

                    for (i in 0 until arr.length())
                        list.add(arr.getJSONObject(i))

                    view.onPlansLoaded(list)
                }

                override fun onError(errorMessage: String) {
                    view.scheduleConnectionCheck(errorMessage)
                }
            }
        )
    }
}
