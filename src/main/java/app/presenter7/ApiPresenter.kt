/*
 * Forwards the result of a RestApi fetch to a JsonCallback view, turning failures into a JSON
 * object so the view receives JSON on both the success and the error path.
 */
package app.presenter7

import app.api2.RestApi
import app.json.JsonCallback
import com.welvodor.utils.ResultCallback
import org.json.JSONObject

// Haalt JSON data op via een API call
class ApiPresenter(private val restApi: RestApi, val view: JsonCallback) {

    fun request(url: String, params: Map<String, String>) {
        restApi.fetchDefaultObjectM(url, params, object : ResultCallback<JSONObject> {
            override fun onSuccess(data: JSONObject) {
                view.onJsonReceived(data)
            }

            override fun onError(errorMessage: String) {
                // The view gets no separate error call, so a failure arrives as a new JSON object
                // whose only key is error, holding the message.
                val errorData = JSONObject().apply {
                    put("error", errorMessage)
                }
                view.onJsonReceived(errorData)
            }
        })
    }
}
