/*
 * Every call goes through fetchV4Object2, and the url, compared with "trigger_event_count",
 * chooses the view method that receives a success.
 */
package presenter

import app.api2.RestApi
import com.welvodor.utils.ResultCallback
import org.json.JSONObject

/**
 * Sends small calls that a screen makes besides its own loading, such as trigger_event_count.
 * The event count's answer goes to onEventCountResponse, any other call's to onApiSuccess.
 */
class CommonPresenter(private val restApi: RestApi, val view: CommonView) {
    fun callApi(url: String, params: Map<String, String>) {
        restApi.fetchV4Object2(url, params, object : ResultCallback<JSONObject> {
            override fun onSuccess(data: JSONObject) {
                // This is an exact string match, so the url passed must be the bare name, or the
                // answer goes to onApiSuccess.
                if (url == "trigger_event_count") {
                    view.onEventCountResponse(data)
                } else {
                    view.onApiSuccess(data)
                }
            }

            override fun onError(message: String) {
                val error = JSONObject()
                error.put("error", message)
                // Errors go to onApiError whatever the url.
                view.onApiError(error)
            }
        })
    }
}
