/*
 * Loads subscription data for a SubscriptionView through RestApi. loadList turns a JSON array into
 * a list of objects for showBulk, and loadSubscriptionScreen passes the whole response object to
 * showMessageData. Failures reach the same view methods as an empty list or as a JSONObject with
 * an "error" entry.
 */
package app.presenter6

import android.util.Log
import app.api2.RestApi
import app.view.SubscriptionView
import com.welvodor.utils.ResultCallback
import org.json.JSONArray
import org.json.JSONObject

class SubscriptionPresenter(
    private val restApi: RestApi,
    val view: SubscriptionView
) {
    fun loadList(url: String, params: Map<String, String>) {
        // Each array element must be a JSON object, or getJSONObject throws. An empty list stands
        // in for any error.
        restApi.fetchDefaultArrayK(url, params, object : ResultCallback<JSONArray> {
            override fun onSuccess(data: JSONArray) {
                val list = mutableListOf<JSONObject>()
                for (i in 0 until data.length()) {
                    list.add(data.getJSONObject(i))
                }
                view.showBulk(list)
            }

            override fun onError(errorMessage: String) {
                val list = mutableListOf<JSONObject>()
                view.showBulk(list)
            }
        }
        )
    }

    fun loadSubscriptionScreen(url: String, params: Map<String, String>) {
        restApi.fetchV4ObjectP1(url, params, object : ResultCallback<JSONObject> {
            override fun onSuccess(response: JSONObject) {
                // The try covers the logging and the view call, so an exception thrown inside
                // showMessageData is caught here instead of escaping the callback.
                try {
                    Log.e("get_full_data", "getSubscriptionScreenData: data $response")
                    view.showMessageData(response)
                } catch (e: Exception) {
                    e.printStackTrace()
                    view.showToast("")
                }
            }

            override fun onError(errorMessage: String) {
                // Handle error case
                Log.e("get_full_data", "getUserCoins: onError $errorMessage")
                // The error message goes under "error", so showMessageData receives failures
                // through the same object-shaped argument.
                val errorData  = JSONObject().apply {
                    put("error", errorMessage)
                }
               view.showMessageData(errorData)

            }
        })
    }

}
