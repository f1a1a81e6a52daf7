/*
 * Forwards RestApi results to a JsonResultListener. One method delivers a single JSON object; the
 * other flattens a JSON array into a list of objects. Failures never get a separate listener call:
 * they arrive as an object with an "error" key, or as an empty list.
 */
package app.presenter4

import app.api2.RestApi
import com.welvodor.utils.ResultCallback
import org.json.JSONArray
import org.json.JSONObject

class CouponPresenter(
    private val restApi: RestApi,
    val view: callbacks3.JsonResultListener
) {

    fun loadObject(url: String, params: MutableMap<String, String>) {
        restApi.fetchV2ObjectK(url, params, object : ResultCallback<JSONObject> {
            override fun onSuccess(success: JSONObject) {
                view.onResultReceived(success)
            }

            override fun onError(error: String) {
                val obj = JSONObject()
                obj.put("error", error)
                view.onResultReceived(obj)
            }
        })
    }

    fun loadArray(url: String, params: MutableMap<String, String>) {
        restApi.fetchDefaultObjectF1b(url, params, object : ResultCallback<JSONArray> {
            override fun onSuccess(success: JSONArray) {
                val list = ArrayList<JSONObject>()
                // Treats every array element as an object; getJSONObject throws JSONException on
                // any other element type.
                for (i in 0 until success.length()) {
                    list.add(success.getJSONObject(i))
                }
                view.onItemsLoaded(list)
            }

            override fun onError(error: String) {
                view.onItemsLoaded(arrayListOf())
            }
        })
    }
}
