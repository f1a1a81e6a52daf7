/*
 * Shows a solution screen that reads a required "url" extra and closes from its back button or the
 * system back press; on API levels 21 through 25 any override configuration is ignored.
 */
package com.welvodor.solution

import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.welvodor.R
import app.ids.ViewIds

class SolutionActivity : AppCompatActivity() {
    private var url = ""

    private fun closeOnClick(view: View) {
        finish()
    }

    override fun applyOverrideConfiguration(overrideConfiguration: Configuration?) {
        if (Build.VERSION.SDK_INT in 21..25) {
            return
        }
        super.applyOverrideConfiguration(overrideConfiguration)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_solution)
        // Spaces become %20, so "a b" is stored as "a%20b"; both !! calls throw if the extras or
        // the "url" string is absent.
        url = intent.extras!!.getString("url")!!.replace(" ", "%20")
        findViewById<Button>(ViewIds.backButton).setOnClickListener {closeOnClick(it)}
    }

}
