package com.welvodor.journey

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.WindowManager
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.welvodor.R

/**
 * The chapter course screen. Topic selection, concept recommendations, the explore chapter's mock
 * test result and course resumption open it; its steps (modules, concept videos, practice, tests)
 * are fragments shown in R.id.nav_container that call back into the members below to drive the
 * toolbar, the loader, the study timer and the fullscreen state.
 */
class JourneyActivity : AppCompatActivity() {

    private val handler = Handler(Looper.getMainLooper())
    private var timerStart = 0L
    private var timerRunning = false
    private var contentReady = false
    private var autoHideEnabled = false

    private val timerTick = object : Runnable {
        override fun run() {
            val seconds = (SystemClock.elapsedRealtime() - timerStart) / 1000
            findViewById<TextView>(R.id.timeText)?.text =
                String.format("%02d:%02d", seconds / 60, seconds % 60)
            handler.postDelayed(this, 1000)
        }
    }

    // Hides the toolbar after three seconds while auto-hide is on.
    private val hideToolbar = Runnable { if (autoHideEnabled) refreshToolbar(false) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_journey)
        findViewById<TextView>(R.id.toolbarTitle).text =
            intent.getStringExtra("topic_name") ?: getString(R.string.learn_journey_title)
        findViewById<View>(R.id.backArrow).setOnClickListener { onBackPressed() }
        refreshProgress()
        showLoader(true)
    }

    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    /** Starts the study timer shown in the toolbar, from zero, once per screen. */
    fun startTimer() {
        if (timerRunning) return
        timerRunning = true
        timerStart = SystemClock.elapsedRealtime()
        handler.post(timerTick)
    }

    /** Shows or hides the loader over the current step. */
    fun showLoader(show: Boolean) {
        findViewById<ProgressBar>(R.id.progressBar)?.visibility = if (show) View.VISIBLE else View.GONE
    }

    /** The loader under the name the module fragments use. */
    fun startAnimation(show: Boolean) = showLoader(show)

    /** Marks the current step's content as shown; the loader goes once it is. */
    fun setContentReady(ready: Boolean) {
        contentReady = ready
        if (ready) showLoader(false)
    }

    /**
     * Shows the course progress from the extras the opening screen passed (completed_module of
     * total_module).
     */
    fun refreshProgress() {
        val total = intent.getIntExtra("total_module", 0)
        val completed = intent.getIntExtra("completed_module", 0)
        val bar = findViewById<ProgressBar>(R.id.journeyProgress)
        bar.max = if (total > 0) total else 1
        bar.progress = completed
    }

    /** Shows or hides the toolbar; a shown toolbar hides again later while auto-hide is on. */
    fun refreshToolbar(show: Boolean) {
        findViewById<View>(R.id.topBar).visibility = if (show) View.VISIBLE else View.GONE
        handler.removeCallbacks(hideToolbar)
        if (show && autoHideEnabled) handler.postDelayed(hideToolbar, 3000)
    }

    fun setAutoHideEnabled(enabled: Boolean) {
        autoHideEnabled = enabled
        refreshToolbar(true)
    }

    /** Shows or hides the toolbar and the bottom bar together. */
    fun toggleLayouts(show: Boolean) {
        refreshToolbar(show)
        findViewById<View>(R.id.bottomLayout).visibility = if (show) View.VISIBLE else View.GONE
    }

    /** Leaves a step's fullscreen video: back to portrait, with the window's bars and the toolbar. */
    fun toggleFullscreenDefault() {
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        toggleLayouts(true)
    }
}
