package app.api2

import listeners.ResponseListener as g_2
import com.welvodor.utils.ResultCallback
import errors.NetworkError as a_2
import org.json.JSONObject

internal class ObjectResultCallback(
    private val callback: ResultCallback<JSONObject>
) : g_2 {

    override fun onError(error: a_2?) {
        callback.onError(error!!.message!!)
    }

    /**
     * Passes the whole response on unchanged; a null response throws instead.
     */
    override fun onResponse(response: JSONObject?) {
        callback.onSuccess(response!!)
    }
}
