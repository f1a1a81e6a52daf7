/*
 * Adapts a network response listener to a result callback that delivers the "data" array of the
 * add-on list reply and logs both the reply and any error. An error with HTTP status 401 reaches
 * the caller as "Token expired"; any other error is passed on by its own message.
 */
package app.api2

import errors.NetworkError

import android.util.Log

import listeners.ResponseListener

import com.welvodor.utils.ResultCallback

import org.json.JSONArray
import org.json.JSONObject

class AddOnsListCallback(
    private val callback: ResultCallback<JSONArray>
) : ResponseListener {

    override fun onError(error: NetworkError?) {
        Log.e("get_Plans_list","getAddOns: error " + error)
        if (error!!.statusCode() == 401) {
            callback.onError("Token expired")
            return
        }
        callback.onError(error.message!!)
    }

    override fun onResponse(response: JSONObject?) {
        Log.e("RestApi", "onGetAddon: $response")
        Log.e("get_Plans_list","getAddOns: response " + response)
        val responseData = response?.getJSONArray("data")
        callback.onSuccess(responseData!!)
    }
}
