// Stand-in for Razorpay's PaymentData (com.razorpay:checkout): what the SDK hands back with a result.
package com.razorpay;

import org.json.JSONObject;

public class PaymentData {
    private final JSONObject data;

    public PaymentData(JSONObject data) {
        this.data = data;
    }

    public String getPaymentId() {
        return data.optString("razorpay_payment_id");
    }

    public String getOrderId() {
        return data.optString("order_id");
    }

    public JSONObject getData() {
        return data;
    }
}
