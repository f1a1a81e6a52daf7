/*
 * Sends five kinds of request through RestApi and hands each result to one fixed
 * JsonActionListener method. Every method calls a different RestApi fetch variant and routes both
 * success and failure to the same listener method. A failure becomes a JSONObject with a single
 * "error" key, so the listener must check for that key to tell the two apart. No state is kept
 * between calls beyond the api and the view.
 */
package lannemex

import android.util.Log
import app.api2.RestApi
import app.listeners2.JsonActionListener
import com.welvodor.utils.ResultCallback
import org.json.JSONObject

class TrialActionPresenter(
    private val restApi: RestApi,
    val view: JsonActionListener
) {

    /**
     * Status results go to view.onResume. The other methods follow the same pattern: details go to
     * onStart, a trial claim to onComplete, performance to onResult, and an update to onCancel.
     */
    fun loadStatus(url: String, params: Map<String, String>) {
        restApi.fetchV4ObjectY(url, params, object : ResultCallback<JSONObject> {
            override fun onSuccess(response: JSONObject) {
                view.onResume(response)
            }
            override fun onError(error: String) {
                // The error string is wrapped so the listener always gets a JSONObject; for
                // example, "timeout" becomes {"error":"timeout"}.
                val errorJson = JSONObject()
                errorJson.put("error",error)
                view.onResume(errorJson)
            }
        })
    }

    fun loadDetails(url: String, params: Map<String, String>) {
        restApi.fetchV4Object2(url, params, object : ResultCallback<JSONObject> {
            override fun onSuccess(response: JSONObject) {
                view.onStart(response)
            }
            override fun onError(error: String) {
                val errorJson = JSONObject()
                errorJson.put("error",error)
                view.onStart(errorJson)
            }
        })
    }

    fun claimTrial(url: String, params: Map<String, String>) {
        restApi.fetchV4Object(url, params, object : ResultCallback<JSONObject> {
            override fun onSuccess(response: JSONObject) {
                // Logs the whole claim response at error level under the tag check_trial_data
                // before passing it on.
                Log.e("check_trial_data","claimTrial->>> $response")
                view.onComplete(response)
            }
            override fun onError(error: String) {
                val errorJson = JSONObject()
                errorJson.put("error",error)
                view.onComplete(errorJson)
            }
        })
    }
    /**
     * Logs the raw performance response before handing it on, and failures are wrapped in the same
     * "error" form.
     */
    fun sendPerformance(url: String, params: Map<String, String>) {
        restApi.fetchDefaultObjectZ0(url, params, object : ResultCallback<JSONObject> {
            override fun onSuccess(response: JSONObject) {
                Log.e("check_performance","${response}")
                view.onResult(response)
            }
            override fun onError(error: String) {
                val errorJson = JSONObject()
                errorJson.put("error",error)
                view.onResult(errorJson)
            }
        })
    }
    fun submitUpdate(url: String, params: Map<String, String>) {
        restApi.fetchV4ObjectLinkW1(url, params, object : ResultCallback<JSONObject> {
            override fun onSuccess(response: JSONObject) {
                view.onCancel(response)
            }
            override fun onError(error: String) {
                val errorJson = JSONObject()
                errorJson.put("error",error)
                view.onCancel(errorJson)
            }
        })
    }
}
