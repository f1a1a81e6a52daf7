/*
 * Sends the test-flow requests through RestApi, each through its own fetch method, and routes
 * every reply to one of four ActivityCallback methods. Every call turns a failure into an object
 * whose "error" key holds the message, so the view gets a JSONObject in every case. The two
 * submit-attempt calls also become error objects when the reply lacks a true "response" flag or a
 * first item in its "data" array. The other calls pass the reply through, except that
 * loadTopicDetails unwraps it to its "data" object.
 */
package app.tests

import android.util.Log
import app.api2.RestApi
import com.google.gson.Gson
import com.welvodor.utils.ResultCallback
import org.json.JSONException
import org.json.JSONObject

class TestPresenter(private val restApi: RestApi, val view: ActivityCallback) {
    private val gson = Gson()

    /**
     * Hands the whole reply to onDataLoaded, the same callback loadTopicDetails uses, so the view
     * can tell the two apart only by content.
     */
    fun loadSubjects(url: String, params: Map<String, String>) {
        restApi.fetchDefaultObjectJ1(
            url,
            params,
            object : ResultCallback<JSONObject> {
                override fun onSuccess(data: JSONObject) {
                    view.onDataLoaded(data)
                }
                override fun onError(errorMessage: String) {
                    val errorObject = JSONObject().put("error", errorMessage)
                    view.onDataLoaded(errorObject)
                }
            }
        )
    }

    fun loadTopicDetails(url: String, params: Map<String, String>) {
        restApi.fetchDefaultObjectK1(
            url,
            params,
            object : ResultCallback<JSONObject> {
                override fun onSuccess(data: JSONObject) {
                    // getJSONObject throws JSONException when "data" is missing or is not an
                    // object, and nothing here catches it.
                    view.onDataLoaded(data.getJSONObject("data"))
                }
                override fun onError(errorMessage: String) {
                    val errorObject = JSONObject().put("error", errorMessage)
                    view.onDataLoaded(errorObject)
                }
            }
        )
    }

    fun submitFirstAttempt(url: String, params: Map<String, String>) {
        restApi.fetchDefaultObjectA2(
            url,
            params,
            object : ResultCallback<JSONObject> {
                override fun onSuccess(data: JSONObject) {
                    // When "response" is absent or false, the view gets an error object.
                    if (data.has("response") && data.getBoolean("response")) {
                        // Throws when "data" is missing or empty, in which case the view gets an
                        // error object instead.
                        try {
                            data.getJSONArray("data").getJSONObject(0)
                        } catch (e: JSONException) {
                            view.onAttemptSubmitted(JSONObject().put("error", "Invalid response"))
                            return
                        }
                        // The lookup above only validates the reply; the view receives the full
                        // reply, including "response" and the whole "data" array.
                        view.onAttemptSubmitted(data)
                    } else {
                        // Example: {"response": false} gives {"error": "Request failed"}, and a
                        // reply that carries "message" forwards that text instead. getBoolean also
                        // accepts the strings "true" and "false" and throws JSONException for any
                        // other value.
                        view.onAttemptSubmitted(JSONObject().put("error", data.optString("message", "Request failed")))
                    }
                }
                override fun onError(errorMessage: String) {
                    val errorObject = JSONObject().put("error", errorMessage)
                    view.onAttemptSubmitted(errorObject)
                }
            }
        )
    }

    /**
     * Handles replies exactly as submitFirstAttempt does, but sends through fetchDefaultObjectB2,
     * with results going to the same onAttemptSubmitted callback.
     */
    fun submitRetry(url: String, params: Map<String, String>) {
        restApi.fetchDefaultObjectB2(
            url,
            params,
            object : ResultCallback<JSONObject> {
                override fun onSuccess(data: JSONObject) {
                    // Same rule as submitFirstAttempt: an error object unless "response" is true.
                    if (data.has("response") && data.getBoolean("response")) {
                        try {
                            data.getJSONArray("data").getJSONObject(0)
                        } catch (e: JSONException) {
                            view.onAttemptSubmitted(JSONObject().put("error", "Invalid response"))
                            return
                        }
                        view.onAttemptSubmitted(data)
                    } else {
                        view.onAttemptSubmitted(JSONObject().put("error", data.optString("message", "Request failed")))
                    }
                }
                override fun onError(errorMessage: String) {
                    val errorObject = JSONObject().put("error", errorMessage)
                    view.onAttemptSubmitted(errorObject)
                }
            }
        )
    }

    fun submitFullTest(url: String, params: Map<String, String>) {
        restApi.fetchHighPriorityObjectK2(
            url,
            params,
            object : ResultCallback<JSONObject> {
                override fun onSuccess(data: JSONObject) {
                    // Logs the full reply at error level under the tag submit_full_test, then
                    // passes it on unchanged.
                    Log.e("submit_full_test", "onDataLoaded $data")
                    view.onResultReceived(data)
                }
                override fun onError(errorMessage: String) {
                    val errorObject = JSONObject().put("error", errorMessage)
                    view.onResultReceived(errorObject)
                }
            }
        )
    }

    /**
     * Shares onResultReceived with submitFullTest, so results from both calls reach the view
     * through the same method.
     */
    fun saveProgress(url: String, params: Map<String, String>) {
        restApi.fetchDefaultObjectN2(
            url,
            params,
            object : ResultCallback<JSONObject> {
                override fun onSuccess(data: JSONObject) {
                    view.onResultReceived(data)
                }
                override fun onError(errorMessage: String) {
                    val errorObject = JSONObject().put("error", errorMessage)
                    view.onResultReceived(errorObject)
                }
            }
        )
    }

    /**
     * Passes the report reply to onReportLoaded unchanged, or an "error" object on failure.
     */
    fun loadReport(url: String, params: Map<String, String>) {
        restApi.fetchDefaultObjectQ2(
            url,
            params,
            object : ResultCallback<JSONObject> {
                override fun onSuccess(data: JSONObject) {
                    view.onReportLoaded(data)
                }
                override fun onError(errorMessage: String) {
                    val errorObject = JSONObject().put("error", errorMessage)
                    view.onReportLoaded(errorObject)
                }
            }
        )
    }
}
