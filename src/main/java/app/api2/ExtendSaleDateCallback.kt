/*
 * Relays the sale-date extension reply to a result callback as the whole JSON object, with no
 * "data" field extracted. An error with HTTP status 401 is reported as "Token expired", any other
 * error by its message, and on a null reply neither callback method is called.
 */
package app.api2

import errors.NetworkError

import android.util.Log

import listeners.ResponseListener

import com.welvodor.utils.ResultCallback

import org.json.JSONObject

class ExtendSaleDateCallback(
    private val callback: ResultCallback<JSONObject>
) : ResponseListener {

    override fun onError(error: NetworkError?) {
        if (error!!.statusCode() == 401){
            callback.onError("Token expired")
            return
        }
        callback.onError(error.message!!)
    }

    override fun onResponse(response: JSONObject?) {
        Log.e("check_extend_sale_date","onResponse " + response)
        if (response != null) {
            callback.onSuccess(response)
        }
    }
}
