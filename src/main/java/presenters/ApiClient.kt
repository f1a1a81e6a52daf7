/*
 * Each method passes its url and params to one RestApi call along with a callback from toView or
 * listToView, which decides where the answer goes. Object answers reach one DataView method whole.
 * Array answers are parsed with one shared Gson into rows of the model class the method names, and
 * the Gson instance is the only state kept.
 */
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
    /**
     * One Gson instance is reused for every list parse.
     */
    private val gson = Gson()

    /** Success and failure both reach [show]; a failure as an object holding only "error". */
    private fun toView(show: (JSONObject) -> Unit) = object : ResultCallback<JSONObject> {
        override fun onSuccess(data: JSONObject) = show(data)

        override fun onError(message: String) = show(JSONObject().put("error", message))
    }

    /** The "data" array as [T] rows reaches [show]; a failure is logged under [name] and goes to showMessage. */
    private inline fun <reified T> listToView(name: String, crossinline show: (List<T>) -> Unit) =
        object : ResultCallback<JSONArray> {
            override fun onSuccess(data: JSONArray) =
                show(gson.fromJson(data.toString(), object : TypeToken<List<T>>() {}.type))

            override fun onError(message: String) {
                Log.e("ApiClient", "$name: $message")
                // On failure only the log and showMessage run; the list method is not called.
                view.showMessage(message)
            }
        }

    /**
     * send_otp_new: the whole answer reaches showPerformance, which reads its "response" flag.
     */
    fun trackSendOtp(url: String, params: Map<String, String>) {
        restApi.fetchControllerObjectW1(url, params, toView(view::showPerformance))
    }

    /**
     * verify_otp_new_v2: the "data" object reaches showDetails.
     */
    fun trackVerifyOtp(url: String, params: Map<String, String>) {
        restApi.postControllerObject(url, params, toView(view::showDetails))
    }

    /**
     * verify_passcode: answers like verify_otp_new_v2; the "data" object reaches showStatus.
     */
    fun trackPasscode(url: String, params: Map<String, String>) {
        restApi.postControllerObject(url, params, toView(view::showStatus))
    }

    /**
     * register_new_app_v2 and register_new_app, sent as a multipart form: an "imagePath" entry is
     * uploaded as the file and every other entry goes as a field. The "data" object reaches
     * showTrialResult.
     */
    @Suppress("UNCHECKED_CAST")
    fun trackRegister(url: String, params: Map<String, String?>) {
        // The cast is unchecked and changes no value, so null entries reach uploadImageFormQ1 as
        // they are.
        restApi.uploadImageFormQ1(url, params as Map<String, String>, toView(view::showTrialResult))
    }

    /**
     * select_stream: the "data" array as StreamType rows reaches showEvents.
     */
    fun trackSelectStream(url: String, params: Map<String, String>) {
        restApi.fetchDefaultArrayW(url, params, listToView<StreamType>("select_stream", view::showEvents))
    }

    /**
     * select_exam_type: the "data" array as ExamType rows reaches onExamTypeLoaded.
     */
    fun trackExamTypeRequest(url: String, params: Map<String, String>) {
        restApi.fetchDefaultArrayW(url, params, listToView<ExamType>("select_exam_type", view::onExamTypeLoaded))
    }

    /**
     * get_avatar_list_v2, a request without fields: the "data" array as AvatarData rows reaches
     * showReplays.
     */
    fun trackEvent(url: String) {
        // The url doubles as the log name, and no params are sent.
        restApi.fetchControllerArray(url, listToView<AvatarData>(url, view::showReplays))
    }
}
