/*
 * Runs three requests through RestApi and hands each outcome to a ResponseListener as a
 * JSONObject, so success and failure share one callback per request. Failures become an object
 * with a single "error" key.
 */
package presenters

import app.api2.RestApi
import com.welvodor.utils.ResultCallback
import org.json.JSONObject
import views.ResponseListener

class ProfilePresenter(private val restApi: RestApi, val view: ResponseListener) {

    fun fetchData(baseUrl : String, params: Map<String, String>) {
        restApi.fetchV4Object2(baseUrl, params, object : ResultCallback<JSONObject> {
            override fun onSuccess(data: JSONObject) {
                view.onResponse(data)
            }

            // The RestApi message goes under "error" unchanged, and that key is the only marker of
            // failure here.
            override fun onError(errorMessage: String) {
                val errorObject = JSONObject()
                errorObject.put("error", errorMessage)
                view.onResponse(errorObject)
            }
        })
    }

    fun fetchDetails(baseUrl : String, params: Map<String, String>) {
        restApi.fetchDefaultObjectR0(baseUrl, params, object : ResultCallback<JSONObject> {
            override fun onSuccess(data: JSONObject) {
                // The payload is the nested "data" object. A response without it is reported as a
                // "Data not found" error instead of being passed on whole.
                if (data.has("data")) {
                    val res = data.getJSONObject("data")
                    view.onPayload(res)
                } else {
                    val errorObject = JSONObject()
                    errorObject.put("error", "Data not found")
                    view.onPayload(errorObject)
                }
            }

            // Unlike the other two methods, this drops the server message and uses fixed text.
            override fun onError(errorMessage: String) {
                val errorObject = JSONObject()
                errorObject.put("error", "something went wrong")
                view.onPayload(errorObject)
            }
        })
    }

    fun fetchStatus(baseUrl: String, params: Map<String, String>) {
        restApi.verifyJourneyV3(baseUrl, params, object : ResultCallback<JSONObject> {
            override fun onSuccess(data: JSONObject) {
                view.onDetails(data)
            }

            override fun onError(errorMessage: String) {
                val errorObject = JSONObject()
                errorObject.put("error", errorMessage)
                view.onDetails(errorObject)
            }
        })
    }
}
