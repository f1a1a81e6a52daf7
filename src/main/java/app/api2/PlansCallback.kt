/*
 * Logs the plans response under two tags and delivers its "data" object; HTTP 401 errors are
 * reported as "Token expired", others by their message.
 */
package app.api2

import errors.NetworkError
import android.util.Log
import listeners.ResponseListener
import com.welvodor.utils.ResultCallback
import org.json.JSONObject

class PlansCallback(private val callback: ResultCallback<JSONObject>) : ResponseListener {

    override fun onResponse(response1: JSONObject?) {
        Log.e("RestApi", "plans: ${response1}")
        Log.e("get_Plans_list", "onResponse: ${response1}")


        val response=response1?.getJSONObject("data")
        callback.onSuccess(response!!)
    }

    override fun onError(error: NetworkError?) {
        Log.e("get_Plans_list", "error: ${error}")

        // The status is checked before message is read, so a 401 needs no message while any other
        // status does.
        if (error!!.statusCode()==401) {
            callback.onError("Token expired")
        }else{
            callback.onError(error.message!!)
        }

    }
}
