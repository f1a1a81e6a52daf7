package app.api2

import a3.a_2
import c3.g_2
import com.welvodor.utils.ResultCallback
import org.json.JSONObject

class NullableDataObjectCallback(private val callback: ResultCallback<JSONObject?>) :
    g_2 {

    override fun a(anError: a_2) {
        callback.onError(anError.message!!)
    }

    override fun onResponse(response: JSONObject?) {
        // onSuccess never gets null: a null response or absent data object throws first.
        callback.onSuccess(response?.getJSONObject("data")!!)
    }

}
