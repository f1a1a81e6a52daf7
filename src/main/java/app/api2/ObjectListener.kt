package app.api2

import a3.NetworkError
import c3.ResponseListener
import com.welvodor.utils.ResultCallback
import org.json.JSONObject

/**
 * Hands the whole response, envelope included, to the callback, unlike the listeners that unwrap
 * "data".
 */
class ObjectListener(private val callback: ResultCallback<JSONObject>) :
    ResponseListener {
    override fun onFailure(error: NetworkError) {
        callback.onError(error.message!!)
    }

    override fun onResponse(response: JSONObject) {
        callback.onSuccess(response)
    }
}
