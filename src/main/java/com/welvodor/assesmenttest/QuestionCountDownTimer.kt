/*
 * Counts down the question time in one-second ticks, storing the remaining milliseconds in the
 * activity and showing them as HH:MM:SS. At the end it sets the timer text to a fixed color and
 * removes the activity's pending runnable from its handler.
 */
package com.welvodor.assesmenttest

import android.graphics.Color
import android.os.CountDownTimer

class QuestionCountDownTimer(milliseconds: Long,private val activity: AssessmentTestActivity) :
    CountDownTimer(milliseconds, 1000) {
    override fun onFinish() {
        activity.timerView
            ?.setTextColor(Color.parseColor("#ff003f"))
        // The runnable is removed only when both it and the handler exist.
        if (activity.runnable != null && activity
                .handler != null
        ) {
            activity
                .handler
                ?.removeCallbacks(activity.runnable!!)
        }
    }

    override fun onTick(millisUntilFinished: Long) {
        activity.startTimeMillis = millisUntilFinished

        // Example: 3,725,000 ms left gives 1 h, 2 min and 5 s, shown as 01:02:05. Hours wrap at
        // 24.
        var seconds = (millisUntilFinished / 1000).toInt() % 60
        var minutes = (millisUntilFinished / (1000 * 60) % 60).toInt()
        var hours = (millisUntilFinished / (1000 * 60 * 60) % 24).toInt()

        var secondString = "" + seconds
        var minutesString = "" + minutes
        var hoursString = "" + hours


        if (hoursString.length == 1) hoursString = "0$hoursString"
        if (minutesString.length == 1) minutesString = "0$minutesString"
        if (secondString.length == 1) secondString = "0$secondString"

        activity.timerView!!
            .text = hoursString + ":" + minutesString + ":" + secondString
    }
}
