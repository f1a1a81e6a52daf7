package presenters

import android.util.Log
import app.api2.RestApi
import app.model.ExamType
import app.model.StreamType
import app.model2.AvatarData
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.welvodor.utils.ResultCallback
import org.json.JSONArray
import org.json.JSONObject
import viewcallbacks.DataView

/**
 * The sign-in and profile requests. An object request reports success and failure through one
 * view method; a failure arrives as an object whose only key is "error", so receivers check for
 * that key. A list request hands the parsed list to the view, and a failure goes to showMessage.
 */
class ApiClient(private val restApi: RestApi, val view: DataView) {
    private val gson = Gson()

    private fun errorObject(errorMessage: String): JSONObject {
        val errorObject = JSONObject()
        errorObject.put("error", errorMessage)
        return errorObject
    }

    /**
     * send_otp_new: the whole answer reaches showPerformance, which reads its "response" flag.
     */
    fun trackSendOtp(url: String, params: Map<String, String>) {
        restApi.fetchControllerObjectW1(url, params, object : ResultCallback<JSONObject> {
            override fun onSuccess(data: JSONObject) {
                view.showPerformance(data)
            }

            override fun onError(message: String) {
                view.showPerformance(errorObject(message))
            }
        })
    }

    /**
     * verify_otp_new_v2: the "data" object reaches showDetails.
     */
    fun trackVerifyOtp(url: String, params: Map<String, String>) {
        restApi.postControllerObject(url, params, object : ResultCallback<JSONObject> {
            override fun onSuccess(data: JSONObject) {
                view.showDetails(data)
            }

            override fun onError(message: String) {
                view.showDetails(errorObject(message))
            }
        })
    }

    /**
     * verify_passcode: answers like verify_otp_new_v2; the "data" object reaches showStatus.
     */
    fun trackPasscode(url: String, params: Map<String, String>) {
        restApi.postControllerObject(url, params, object : ResultCallback<JSONObject> {
            override fun onSuccess(data: JSONObject) {
                view.showStatus(data)
            }

            override fun onError(message: String) {
                view.showStatus(errorObject(message))
            }
        })
    }

    /**
     * register_new_app_v2 and register_new_app, sent as a multipart form: an "imagePath" entry is
     * uploaded as the file and every other entry goes as a field. The "data" object reaches
     * showTrialResult.
     */
    @Suppress("UNCHECKED_CAST")
    fun trackRegister(url: String, params: Map<String, String?>) {
        restApi.uploadImageFormQ1(url, params as Map<String, String>, object : ResultCallback<JSONObject> {
            override fun onSuccess(data: JSONObject) {
                view.showTrialResult(data)
            }

            override fun onError(message: String) {
                view.showTrialResult(errorObject(message))
            }
        })
    }

    /**
     * select_stream: the "data" array as StreamType rows reaches showEvents.
     */
    fun trackSelectStream(url: String, params: Map<String, String>) {
        restApi.fetchDefaultArrayW(url, params, object : ResultCallback<JSONArray> {
            override fun onSuccess(data: JSONArray) {
                val streams: List<StreamType> =
                    gson.fromJson(data.toString(), object : TypeToken<List<StreamType>>() {}.type)
                view.showEvents(streams)
            }

            override fun onError(message: String) {
                Log.e("ApiClient", "select_stream: $message")
                view.showMessage(message)
            }
        })
    }

    /**
     * select_exam_type: the "data" array as ExamType rows reaches onExamTypeLoaded.
     */
    fun trackExamTypeRequest(url: String, params: Map<String, String>) {
        restApi.fetchDefaultArrayW(url, params, object : ResultCallback<JSONArray> {
            override fun onSuccess(data: JSONArray) {
                val examTypes: List<ExamType> =
                    gson.fromJson(data.toString(), object : TypeToken<List<ExamType>>() {}.type)
                view.onExamTypeLoaded(examTypes)
            }

            override fun onError(message: String) {
                Log.e("ApiClient", "select_exam_type: $message")
                view.showMessage(message)
            }
        })
    }

    /**
     * get_avatar_list_v2, a request without fields: the "data" array as AvatarData rows reaches
     * showReplays.
     */
    fun trackEvent(url: String) {
        restApi.fetchControllerArray(url, object : ResultCallback<JSONArray> {
            override fun onSuccess(data: JSONArray) {
                val avatars: List<AvatarData> =
                    gson.fromJson(data.toString(), object : TypeToken<List<AvatarData>>() {}.type)
                view.showReplays(avatars)
            }

            override fun onError(message: String) {
                Log.e("ApiClient", "$url: $message")
                view.showMessage(message)
            }
        })
    }
}
