/*
 * Declares the callbacks a payment screen implements to receive payment results, lists and details
 * as JSONObject data, or an error message string.
 */
package com.welvodor.payment.contracts

import org.json.JSONObject

interface PaymentActivityContract {
    interface View {
        fun showError(errorMessage: String)
        fun onPaymentCreated(data: JSONObject)
        fun onPaymentStatusUpdated(data: JSONObject)
        fun onPaymentsLoaded(data: List<JSONObject>)
        fun onPaymentDetailsLoaded(data: JSONObject)
        fun onPaymentFailed(data: JSONObject)
        fun onPaymentSucceeded(data: JSONObject)
    }
}
