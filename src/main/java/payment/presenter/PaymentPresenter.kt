/*
 * Wraps RestApi requests for payment screens and passes their outcomes to the view given at
 * construction. Each method hands a URL and a string parameter map (or just the map) to one
 * RestApi call and returns nothing; the outcome arrives through a ResultCallback. On failure, most
 * methods build a JSONObject with the message under the key "error" and pass it to the same view
 * method that receives success, so that method gets both shapes. loadPayments turns failure into
 * an empty list, and processPayment sends text to showError in both cases. The presenter holds no
 * state beyond the api and view references.
 */
package payment.presenter

import app.api2.RestApi
import com.welvodor.payment.contracts.PaymentActivityContract
import com.welvodor.utils.ResultCallback
import org.json.JSONArray
import org.json.JSONObject

class PaymentPresenter(
    private val restApi: RestApi,
    val paymentView: PaymentActivityContract.View
) {

    fun fetchPaymentInfo(
        url: String,
        params: Map<String, String>
    ) {
        // Both outcomes reach paymentView.onPaymentFailed: the server object on success, or
        // {"error": message} on failure.
        restApi.fetchV4ObjectLinkS2(url, params, object : ResultCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
               paymentView.onPaymentFailed(result)
            }
            override fun onError(errorMessage: String) {
                // Handle error result
                val result = JSONObject()
                // Wraps the message so the view method keeps its JSONObject signature, e.g.
                // "timeout" becomes {"error":"timeout"}.
                result.put("error", errorMessage)
                paymentView.onPaymentFailed(result)
            }
        })
    }

    fun fetchPaymentDetails(
        url: String,
        params: Map<String, String>
    ){
        // Both outcomes reach onPaymentSucceeded, and only the "error" key separates them.
        restApi.fetchV4ObjectY(url, params, object : ResultCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
               paymentView.onPaymentSucceeded(result)
            }
            override fun onError(errorMessage: String) {
                // Handle error result
                val result = JSONObject()
                result.put("error", errorMessage)
                paymentView.onPaymentSucceeded(result)
            }
        })
    }

    fun fetchPaymentMethods(
        url: String,
        params: Map<String, String>
    ){
        // Both outcomes reach onPaymentDetailsLoaded, which also receives the failures of
        // checkPaymentStatus.
        restApi.fetchDefaultObjectH(url,params,object : ResultCallback<JSONObject>{
            override fun onSuccess(result: JSONObject) {
                paymentView.onPaymentDetailsLoaded(result)
            }
            override fun onError(errorMessage: String) {
                // Handle error result
                val result = JSONObject()
                result.put("error", errorMessage)
                paymentView.onPaymentDetailsLoaded(result)
            }
        })
    }

    fun fetchPaymentReceipt(
        url: String,
        params: Map<String, String>
    ){
        // This uses postDefaultObject rather than a fetch call, and its result goes to
        // onPaymentCreated.
        restApi.postDefaultObject(url,params,object : ResultCallback<JSONObject>{
            override fun onSuccess(result: JSONObject) {
                paymentView.onPaymentCreated(result)
            }
            override fun onError(errorMessage: String) {
                // Handle error result
                val result = JSONObject()
                // Unlike the other error paths, the message gets a prefix, so "timeout" arrives as
                // {"error":"error: timeout"}.
                result.put("error", "error: "+errorMessage)
                paymentView.onPaymentCreated(result)
            }
        })
    }

    fun loadPayments(params: Map<String, String>) {
        restApi.createRazorpayPayments(params, object : ResultCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                // Parse JSONObject result
                val itemsArray: JSONArray = result.getJSONArray("items")
                val payments = mutableListOf<JSONObject>()

                // Collect each payment item from itemsArray
                for (i in 0 until itemsArray.length()) {
                    // getJSONObject throws JSONException if an element is not an object, so one
                    // bad item stops the whole list from reaching the view.
                    val paymentItem: JSONObject = itemsArray.getJSONObject(i)
                    payments.add(paymentItem)
                }

                // An empty "items" array and a failed request both end with an empty list here, so
                // the view cannot tell them apart.
                paymentView.onPaymentsLoaded(payments)
            }

            override fun onError(errorMessage: String) {
                // Handle error result
                paymentView.onPaymentsLoaded(mutableListOf()) // Update with an empty list
            }
        })
    }

    fun processPayment(url: String, paymentData: Map<String, String>) {
        restApi.fetchDefaultObjectF2(url, paymentData, object : ResultCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                // On success, the server's "message" text is shown through showError; getString
                // throws JSONException if that key is absent, and then nothing is shown.
                paymentView.showError(result.getString("message"))
            }

            override fun onError(errorMessage: String) {
                paymentView.showError(errorMessage)
            }
        })
    }

    fun checkPaymentStatus(url: String, paymentData: Map<String, String>) {
        restApi.fetchDefaultObjectE2(url, paymentData, object : ResultCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                paymentView.onPaymentStatusUpdated(result)
            }

            override fun onError(errorMessage: String) {
                val result = JSONObject()
                result.put("error", errorMessage)
                // Failures go to onPaymentDetailsLoaded, not to onPaymentStatusUpdated, as
                // {"error": message}.
                paymentView.onPaymentDetailsLoaded(result)
            }
        })
    }


}
