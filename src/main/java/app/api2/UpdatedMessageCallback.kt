/*
 * Reads the "message" string nested inside the response's "data" object and passes it to a string
 * callback; errors forward their message unchanged.
 */
package app.api2

import errors.NetworkError
import listeners.ResponseListener
import com.welvodor.utils.ResultCallback
import org.json.JSONObject

class UpdatedMessageCallback(private val callback: ResultCallback<String>) : ResponseListener {

    override fun onError(anError: NetworkError) {
        callback.onError(anError.message!!)
    }

    override fun onResponse(response: JSONObject) {
        val data = response.getJSONObject("data")
        callback.onSuccess(data.getString("message"))
    }
}
