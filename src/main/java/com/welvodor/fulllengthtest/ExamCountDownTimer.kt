/*
 * Runs the exam clock, ticking every second. Each tick saves the remaining time on the activity
 * and shows it as HH:MM:SS. When time runs out, it stops the activity's second timer runnable,
 * keeps the current attempts as the physics attempts, marks the second subject and shows the
 * submit dialog.
 */
package com.welvodor.fulllengthtest

import android.os.CountDownTimer

class ExamCountDownTimer(millis: Long, val activity: FullLengthTestActivity) : CountDownTimer(millis, 1000) {

    override fun onFinish() {
        if (activity.timerRunnable2 != null && activity.timerHandler != null) {
            activity.timerHandler?.removeCallbacks(activity.timerRunnable2!!)
        }
        activity.physicsAttemptArray = activity.attemptArray
        activity.isSecondSubject = true
        activity.showSubmitDialog()
    }

    override fun onTick(millisUntilFinished: Long) {
        activity.pausedTime = millisUntilFinished
        val seconds = (millisUntilFinished / 1000).toInt() % 60
        val minutes = (millisUntilFinished / (1000 * 60) % 60).toInt()
        // Hours wrap at 24, so 90,061,000 ms (25h 1m 1s) shows as 01:01:01.
        val hours = (millisUntilFinished / (1000 * 60 * 60) % 24).toInt()
        var sh = "" + hours
        var sm = "" + minutes
        var ss = "" + seconds
        if (sh.length == 1) {
            sh = "0$hours"
        }
        if (sm.length == 1) {
            sm = "0$minutes"
        }
        if (ss.length == 1) {
            ss = "0$seconds"
        }
        activity.timerView!!.setText("$sh:$sm:$ss")
    }

}
