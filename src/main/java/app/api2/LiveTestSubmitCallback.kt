/*
 * Delivers the "data" object of a live-test submit response; failures are reported as the error's
 * string form after a "live test submit error:" prefix.
 */
package app.api2

import listeners.ResponseListener
import com.welvodor.utils.ResultCallback
import errors.NetworkError
import org.json.JSONObject

internal class LiveTestSubmitCallback(
    private val callback: ResultCallback<JSONObject>
) : ResponseListener {

    override fun onError(error: NetworkError?) {
        callback.onError("live test submit error: ${error!!}")
    }

    override fun onResponse(response: JSONObject?) {
        callback.onSuccess(response!!.getJSONObject("data"))
    }
}
