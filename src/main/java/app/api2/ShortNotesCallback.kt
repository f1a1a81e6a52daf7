/*
 * Logs both outcomes and adapts the response listener to a JSON object callback. Success delivers
 * the response's "data" object, and failure delivers the error's message.
 */
package app.api2

import errors.NetworkError
import android.util.Log
import listeners.ResponseListener
import com.welvodor.utils.ResultCallback
import org.json.JSONObject

class ShortNotesCallback(private val callback: ResultCallback<JSONObject>) : ResponseListener {

    override fun onError(anError: NetworkError?) {
        Log.e("check_short_notes", "onError: $anError")
        callback.onError(anError?.message!!)
    }

    override fun onResponse(response: JSONObject) {
        Log.e("check_short_notes", "onResponse: $response")
        callback.onSuccess(response.getJSONObject("data"))
    }
}
