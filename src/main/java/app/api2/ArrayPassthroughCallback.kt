package app.api2

import c3.ArrayResponseListener as f_2
import com.welvodor.utils.ResultCallback
import errors.NetworkError as a_2
import org.json.JSONArray

internal class ArrayPassthroughCallback(
    private val callback: ResultCallback<JSONArray>
) : f_2 {

    override fun onFailure(error: a_2?) {
        error?.printStackTrace()
        callback.onError(error?.message!!)
    }

    override fun onSuccess(array: JSONArray?) {
        try {
            // A failure here, including one from onSuccess, is only printed; onError is not
            // called.
            callback.onSuccess(array!!)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
