/*
 * Runs RestApi fetches and forwards each outcome to one PaymentCallback method, turning failures
 * into fallback values so the view is called on every error except token errors in loadSettings.
 * Each load method passes its URL and mutable parameter map unchanged to a distinct RestApi fetch
 * and handles the result in an anonymous ResultCallback. Several methods wrap the error text as a
 * JSONObject under an "error" key, so one view method receives both outcomes. Others substitute
 * fixed text or an empty list. No state is kept between calls beyond the two constructor
 * properties.
 */
package app.concept

import android.util.Log
import app.api2.RestApi
import com.welvodor.utils.ResultCallback
import org.json.JSONObject
import payment.callback.PaymentCallback

class AnalyticsTracker(
    private val restApi: RestApi,
    val view: PaymentCallback
) {

    /**
     * Expects the response to hold an object under "data" whose values are themselves objects. A
     * response without "data" yields an empty list rather than an error. A network failure sends
     * fixed text to onPaymentFailed and drops the original error message.
     */
    fun loadConcepts(url: String, params: MutableMap<String, String>) {
        restApi.fetchHighPriorityObjectS1(url, params, object : ResultCallback<JSONObject> {
            override fun onSuccess(success: JSONObject) {
                if (success.has("data")) {
                    val data = success.getJSONObject("data")
                    val concepts = collectConcepts(data)
                    view.onPaymentsLoaded(concepts)
                } else {
                    view.onPaymentsLoaded(arrayListOf())
                }
            }

            override fun onError(error: String) {
                view.onPaymentFailed("network error")
            }
        })
    }

    /**
     * Success and failure both go to onStatusChanged, so the view cannot tell them apart by which
     * method is called, only by the text.
     */
    fun loadText(url: String, params: MutableMap<String, String>) {
        restApi.fetchDefaultString(url, params, object : ResultCallback<String> {
            override fun onSuccess(success: String) {
                view.onStatusChanged(success)
            }

            override fun onError(error: String) {
                view.onStatusChanged("Something went wrong, please try again.")
            }
        })
    }

    /**
     * A failure arrives as {"error": message} through onPaymentSuccess, so the view must check for
     * the "error" key to tell it from real data.
     */
    fun loadDetail(url: String, params: MutableMap<String, String>) {
        restApi.fetchV4Object2(url, params, object : ResultCallback<JSONObject> {
            override fun onSuccess(success: JSONObject) {
                view.onPaymentSuccess(success)
            }

            override fun onError(error: String) {
                val obj = JSONObject()
                obj.put("error", error)
                view.onPaymentSuccess(obj)
            }
        })
    }

    /**
     * Both outcomes reach onMessageReceived, with the error text passed on unchanged.
     */
    fun loadStatus(url: String, params: MutableMap<String, String>) {
        restApi.fetchDefaultStringR1(url, params, object : ResultCallback<String> {
            override fun onSuccess(success: String) {
                view.onMessageReceived(success)
            }

            override fun onError(error: String) {
                view.onMessageReceived(error)
            }
        })
    }

    /**
     * Uses the same error wrapping as loadDetail, and also logs both outcomes at error level under
     * the "check_get_post" tag.
     */
    fun loadRaw(url: String, params: MutableMap<String, String>) {
        restApi.fetchDefaultObjectB1(url, params, object : ResultCallback<JSONObject> {
            override fun onSuccess(success: JSONObject) {
                Log.e("check_get_post", "data: $success")
                view.onPaymentCreated(success)
            }

            override fun onError(error: String) {
                Log.e("check_get_post", "errorMessage: $error")
                val obj = JSONObject()
                obj.put("error", error)
                view.onPaymentCreated(obj)
            }
        })
    }

    /**
     * Both branches below make the same call, so every wrapped error, token-related or not,
     * reaches onPaymentUpdated.
     */
    fun loadProfile(url: String, params: MutableMap<String, String>) {
        restApi.fetchV4ObjectS(url, params, object : ResultCallback<JSONObject> {
            override fun onSuccess(success: JSONObject) {
                view.onPaymentUpdated(success)
            }

            override fun onError(error: String) {
                val obj = JSONObject()
                obj.put("error", error)

                if (error.contains("Token", true)) {
                    view.onPaymentUpdated(obj)
                } else {
                    view.onPaymentUpdated(obj)
                }
            }
        })
    }

    fun loadSettings(url: String, params: MutableMap<String, String>) {
        restApi.fetchV4ObjectY(url, params, object : ResultCallback<JSONObject> {
            override fun onSuccess(success: JSONObject) {
                view.onPaymentCancelled(success)
            }

            override fun onError(error: String) {
                val obj = JSONObject()
                obj.put("error", error)

                // Token errors are not passed on to the view
                if (!error.contains("Token", true)) {
                    view.onPaymentCancelled(obj)
                }
            }
        })
    }

    /**
     * If "message" is missing or not convertible to a string, getString throws and the catch sends
     * the same connection text that a network error produces.
     */
    fun loadMessage(url: String, params: MutableMap<String, String>) {
        restApi.fetchDefaultObjectJ(url, params, object : ResultCallback<JSONObject> {
            override fun onSuccess(success: JSONObject) {
                try {
                    val message = success.getString("message")
                    view.onWarningReceived(message)
                } catch (err: Exception) {
                    err.printStackTrace()
                    view.onWarningReceived("Please check your internet connection.")
                }
            }

            override fun onError(error: String) {
                view.onWarningReceived("Please check your internet connection.")
            }
        })
    }

    /**
     * Walks every key of data, expects each value to be an object carrying "concepts_info", and
     * copies its "full_form" string into a new "concept_name" field. For example, {"a":
     * {"concepts_info": {"full_form": "X"}}} yields one object that now also holds "concept_name":
     * "X". The list order follows the key iterator. A value that is not an object, or one without
     * those fields, makes getJSONObject or getString throw JSONException, which is not caught
     * here.
     */
    private fun collectConcepts(success: JSONObject): List<JSONObject> {
        val list = ArrayList<JSONObject>()

        success.keys().forEach {
            val obj = success.getJSONObject(it)

            val info = obj.getJSONObject("concepts_info")
            // put changes the response object in place, so the added field is also visible through
            // data.
            obj.put("concept_name", info.getString("full_form"))

            list.add(obj)
        }

        return list
    }
}
