/*
 * Counts down in one-second ticks and writes the remaining time into a SubscriptionFragment's
 * timer text. When the countdown ends, it shows the timer-end layout, hides the timer title and
 * text, and notifies the fragment's plan-duration adapter.
 */
package app.topicselection

import android.os.CountDownTimer
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import app.ids.ViewIds

class PlanCountdownTimer(futureMs: Long, private val fragment: SubscriptionFragment) :
    CountDownTimer(futureMs, 1000L) {

    /**
     * The view lookups use view?., so a finish after the fragment's view is gone changes no views,
     * but the adapter notification still runs.
     */
    override fun onFinish() {
        fragment.view?.findViewById<RelativeLayout>(ViewIds.timerEndLayout)?.apply { visibility = View.VISIBLE }
        fragment.view?.findViewById<TextView>(ViewIds.timerTitle)?.visibility = View.GONE
        fragment.view?.findViewById<TextView>(ViewIds.timerText)?.visibility = View.GONE
        fragment.planDurationAdapter.notifyDataSetChanged()
    }

    override fun onTick(millisUntilFinished: Long) {
        val seconds = millisUntilFinished / 1000
        val minutes = seconds / 60
        val hours = minutes / 60
        val days = hours / 24
        var hoursText = (hours % 24).toString()
        var minutesText = (minutes % 60).toString()
        var secondsText = (seconds % 60).toString()
        val daysText = days.toString()
        if (hoursText.length == 1) hoursText = "0$hoursText"
        if (minutesText.length == 1) minutesText = "0$minutesText"
        if (secondsText.length == 1) secondsText = "0$secondsText"
        // Days are shown only when at least one full day remains: 172800000 ms gives 2D : 00H :
        // 00M : 00S, while 59000 ms gives 00H : 00M : 59S.
        val formatted = if (days < 1L) {
            "$hoursText" + "H : " + "$minutesText" + "M : " + "$secondsText" + "S"
        } else {
            "$daysText" + "D : " + "$hoursText" + "H : " + "$minutesText" + "M : " + "$secondsText" + "S"
        }
        fragment.view?.findViewById<TextView>(ViewIds.timerText)?.text = formatted
    }
}
