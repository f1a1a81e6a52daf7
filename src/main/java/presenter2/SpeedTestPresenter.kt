/*
 * Loads, starts and submits speed tests through RestApi and reports each outcome to the
 * ApiCallback view. Each method sends the given URL and params through a different RestApi fetch
 * call. Every error message goes straight to view.onError, and successes are logged before being
 * passed on.
 */
package presenter2

import android.util.Log
import app.api2.RestApi
import app.callback6.ApiCallback
import app.model.SpeedTestQuestion
import com.google.gson.Gson
import com.welvodor.utils.ResultCallback
import org.json.JSONArray
import org.json.JSONObject

class SpeedTestPresenter(private val restApi: RestApi, val view: ApiCallback) {

    val gson = Gson()
    fun loadSpeedTests(url: String, params: Map<String, String>) {
        restApi.fetchV2Array(url, params, object : ResultCallback<JSONArray> {
            override fun onSuccess(result: JSONArray) {
                Log.e("SpeedTestPresenter", "loadSpeedTest: $result")

                val speedTest = mutableListOf<SpeedTestQuestion>()

                // Gson maps each array element onto SpeedTestQuestion; an empty array yields an
                // empty list.
                for (i in 0 until result.length()) {
                    val jsonObject = result.getJSONObject(i)
                    speedTest.add(gson.fromJson(jsonObject.toString(), SpeedTestQuestion::class.java))
                }

                view.onListLoaded(speedTest)
            }

            override fun onError(message: String) {
                view.onError(message)
            }
        })
    }

    fun startSpeedTest(url: String, params: Map<String, String>) {
        restApi.fetchV2ObjectD2(url, params, object : ResultCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                Log.e("SpeedTestPresenter", "onStartSpeedTest: $result")
                Log.e("check_loading_speed_test", "onDataLoaded $result")
                // total_question arrives as a string and is parsed to Int, so "20" gives
                // onProgress(36, 20). getString throws if the key is missing, and toInt throws on
                // non-numeric text.
                view.onProgress(36, result.getString("total_question").toInt())

            }

            override fun onError(message: String) {
                view.onError(message)
            }
        })
    }

    fun submitSpeedTest(url: String, params: Map<String, String>) {
        restApi.fetchV2ObjectO2(url, params, object : ResultCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                Log.e("SpeedTestPresenter", "submitSpeedTest: $result")
                // The raw response object is handed on unparsed.
                view.onResponse(result)
            }

            override fun onError(message: String) {
                view.onError(message)
            }
        })
    }
}
