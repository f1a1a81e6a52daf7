package app.api2

import a3.NetworkError
import c3.ResponseListener
import com.welvodor.utils.ResultCallback
import org.json.JSONObject

class LoggingDataObjectListener(private val callback: ResultCallback<JSONObject?>) :
    ResponseListener {
    override fun onFailure(error: NetworkError) {
        callback.onError(error.message!!)
    }

    override fun onResponse(response: JSONObject?) {
        try {
            // Null responses and a missing "data" object are caught and reported through onError
            // using the exception's message.
            val jsonObject = response!!.getJSONObject("data")
            callback.onSuccess(jsonObject)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            callback.onError(e.message!!)
        }
    }
}
