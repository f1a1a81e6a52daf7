/*
 * Counts down in one-second ticks, writing the remaining time into the given TextView and
 * dismissing the given Dialog when the countdown ends.
 */
package app.topicselection

import android.app.Dialog
import android.os.CountDownTimer
import android.widget.TextView

class DialogCountdownTimer(
    futureMs: Long,
    private val textView: TextView,
    private val dialog: Dialog
) : CountDownTimer(futureMs, 1000L) {
    override fun onFinish() {
        dialog.dismiss()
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
        // Pads hours, minutes and seconds to two digits; days are never padded.
        if (hoursText.length == 1) hoursText = "0$hoursText"
        if (minutesText.length == 1) minutesText = "0$minutesText"
        if (secondsText.length == 1) secondsText = "0$secondsText"
        // The days field appears only once at least one full day remains: 90061000 ms gives 1D :
        // 01H : 01M : 01S, while 3725000 ms gives 01H : 02M : 05S.
        val formatted = if (days < 1L) {
            "$hoursText" + "H : " + "$minutesText" + "M : " + "$secondsText" + "S"
        } else {
            "$daysText" + "D : " + "$hoursText" + "H : " + "$minutesText" + "M : " + "$secondsText" + "S"
        }
        textView.text = formatted
    }
}
