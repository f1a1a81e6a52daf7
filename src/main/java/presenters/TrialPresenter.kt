/*
 * Drives a ProfileView from six RestApi requests. Five of them pass the raw JSONObject to one view
 * method each, or on failure an object with the message under "error". loadMockTests unpacks the
 * response's "data" array into a list of objects and sends an empty list on failure. The methods
 * share no state beyond restApi and view, so callers may issue them in any order.
 */
package presenters

import android.util.Log
import app.api2.RestApi
import com.welvodor.utils.ResultCallback
import org.json.JSONObject
import views.ProfileView

class TrialPresenter(private val restApi: RestApi, val view: ProfileView) {

    fun loadUserData(baseUrl: String, params: Map<String, String>) {
        restApi.fetchV4Object2(baseUrl, params, object : ResultCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                view.showProfile(result)
            }

            // A new error object is built for each failure and holds only the RestApi message
            // under "error".
            override fun onError(errorMessage: String) {
                val errorObject = JSONObject()
                errorObject.put("error", errorMessage)
                view.showProfile(errorObject)
            }
        })
    }

    /**
     * Mirrors TestPresenter.loadAnswers by calling fetchV4ObjectY, but reports to showSummary.
     */
    fun loadSettings(baseUrl: String, params: Map<String, String>) {
        restApi.fetchV4ObjectY(baseUrl, params, object : ResultCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                view.showSummary(result)
            }

            override fun onError(errorMessage: String) {
                val errorObject = JSONObject()
                errorObject.put("error", errorMessage)
                view.showSummary(errorObject)
            }
        })
    }

    /**
     * Same request and logging as TestPresenter.claimTrial, but the result goes to showDetails.
     */
    fun claimTrial(baseUrl: String, params: Map<String, String>) {
        restApi.fetchV4Object(baseUrl, params, object : ResultCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                Log.e("check_trial_data", "claimTrial->>> $result")
                view.showDetails(result)
            }

            override fun onError(errorMessage: String) {
                val errorObject = JSONObject()
                errorObject.put("error", errorMessage)
                view.showDetails(errorObject)
            }
        })
    }

    fun loadMockTests(url: String, params: Map<String, String>) {
        restApi.fetchDefaultObjectO0(url, params, object : ResultCallback<JSONObject> {
            override fun onSuccess(response: JSONObject) {
                Log.e("check_mock_test", response.toString())
                // getJSONArray throws JSONException when "data" is missing or is not an array, and
                // getJSONObject below throws on any element that is not an object, so in those
                // cases no list reaches the view.
                val mockTestsArray = response.getJSONArray("data")
                val mockTestsList = mutableListOf<JSONObject>()
                // Elements are copied in array order, so the view gets them in the order the
                // server sent them.
                for (i in 0 until mockTestsArray.length()) {
                    mockTestsList.add(mockTestsArray.getJSONObject(i))
                }
                // An empty "data" array gives an empty list here, which is the same call the error
                // path makes.
                view.showPlans(mockTestsList)
            }

            override fun onError(errorMessage: String) {
                Log.e("HomePresenter", "mock test error: $errorMessage")
                view.showPlans(mutableListOf())
            }
        })
    }

    fun submitReport(baseUrl: String, params: Map<String, String>) {
        restApi.fetchDefaultObjectC1(baseUrl, params, object : ResultCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                view.showHistory(result)
            }

            override fun onError(errorMessage: String) {
                val errorObject = JSONObject()
                errorObject.put("error", errorMessage)
                view.showHistory(errorObject)
            }
        })
    }

    /**
     * Uses the same endpoint method as TestPresenter.loadHistory, but delivers to showStatus.
     */
    fun loadReports(baseUrl: String, params: Map<String, String>) {
        restApi.fetchV4ObjectLinkW1(baseUrl, params, object : ResultCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                view.showStatus(result)
            }

            override fun onError(errorMessage: String) {
                val errorObject = JSONObject()
                errorObject.put("error", errorMessage)
                view.showStatus(errorObject)
            }
        })
    }
}
