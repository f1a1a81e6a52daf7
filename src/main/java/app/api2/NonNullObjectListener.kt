package app.api2

import a3.NetworkError
import c3.ResponseListener
import com.welvodor.utils.ResultCallback
import org.json.JSONObject

class NonNullObjectListener(private val callback: ResultCallback<JSONObject>) :
    ResponseListener {
    override fun onFailure(error: NetworkError) {
        callback.onError(error.message!!)
    }

    override fun onResponse(response: JSONObject?) {
        // A null response triggers no callback at all. Only non-null objects reach onSuccess.
        response?.let { callback.onSuccess(it) }
    }
}
