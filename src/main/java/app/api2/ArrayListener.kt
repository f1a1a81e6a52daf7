/*
 * Forwards an ArrayResponseListener's results to a ResultCallback, printing each failure's stack
 * trace before passing its message on.
 */
package app.api2

import errors.NetworkError
import c3.ArrayResponseListener
import com.welvodor.utils.ResultCallback
import org.json.JSONArray

class ArrayListener(private val callback: ResultCallback<JSONArray>) :
    ArrayResponseListener {
    override fun onFailure(error: NetworkError?) {
        error?.printStackTrace()
        callback.onError(error?.message!!)
    }

    override fun onSuccess(response: JSONArray?) {
        // A null response, or any exception from callback.onSuccess, is only printed, and the
        // callback gets no further call.
        try {
            callback.onSuccess(response!!)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }
}
