package app.api2

import android.util.Log
import c3.ArrayResponseListener as f_2
import com.welvodor.utils.ResultCallback
import errors.NetworkError as a_2
import org.json.JSONArray
import org.json.JSONObject

internal class FirstItemCallback(
    private val callback: ResultCallback<JSONObject>
) : f_2 {

    override fun onFailure(error: a_2?) {
        callback.onError(error!!.message!!)
    }

    override fun onSuccess(array: JSONArray?) {
        Log.e("RestApi", "getRandomAssessment: $array")
        try {
            // Only the first element is used; an empty or null array lands in the catch and goes
            // to onError.
            val jsonObject = array!!.getJSONObject(0)
            callback.onSuccess(jsonObject)
        } catch (e: Exception) {
            e.printStackTrace()
            callback.onError(e.message ?: e.toString())
        }
    }
}
