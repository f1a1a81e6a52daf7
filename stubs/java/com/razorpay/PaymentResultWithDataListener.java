// Stand-in for Razorpay's PaymentResultWithDataListener (com.razorpay:checkout): the activity that
// opens Checkout hears the payment's result through it.
package com.razorpay;

public interface PaymentResultWithDataListener {
    void onPaymentSuccess(String paymentId, PaymentData data);

    void onPaymentError(int code, String response, PaymentData data);
}
