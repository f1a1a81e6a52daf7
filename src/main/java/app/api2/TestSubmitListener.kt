/*
 * Accepts a test submission only when the response's data["response"] string is exactly "true",
 * passing the data object on success and an error text otherwise.
 */
package app.api2

import errors.NetworkError
import android.util.Log
import listeners.ResponseListener
import com.welvodor.utils.ResultCallback
import org.json.JSONObject

class TestSubmitListener(private val callback: ResultCallback<JSONObject?>) :
    ResponseListener {

    override fun onError(error: NetworkError) {
        error.printStackTrace()
        callback.onError("error: ${error.message}")
    }

    override fun onResponse(response: JSONObject) {
        Log.e("restApi", "submit: $response")
        val data = response.getJSONObject("data")
        val responseStatus = data.getString("response")
        // Any other value, such as "false" or "TRUE", gives the fixed submission error; a missing
        // key throws JSONException instead.
        if (responseStatus == "true") {
            callback.onSuccess(data)
        } else {
            callback.onError("error in submitting test")
        }
    }
}
