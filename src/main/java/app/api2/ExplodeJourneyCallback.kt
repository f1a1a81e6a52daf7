/*
 * Hands the whole response object, not a "data" field, to a ResultCallback. A network error prints
 * its stack trace and forwards its message.
 */
package app.api2

import errors.NetworkError
import android.util.Log
import listeners.ResponseListener
import com.welvodor.utils.ResultCallback
import org.json.JSONObject

class ExplodeJourneyCallback(private val callback: ResultCallback<JSONObject>) : ResponseListener {
    override fun onError(error: NetworkError?) {
        error?.printStackTrace()
        callback.onError(error?.message!!)
    }

    override fun onResponse(response: JSONObject?) {
        try {
            callback.onSuccess(response!!)

        } catch (e: Exception) {
            Log.e("start_explose_journey","error "+e.message)
            e.printStackTrace()
            Log.e("start_explose_journey","error2 "+e.printStackTrace())
            // If the caught exception has no message, the elvis return leaves the method without
            // calling the callback at all.
            callback.onError(e.message?:return)
        }
    }
}
