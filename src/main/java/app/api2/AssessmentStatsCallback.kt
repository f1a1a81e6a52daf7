/*
 * Logs the response and forwards the whole response object, not its "data" field, to a JSON object
 * callback; error messages are forwarded unchanged.
 */
package app.api2

import errors.NetworkError
import android.util.Log
import listeners.ResponseListener
import com.welvodor.utils.ResultCallback
import org.json.JSONObject

class AssessmentStatsCallback(private val callback: ResultCallback<JSONObject>) :
    ResponseListener {

    override fun onError(anError: NetworkError) {
        callback.onError(anError.message!!)
    }

    override fun onResponse(response: JSONObject) {
        Log.e("RestApi", "getAssessmentStats: $response")
        // If the receiving callback's success handler throws, the exception is caught and reported
        // through that callback's error handler.
        try {
            callback.onSuccess(response)
        } catch (e: Exception) {
            e.printStackTrace()
            callback.onError(e.message ?: e.toString())
        }
    }

}
