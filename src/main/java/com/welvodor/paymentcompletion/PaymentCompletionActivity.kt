/*
 * Shows the outcome screen for a payment, using the "order_id" and "status" extras of the
 * launching intent. onCreate picks the image, title and message for the status and scales the
 * image in. The continue button reads back the title set in onCreate to decide the next screen. On
 * a failed title it opens CheckoutActivity; otherwise it opens HomeActivity. Before finishing, it
 * passes "payment_completed" with "0" or "1" to PrefsHelper. Back always leads to HomeActivity.
 */
package com.welvodor.paymentcompletion

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.ScaleAnimation
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.welvodor.R
import com.welvodor.checkout.CheckoutActivity
import com.welvodor.home.HomeActivity
import com.welvodor.utils.PrefsHelper
import app.ids.ViewIds

class PaymentCompletionActivity : AppCompatActivity() {
    /**
     * Grows the view from zero to full size around its own centre over 1000 ms; fillAfter keeps
     * the final full scale once the animation ends.
     */
    private fun animateView(view: View) {
        val scaleAnimation = ScaleAnimation(
            0f,  // Start X scale
            1f,  // End X scale
            0f,  // Start Y scale
            1f,  // End Y scale
            Animation.RELATIVE_TO_SELF,  // Pivot X type
            0.5f,  // Pivot point of X scaling
            Animation.RELATIVE_TO_SELF,
            0.5f
        )
        scaleAnimation.fillAfter = true
        scaleAnimation.duration = 1000

        val animationSet = AnimationSet(false)
        animationSet.addAnimation(scaleAnimation)

        view.startAnimation(animationSet)
    }

    @Override
    public override fun onBackPressed() {
        // After the default back handling, HomeActivity is started and this activity is finished,
        // so back goes home instead of returning to an earlier screen.
        super.onBackPressed()
        startActivity(Intent(this, HomeActivity::class.java))
        finish()
    }

    @Override
    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment_completion)
        // The `!!` throws if there is no intent; with no extras, both values are null, and a null
        // order id is concatenated into the message as the text "null".
        val args = intent!!.extras
        val orderId = args?.getString("order_id")
        val status = args?.getString("status")
        // Only "success" and "pending" have their own branches; a null status or any other value
        // falls to the failed branch.
        when (status) {
            "success" -> {
                // On success, "seen_expiring" and "seen_expired" are both passed to PrefsHelper
                // with an empty string.
                PrefsHelper.getInstance().putString(this, "seen_expiring", "")
                PrefsHelper.getInstance().putString(this, "seen_expired", "")

                findViewById<ImageView>(ViewIds.img).setImageResource(R.drawable.payment_success)
                findViewById<TextView>(ViewIds.tv_title).setText("Payment Successful")
                findViewById<TextView>(ViewIds.tv_message).setText(
                    "Your payment for order ID " +
                            orderId +
                            " is successful. Kindly contact customer support support@helpdesk.example for any queries"
                )
            }

            "pending" -> {
                findViewById<ImageView>(ViewIds.img).setImageResource(R.drawable.payment_processing)
                findViewById<TextView>(ViewIds.tv_title).setText("Payment Processing")
                findViewById<TextView>(ViewIds.tv_message).setText(
                    "Your payment for order ID " +
                            orderId +
                            " is still processing with bank. Kindly wait for 5-7 working days for payment confirmation or contact customer support support@helpdesk.example for any queries."
                )
            }

            else -> {
                findViewById<ImageView>(ViewIds.img).setImageResource(R.drawable.payment_failed)
                findViewById<TextView>(ViewIds.tv_title).setText("Payment Failed")
                findViewById<TextView>(ViewIds.tv_message).setText(
                    "Looks like your payment for order ID " +
                            orderId +
                            " wasn't successful. Kindly contact our customer support support@helpdesk.example for any queries"
                )
            }
        }
        // Runs after the when block, so the image is animated whichever drawable was chosen.
        animateView(findViewById<ImageView>(ViewIds.img))
        findViewById<Button>(ViewIds.btn_continue).setOnClickListener(View.OnClickListener {
            // The branch depends on the title text set above, so changing the "Payment Failed"
            // wording in onCreate also changes where this button leads.
            if (findViewById<TextView>(ViewIds.tv_title).getText() == "Payment Failed") {
                startActivity(Intent(this@PaymentCompletionActivity, CheckoutActivity::class.java))
                PrefsHelper.getInstance().putString(this, "payment_completed", "0")
            } else {
                PrefsHelper.getInstance().putString(this, "payment_completed", "1")
                startActivity(Intent(this@PaymentCompletionActivity, HomeActivity::class.java))
            }
            finish()
        })
    }
}
