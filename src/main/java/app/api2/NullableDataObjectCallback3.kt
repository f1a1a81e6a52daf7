/*
 * Delivers the object under a response's "data" key; the safe call lets a null response through to
 * the !! on the extracted value, which throws before the callback runs.
 */
package app.api2

import listeners.ResponseListener
import com.welvodor.utils.ResultCallback
import errors.NetworkError
import org.json.JSONObject

internal class NullableDataObjectCallback3(
    private val callback: ResultCallback<JSONObject>
) : ResponseListener {

    override fun onError(error: NetworkError?) {
        callback.onError(error!!.message!!)
    }

    override fun onResponse(response: JSONObject?) {
        val jsonObject = response?.getJSONObject("data")
        callback.onSuccess(jsonObject!!)
    }
}
