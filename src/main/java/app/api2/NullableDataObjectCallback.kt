package app.api2

import errors.NetworkError as a_2
import listeners.ResponseListener as g_2
import com.welvodor.utils.ResultCallback
import org.json.JSONObject

class NullableDataObjectCallback(private val callback: ResultCallback<JSONObject?>) :
    g_2 {

    override fun onError(anError: a_2) {
        callback.onError(anError.message!!)
    }

    override fun onResponse(response: JSONObject?) {
        // onSuccess never gets null: a null response or absent data object throws first.
        callback.onSuccess(response?.getJSONObject("data")!!)
    }

}
