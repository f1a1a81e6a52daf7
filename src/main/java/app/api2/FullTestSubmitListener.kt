/*
 * Logs every outcome of a full test submission under the "submit_full_test" tag, then hands the
 * callback either the response's "data" object or a prefixed error text.
 */
package app.api2

import errors.NetworkError
import android.util.Log
import listeners.ResponseListener
import com.welvodor.utils.ResultCallback
import org.json.JSONObject

class FullTestSubmitListener(private val callback: ResultCallback<JSONObject>) :
    ResponseListener {
    override fun onError(error: NetworkError) {
        Log.e("submit_full_test", "submitTestSection onError $error")
        // The error's whole string form is used, not its message, so a missing message does not
        // throw here.
        callback.onError("live test submit error: $error")
    }

    override fun onResponse(response: JSONObject) {
        Log.e("submit_full_test", "submitTestSection onResponse $response")
        val data = response.getJSONObject("data")
        callback.onSuccess(data)

    }
}
