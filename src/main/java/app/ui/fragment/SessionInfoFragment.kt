/*
 * Fragment that copies its public fields (title, startTime, subtitle, location) into TextViews.
 * When startTime is set, it also works out a 90-minute session window. bindViews shows "Ongoing"
 * while the current time is inside that window and shows the end time otherwise. bindViews runs on
 * onViewCreated, on refreshViews and when setUserVisibleHint reports the fragment as hidden, so
 * callers set the fields and then call refreshViews.
 */
package app.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.ids.ViewIds
import com.welvodor.AppController
import com.welvodor.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class SessionInfoFragment : Fragment() {
    /**
     * "kk" is the 1–24 hour field, so an end time in the hour after midnight, such as 00:30, is
     * formatted as "24:30:00".
     */
    private  val timeFormat = SimpleDateFormat("kk:mm:ss", Locale.ENGLISH)
    var startTime: String = ""
    private var date: String = ""
    var title: String = ""
    var subtitle: String = ""
    var location: String = ""
    private var duration: String = ""

    companion object {
        fun create(): SessionInfoFragment {
            return SessionInfoFragment()
        }
    }

    /**
     * Before the view exists, every safe call skips its TextView and no text is set.
     */
    private fun bindViews(){
        this.view?.findViewById<TextView>(ViewIds.titleText)?.apply {
            text = title
        }
        this.view?.findViewById<TextView>(ViewIds.startTimeText)?.apply {
            text = startTime
        }
        this.view?.findViewById<TextView>(ViewIds.subtitleText)?.apply {
            text = subtitle
        }
        this.view?.findViewById<TextView>(ViewIds.locationText)?.apply {
            text = location
        }
        this.view?.findViewById<TextView>(ViewIds.durationText)?.apply {
            text = duration
        }
        // title is the lecture's date (yyyy-MM-dd) and startTime must match kk:mm:ss, or parse
        // throws ParseException. For example, "14:30:00" plus 90 minutes gives an end time of
        // "16:00:00".
        if (startTime.isNotEmpty() ){
            // This local date hides the private field of the same name. The !! only guards the
            // declared nullable return, because a malformed string makes parse throw
            // ParseException.
            val date: Date = SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.ENGLISH).parse("$title $startTime")!!
            val addedTime: Date = AppController.getInstance().addMinutes(date, 90)
            val reducedTime: String = timeFormat.format(addedTime)
            val currentTime = Date();
            // Both bounds are inclusive. For a 14:30:00 start, a current time of 15:00 shows
            // "Ongoing", and 13:00 on the same day shows the end time.
            if ( currentTime.time >= date.time && currentTime.time <= addedTime.time) {
                this.view?.findViewById<TextView>(ViewIds.endTimeText)?.apply {
                    text = "Ongoing"
                }
            }else{
                this.view?.findViewById<TextView>(ViewIds.endTimeText)?.apply {
                    text =reducedTime
                }
                // The duration text becomes "90 Minutes" only outside the window. While ongoing,
                // it keeps the value of the duration field.
                this.view?.findViewById<TextView>(ViewIds.durationText)?.apply {
                    text ="90 Minutes"
                }
            }
        }
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        return inflater.inflate(R.layout.fragment_session_info, container, false)
    }

    /**
     * Binds when the hint turns false, and does nothing when it turns true.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (!isVisibleToUser) {
            bindViews()
        }
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews()
    }
    fun refreshViews() {
        bindViews()
    }
}
