/*
 * Delivers the "data" object of a reply to a result callback. A network error and any failure to
 * read the reply, such as a null reply or a missing or non-object "data", are both reported with
 * the same internet-connection message.
 */
package app.api2

import errors.NetworkError

import listeners.ResponseListener

import com.welvodor.utils.ResultCallback

import org.json.JSONObject

class InternetErrorDataCallback(
    private val callback: ResultCallback<JSONObject>
) : ResponseListener {

    override fun onError(error: NetworkError?) {
        callback.onError("Please check your internet connection.")
    }

    override fun onResponse(response: JSONObject?) {
        try {
            val responseData = response!!.getJSONObject("data")
            callback.onSuccess(responseData)
        } catch (e: Exception) {
            e.printStackTrace()
            callback.onError("Please check your internet connection.")
        }
    }
}
