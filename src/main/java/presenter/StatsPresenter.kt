/*
 * Five stats loaders share load, which sends one request and passes either the answer or an error
 * object to the callback it is given; each loader binds one PaymentStatusListener method.
 * sendEvent is separate: it uses fetchV4Object2 and answers through onPaymentApproved.
 */
package presenter

import app.api2.RestApi
import com.welvodor.utils.ResultCallback
import org.json.JSONObject
import payment.status.PaymentStatusListener

/**
 * Loads the journey stats: marks per module, time per module, time per question per day, weak
 * concepts and weak concept types, each handed to its own callback of the view as the server's
 * whole answer. A failed request arrives as {"error": message}, which the view draws nothing for.
 */
class StatsPresenter(private val restApi: RestApi, val view: PaymentStatusListener) {

    /**
     * Success and failure meet in deliver, so each loader needs only one view method.
     */
    private fun load(url: String, params: Map<String, String>, deliver: (JSONObject) -> Unit) {
        restApi.fetchDefaultObjectK0(url, params, object : ResultCallback<JSONObject> {
            override fun onSuccess(data: JSONObject) {
                deliver(data)
            }

            override fun onError(message: String) {
                val error = JSONObject()
                error.put("error", message)
                deliver(error)
            }
        })
    }

    fun sendEvent(url: String, params: Map<String, String?>) {
        // The screen reads the user id from preferences, which always give a string.
        @Suppress("UNCHECKED_CAST")
        restApi.fetchV4Object2(url, params as Map<String, String>, object : ResultCallback<JSONObject> {
            override fun onSuccess(data: JSONObject) {
                // Event answers reach onPaymentApproved on success and on failure alike.
                view.onPaymentApproved(data)
            }

            override fun onError(message: String) {
                val error = JSONObject()
                error.put("error", message)
                view.onPaymentApproved(error)
            }
        })
    }

    /**
     * Percentages reach onRefundRequested, total time onPaymentDeclined, spend time
     * onPaymentRetry, weak concepts onPaymentPending and weak types onPaymentExpired.
     */
    fun fetchPercentage(url: String, params: Map<String, String>) = load(url, params) { view.onRefundRequested(it) }

    fun fetchTotalTime(url: String, params: Map<String, String>) = load(url, params) { view.onPaymentDeclined(it) }

    fun fetchSpendTime(url: String, params: Map<String, String>) = load(url, params) { view.onPaymentRetry(it) }

    fun fetchWeakConcept(url: String, params: Map<String, String>) = load(url, params) { view.onPaymentPending(it) }

    fun fetchWeakType(url: String, params: Map<String, String>) = load(url, params) { view.onPaymentExpired(it) }
}
