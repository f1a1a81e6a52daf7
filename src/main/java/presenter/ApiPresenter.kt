/*
 * Sends two kinds of request, each answered through the JsonCallback view. fetchData turns the
 * array request's elements into a list for onListLoaded, and sendEvent passes the object answer to
 * onObjectLoaded. Nothing is kept between calls.
 */
package presenter

import api.callbacks.JsonCallback
import app.api2.RestApi
import com.welvodor.utils.ResultCallback
import org.json.JSONArray
import org.json.JSONObject

/**
 * Loads a list of test objects, or sends an event, and hands the answer to the view.
 */
class ApiPresenter(private val restApi: RestApi, val view: JsonCallback) {

    // Each element of "data" is handed on as it is, in order. A failure gives an empty list.
    fun fetchData(url: String, params: Map<String, String>) {
        restApi.fetchDefaultArrayO0(url, params, object : ResultCallback<JSONArray> {
            override fun onSuccess(data: JSONArray) {
                val items = ArrayList<JSONObject>()
                for (i in 0 until data.length()) {
                    // Each element must be a JSON object; getJSONObject throws JSONException for
                    // anything else.
                    items.add(data.getJSONObject(i))
                }
                view.onListLoaded(items)
            }

            override fun onError(message: String) {
                // The view sees a failure and an empty answer alike.
                view.onListLoaded(ArrayList())
            }
        })
    }

    // Events go to the v4 API, as the other trigger_event_count callers send them. A failure
    // reaches the view as an object holding only "error".
    fun sendEvent(url: String, params: Map<String, String>) {
        restApi.fetchV4Object2(url, params, object : ResultCallback<JSONObject> {
            override fun onSuccess(data: JSONObject) {
                view.onObjectLoaded(data)
            }

            override fun onError(message: String) {
                view.onObjectLoaded(JSONObject().put("error", message))
            }
        })
    }
}
