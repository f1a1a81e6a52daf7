/*
 * Each request method issues one RestApi fetch and routes its outcome to one JsonDataView method.
 * Success passes the JSONObject or TestQuestion list straight through. Failure calls that same
 * view method with a substitute: a JSONObject whose "error" key holds the message for object
 * requests, or an empty list for list requests. Views therefore tell failure apart by checking for
 * "error" in the object, while an empty list looks the same as a successful reply with no items.
 * Requests share no state besides the injected API and view.
 */
package app.trial

import android.util.Log
import com.google.gson.Gson
import com.welvodor.utils.ResultCallback
import app.api2.RestApi
import app.model.TestQuestion
import lanrevo.JsonDataView
import org.json.JSONObject

/**
 * The view is public, so callers can reach the same instance that receives every result.
 */
class TestPresenter(private val restApi: RestApi, val view: JsonDataView) {

    private val gson = Gson()

    fun requestData(url: String, params: Map<String, String>) {
        restApi.fetchV4ObjectY(url, params, object : ResultCallback<JSONObject> {
            override fun onSuccess(data: JSONObject) {
                view.onTrialClaimed(data)
            }

            override fun onError(errorMessage: String) {
                // A failure becomes a one-key object, so message "timeout" gives
                // {"error":"timeout"}, which reaches onTrialClaimed like real data.
                val errorObject = JSONObject()
                errorObject.put("error", errorMessage)
                view.onTrialClaimed(errorObject)
            }
        })
    }


    /**
     * Unlike requestData, this uses fetchV4Object and reports to onPerformance, and its success
     * path logs the reply before forwarding it.
     */
    fun claimTrial(url: String, params: Map<String, String>) {
        restApi.fetchV4Object(url, params, object : ResultCallback<JSONObject> {
            override fun onSuccess(data: JSONObject) {
                Log.e("check_trial_data","claimTrial->>> "+data);
                view.onPerformance(data)

            }

            override fun onError(errorMessage: String) {
                val errorObject = JSONObject()
                errorObject.put("error", errorMessage)
                view.onPerformance(errorObject)
            }
        })
    }

    fun requestTrialList(url: String, params: Map<String, String>) {
        restApi.fetchTestArray(url, params, object : ResultCallback<List<TestQuestion>> {
            override fun onSuccess(data: List<TestQuestion>) {
                view.onClasses(data)
            }

            // Because the substitute is an empty list, onClasses never receives null, but it
            // cannot tell a failure from an empty result.
            override fun onError(errorMessage: String) {
                // On error, call view.onClasses with an empty list
                view.onClasses(arrayListOf())
            }
        })
    }

    fun requestTrialStatus(url: String, params: Map<String, String>) {
        restApi.fetchV4ObjectLinkW1(url, params, object : ResultCallback<JSONObject> {
            override fun onSuccess(data: JSONObject) {
                view.onUpdated(data)
            }

            override fun onError(errorMessage: String) {
                val errorObject = JSONObject()
                errorObject.put("error", errorMessage)
                view.onUpdated(errorObject)
            }
        })
    }


    fun requestTests(url: String, params: Map<String, String>) {
        restApi.fetchTestList(url, params, object : ResultCallback<List<TestQuestion>> {
            override fun onSuccess(data: List<TestQuestion>) {
                view.onReplays(data)
            }

            override fun onError(errorMessage: String) {
                // Only this list request logs the message before the empty list replaces it.
                Log.e("TestPresenter", "error: $errorMessage")
                // On error, call view.onReplays with an empty list
                view.onReplays(arrayListOf())
            }
        })
    }

    fun requestTestResult(url: String, params: Map<String, String>) {
        restApi.fetchV2ObjectL2(url, params, object : ResultCallback<JSONObject> {
            override fun onSuccess(data: JSONObject) {
                view.onDetails(data)
            }

            override fun onError(errorMessage: String) {
                val errorObject = JSONObject()
                errorObject.put("error", errorMessage)
                view.onDetails(errorObject)
            }
        })
    }

    /**
     * Success replies also go to onFailure, so that method must check for the "error" key rather
     * than treat every call as a failure.
     */
    fun requestTestSummary(url: String, params: Map<String, String>) {
        restApi.fetchHighPriorityObjectP2(url, params, object : ResultCallback<JSONObject> {
            override fun onSuccess(data: JSONObject) {
                view.onFailure(data)
            }

            override fun onError(errorMessage: String) {
                val errorObject = JSONObject()
                errorObject.put("error", errorMessage)
                view.onFailure(errorObject)
            }
        })
    }
}
