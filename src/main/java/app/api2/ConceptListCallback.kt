/*
 * Reads the array at data.concept_list and delivers its entries as a Kotlin list of JSONObjects,
 * so callers get plain list access.
 */
package app.api2

import errors.NetworkError
import android.util.Log
import listeners.ResponseListener
import com.welvodor.utils.ResultCallback
import org.json.JSONObject

class ConceptListCallback(private val callback: ResultCallback<List<JSONObject>>) : ResponseListener {

    override fun onResponse(response1: JSONObject?) {
        Log.e("RestApi", "concept_list: $response1")
        val data = response1?.getJSONObject("data")
        val jsonArray = data?.getJSONArray("concept_list")
        val  finalList = mutableListOf<JSONObject>()
        // Each concept gets its "full_form" copied into "option"
        for (i in 0 until jsonArray!!.length()) {
            val options=jsonArray.getJSONObject(i)
            // put changes the object stored in jsonArray, so both the added entry and the response
            // itself carry "option"; a missing "full_form" throws JSONException.
            jsonArray.getJSONObject(i).put("option", options.getString("full_form"))
            finalList.add(jsonArray.getJSONObject(i))
        }
        callback.onSuccess(finalList)
    }

    override fun onError(error: NetworkError?) {
        callback.onError(error!!.message!!)
    }
}
