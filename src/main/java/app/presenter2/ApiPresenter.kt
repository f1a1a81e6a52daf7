/*
 * Connects a RestApi to a TransactionsView. Each public method sends one request with the given
 * URL and parameters, then passes the callback result to the view. A JSONArray result is turned
 * into a list of IndividualModule, one element at a time, before it is shown. A single JSONObject
 * is shown either as its message text or as raw JSON. In all three methods a network error drops
 * the error string and shows one fixed connection message.
 */
package app.presenter2

import app.api2.RestApi
import app.model.IndividualModule
import com.google.gson.Gson
import com.welvodor.AppController
import com.welvodor.utils.ResultCallback
import org.json.JSONArray
import org.json.JSONObject
import transactions.TransactionsView

class ApiPresenter(private val restApi: RestApi, val view: TransactionsView) {
    private val gson = Gson()

    /**
     * Each element goes through the AppController singleton's parseConceptJourney in array order.
     * If an element is not a JSON object, getJSONObject throws JSONException, and that escapes the
     * success callback.
     */
    private fun parseItems(data: JSONArray): List<IndividualModule> {
        val items: MutableList<IndividualModule> = mutableListOf()
        for (i in 0 until data.length()) {
            items.add(AppController.getInstance().parseConceptJourney(data.getJSONObject(i)))
        }
        return items
    }

    fun fetchList(url: String, params: Map<String, String>) {
        restApi.fetchDefaultArray(url, params, object : ResultCallback<JSONArray> {
            override fun onSuccess(data: JSONArray) {
                val items = parseItems(data)
                view.showTransactions(items)
            }

            override fun onError(error: String) {
                view.showError("Please check your internet connection.")
            }
        })
    }

    fun submitForm(url: String, params: Map<String, String>) {
        restApi.fetchDefaultObjectT1(url, params, object : ResultCallback<JSONObject> {
            override fun onSuccess(data: JSONObject) {
                try {
                    // If "message" is missing, getString throws JSONException, and the catch shows
                    // the generic text in its place.
                    view.showMessage(data.getString("message"))
                } catch (e: Exception) {
                    view.showMessage("Something went wrong!")
                }
            }

            override fun onError(error: String) {
                view.showError("Please check your internet connection.")
            }
        })
    }
    fun submitAndDisplay(url: String, params: Map<String, String>) {
        restApi.fetchDefaultObject(url, params, object : ResultCallback<JSONObject> {
            override fun onSuccess(data: JSONObject) {
                // The catch covers only view.showJson. If the view throws, showJson is called
                // again with an object holding a single "error" key.
                try {
                   view.showJson(data)
                } catch (e: Exception) {
                    val error=JSONObject()
                    error.put("error","Something went wrong!")
                    view.showJson(error)
                }
            }

            override fun onError(error: String) {
                view.showError("Please check your internet connection.")
            }
        })
    }
}
