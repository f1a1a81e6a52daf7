/*
 * Shows the pay-later screen by inflating its layout, with no further logic.
 */
package com.welvodor.home

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.welvodor.R

class PayLaterActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pay_later)
    }
}
