package com.welvodor.performance

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.welvodor.R

/**
 * The performance report of a submitted test. Mock test screens open it with the submitted test's
 * "id" (or "test_id"); the recommendations screen opens it with the "journey_type" of a journey
 * test ("Diagnostic Test", "Graduation Test").
 */
class PerformanceActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_performance)
        findViewById<View>(R.id.backArrow).setOnClickListener { finish() }
        val journeyType = intent.getStringExtra("journey_type")
        findViewById<TextView>(R.id.toolbarTitle).text =
            if (journeyType.isNullOrEmpty()) getString(R.string.learn_performance_report) else "$journeyType report"
        val testId = intent.getStringExtra("id") ?: intent.getStringExtra("test_id")
        findViewById<TextView>(R.id.reportSubject).text = testId?.let { "Test $it" } ?: ""
    }
}
