/*
 * Logs the order-creation response under the "RestApi" tag and delivers the object under its
 * "data" key; failures pass on only their message text.
 */
package app.api2

import android.util.Log
import listeners.ResponseListener
import com.welvodor.utils.ResultCallback
import errors.NetworkError
import org.json.JSONObject

internal class OrderIdCallback(
    private val callback: ResultCallback<JSONObject>
) : ResponseListener {

    override fun onError(error: NetworkError?) {
        callback.onError(error!!.message!!)
    }

    override fun onResponse(response: JSONObject?) {
        Log.e("RestApi", "createOrderId: $response")
        callback.onSuccess(response!!.getJSONObject("data"))
    }
}
