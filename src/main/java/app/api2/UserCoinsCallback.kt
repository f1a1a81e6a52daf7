/*
 * Logs the coin response, unwraps its "data" object for the ResultCallback, and turns parse
 * failures and network errors alike into onError strings.
 */
package app.api2

import errors.NetworkError
import android.util.Log
import listeners.ResponseListener
import com.welvodor.utils.ResultCallback
import org.json.JSONObject

/**
 * Callback for getUserCoins API responses.
 */
class UserCoinsCallback(private val callback: ResultCallback<JSONObject>) : ResponseListener {

    override fun onResponse(response1: JSONObject?) {
        Log.e("get_Plans_list", "getUserCoins: "+"response "+response1)
        try {
            val response = response1!!.getJSONObject("data")
            callback.onSuccess(response)
        } catch (e: Exception) {
            Log.e("get_Plans_list", "getUserCoins: "+"catch "+e.message)
            e.printStackTrace()
            // A null response1 gives a NullPointerException whose message may be null, so
            // toString() is the fallback text.
            callback.onError(e.message ?: e.toString())
        }
    }

    override fun onError(error: NetworkError?) {
        Log.e("get_Plans_list", "getUserCoins: error "+error)
        callback.onError(error!!.message!!)
    }
}
