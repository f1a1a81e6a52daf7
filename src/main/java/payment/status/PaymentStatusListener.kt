package payment.status

import org.json.JSONObject

/**
 * Every status event receives the raw JSONObject, with no parsing done here.
 */
interface PaymentStatusListener {
    fun onRefundRequested(data: JSONObject)
    fun onPaymentPending(data: JSONObject)
    fun onPaymentExpired(data: JSONObject)
    fun onPaymentApproved(data: JSONObject)
    fun onPaymentDeclined(data: JSONObject)
    fun onPaymentRetry(data: JSONObject)
}
