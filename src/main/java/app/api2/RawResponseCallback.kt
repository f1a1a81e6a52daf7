/*
 * Hands each response on unchanged and forwards each network error's message, so no field of the
 * body is read here.
 */
package app.api2

import errors.NetworkError
import listeners.ResponseListener
import com.welvodor.utils.ResultCallback
import org.json.JSONObject

/**
 * Raw callback passing the full JSON response as is.
 */
class RawResponseCallback(private val callback: ResultCallback<JSONObject>) : ResponseListener {

    override fun onResponse(response: JSONObject?) {
        callback.onSuccess(response!!)
    }

    override fun onError(error: NetworkError?) {
        callback.onError(error!!.message!!)
    }
}
