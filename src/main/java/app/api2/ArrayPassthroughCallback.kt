/*
 * Forwards an already-parsed JSON array unchanged to a ResultCallback<JSONArray>, printing a
 * failure's stack trace before passing on its message.
 */
package app.api2

import c3.ArrayResponseListener
import com.welvodor.utils.ResultCallback
import errors.NetworkError
import org.json.JSONArray

internal class ArrayPassthroughCallback(
    private val callback: ResultCallback<JSONArray>
) : ArrayResponseListener {

    override fun onFailure(error: NetworkError?) {
        error?.printStackTrace()
        callback.onError(error?.message!!)
    }

    override fun onSuccess(array: JSONArray?) {
        // An exception from a null array or from the receiver's onSuccess is printed and
        // swallowed, so onError is not called for it.
        try {
            callback.onSuccess(array!!)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
