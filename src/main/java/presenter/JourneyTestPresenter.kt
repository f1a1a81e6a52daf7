/*
 * Sends one array request whose elements become a list of question objects for listCallback; a
 * failure is reported through onError, not as an empty list.
 */
package presenter

import app.api2.RestApi
import callbacks.ListCallback
import com.welvodor.utils.ResultCallback
import org.json.JSONArray
import org.json.JSONObject

/**
 * Loads the solved questions of a journey, graduation or mock test.
 */
class JourneyTestPresenter(private val apiService: RestApi, val listCallback: ListCallback) {

    // The questions are the elements of "data", in order; a failure reports its message.
    fun loadSolutions(url: String, params: Map<String, String>) {
        apiService.fetchDefaultArrayX1(url, params, object : ResultCallback<JSONArray> {
            override fun onSuccess(data: JSONArray) {
                val solutions = ArrayList<JSONObject>()
                for (i in 0 until data.length()) {
                    // Every element must be a JSON object; getJSONObject throws JSONException
                    // otherwise.
                    solutions.add(data.getJSONObject(i))
                }
                listCallback.onListLoaded(solutions)
            }

            override fun onError(message: String) {
                listCallback.onError(message)
            }
        })
    }
}
