// Stand-in for Razorpay's Checkout SDK (com.razorpay:checkout): the payment service is not reached
// here, so no payment is ever made. open() answers the activity, as the SDK does once its sheet
// closes, with a payment error ("not paid"); nothing in this stand-in makes a payment succeed.
package com.razorpay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import org.json.JSONObject;

public class Checkout {
    /** The SDK's code for a payment that the user did not complete. */
    public static final int PAYMENT_CANCELED = 0;

    private String keyId = "";

    /** Loads the SDK's assets ahead of time; nothing to load here. */
    public static void preload(Context context) {
    }

    public void setKeyID(String keyId) {
        this.keyId = keyId;
    }

    public void setImage(int drawableRes) {
    }

    /** Opens the payment sheet: the activity hears back that the payment was not made. */
    public void open(Activity activity, JSONObject options) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (activity instanceof PaymentResultWithDataListener) {
                JSONObject data = new JSONObject();
                try {
                    data.put("order_id", options.optString("order_id"));
                } catch (org.json.JSONException ignored) {
                    // an order id that cannot be kept is left out
                }
                ((PaymentResultWithDataListener) activity).onPaymentError(PAYMENT_CANCELED,
                        "Payment not made", new PaymentData(data));
            }
        });
    }
}
