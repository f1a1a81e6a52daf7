package app.api2

import errors.NetworkError
import android.util.Log
import listeners.ResponseListener
import com.welvodor.utils.ResultCallback
import org.json.JSONObject

class FullSolutionCallback(private val callback: ResultCallback<JSONObject>) : ResponseListener {
    override fun onError(error: NetworkError) {
        callback.onError(error.message!!)
    }

    override fun onResponse(response: JSONObject?) {

        try {
            Log.e("check_full_solution", "onResponse $response")
            val data = response!!.getJSONObject("data")
            callback.onSuccess(data)
        } catch (e: Exception) {
            // A null response or a missing "data" is logged and reported to the callback as an
            // error.
            Log.e("check_full_solution", "onResponse ${e.message}")
            callback.onError(e.message ?: e.toString())
        }
    }

}
