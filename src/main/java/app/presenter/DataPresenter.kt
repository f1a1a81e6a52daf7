/*
 * Fetches a JSON object through the REST client and hands the view exactly one response, whether
 * the fetch succeeds or fails.
 */
package app.presenter

import app.api2.RestApi
import com.welvodor.utils.ResultCallback
import org.json.JSONObject
import responses.JsonCallback

class DataPresenter(private val restApi: RestApi, val view: JsonCallback) {

    fun loadData(url: String, params: Map<String, String>) {
        restApi.fetchDefaultObject(url, params, object : ResultCallback<JSONObject> {
            override fun onSuccess(data: JSONObject) {
                view.onResponse(data)
            }

            override fun onError(errorMessage: String) {
                // Errors are wrapped so the view has a single entry point; onError("timeout")
                // gives {"error":"timeout"}, so the view must check for the error key.
                val dates = JSONObject()
                dates.put("error", errorMessage)
                view.onResponse(dates)
            }
        })
    }
}
