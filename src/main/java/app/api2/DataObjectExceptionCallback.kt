package app.api2

import errors.NetworkError
import listeners.ResponseListener
import com.welvodor.utils.ResultCallback
import org.json.JSONObject

class DataObjectExceptionCallback(private val callback: ResultCallback<JSONObject>) :
    ResponseListener {

    /**
     * Network errors are ignored here. Only a null or unreadable response reaches onError below.
     */
    override fun onError(error: NetworkError) {
    }

    override fun onResponse(response: JSONObject?) {
        try {
            val data = response!!.getJSONObject("data")
            callback.onSuccess(data)
        } catch (e: Exception) {
            e.printStackTrace()
            callback.onError(e.message!!)
        }
    }
}
