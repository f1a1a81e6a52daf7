/*
 * Bridges ResponseListener to ResultCallback<JSONArray>: the response's "data" array goes to
 * onSuccess, the error message to onError.
 */
package app.api2

import errors.NetworkError
import listeners.ResponseListener
import com.welvodor.utils.ResultCallback
import org.json.JSONArray
import org.json.JSONObject

/**
 * ArrayDataRawCallback — extracts response.getJSONArray("data").
 */
class ArrayDataRawCallback(private val callback: ResultCallback<JSONArray>) : ResponseListener {

    override fun onError(error: NetworkError) {
        // A NetworkError whose message is null makes !! throw instead of calling onError.
        callback.onError(error.message!!)
    }

    override fun onResponse(response: JSONObject) {
        val array = response.getJSONArray("data")
        callback.onSuccess(array)
    }
}
