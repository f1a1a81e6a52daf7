/*
 * Passes the "data" JSONArray of each response to the wrapped ResultCallback; request failures
 * reach its onError as the error's message.
 */
package app.api2

import errors.NetworkError
import listeners.ResponseListener
import com.welvodor.utils.ResultCallback
import org.json.JSONArray
import org.json.JSONObject

/**
 * ArrayDataPlainCallback — same as ArrayDataCallback3.
 * Extracts "data" (JSONArray). On error: error.message.
 */
class ArrayDataPlainCallback(private val callback: ResultCallback<JSONArray>) : ResponseListener {

    override fun onError(error: NetworkError) {
        callback.onError(error.message!!)
    }

    override fun onResponse(response: JSONObject) {
        // A missing or non-array "data" makes getJSONArray throw before onSuccess runs.
        val array = response.getJSONArray("data")
        callback.onSuccess(array)
    }
}
