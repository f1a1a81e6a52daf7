package app.api2

import errors.NetworkError
import android.util.Log
import listeners.ResponseListener
import com.welvodor.utils.ResultCallback
import org.json.JSONObject

/**
 * Callback for test report responses; passes on the whole response when it has "data".
 */
class TestReportCallback(private val callback: ResultCallback<JSONObject>) : ResponseListener {

    override fun onResponse(response: JSONObject?) {
        Log.e("RestApi", "test_report: $response")

        // Only presence is checked. A "data" of any type, even JSON null, counts as success, and
        // the whole response is passed on.
        if (response!!.has("data")) {
            callback.onSuccess(response)
        } else {
            callback.onError("something went wrong")
        }
    }

    override fun onError(error: NetworkError?) {
        callback.onError("error: ${error!!.message}")
    }
}
