/*
 * Declares the callbacks for payment events: creation, success, failure, cancellation and updates,
 * loaded payment lists, messages, warnings and status changes.
 */
package payment.callback

import org.json.JSONObject

interface PaymentCallback {
    fun onPaymentCreated(data: JSONObject)
    fun onPaymentSuccess(data: JSONObject)
    fun onPaymentFailed(message: String)
    fun onPaymentCancelled(data: JSONObject)
    fun onMessageReceived(message: String)
    fun onWarningReceived(message: String)
    fun onStatusChanged(status: String)
    fun onPaymentsLoaded(payments: List<JSONObject>)
    fun onPaymentUpdated(data: JSONObject)
}
