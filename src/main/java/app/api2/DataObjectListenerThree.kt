/*
 * Passes the "data" object of each response to a callback typed for a nullable JSONObject;
 * getJSONObject throws rather than returning null, so null is never delivered.
 */
package app.api2

import errors.NetworkError
import listeners.ResponseListener
import com.welvodor.utils.ResultCallback
import org.json.JSONObject

class DataObjectListenerThree(private val callback: ResultCallback<JSONObject?>) :
    ResponseListener {
    override fun onError(error: NetworkError) {
        callback.onError(error.message!!)
    }

    override fun onResponse(response: JSONObject) {
        val jsonObject = response.getJSONObject("data")
        callback.onSuccess(jsonObject)
    }
}
