package app.api2

import errors.NetworkError
import android.util.Log
import listeners.ResponseListener
import com.welvodor.utils.ResultCallback
import org.json.JSONArray
import org.json.JSONObject

internal class OfferBannerErrorListener(private val callback: ResultCallback<JSONArray>) :
    ResponseListener {

    /**
     * The error detail only reaches the log; the callback always gets the same fixed connection
     * message.
     */
    override fun onError(error: NetworkError?) {
        Log.e("check_offer_banner", "onError " + error)
        callback.onError("Please check your internet connection.")
    }

    override fun onResponse(response: JSONObject?) {
        // The sliders sit in the "data" array; a missing or non-array value throws uncaught.
        callback.onSuccess(response!!.getJSONArray("data"))
    }
}
