/*
 * Shows or hides the activity's text layout and bottom layout together when run, giving both the
 * same visibility, so it can be posted to a handler or the UI thread.
 */
package com.welvodor.completedjourney

import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import app.ids.ViewIds

class ControlsVisibilityTask(
    private val visible: Boolean,
    private val activity: CompletedJourneyActivity
) : Runnable {

    /**
     * Each lookup is cast to a nullable type, so a layout that is not found is skipped instead of
     * failing.
     */
    override fun run() {

        if (visible) {

            val textLayout = activity.findViewById<View>(ViewIds.textLayout) as RelativeLayout?
            textLayout?.visibility = View.VISIBLE

            val bottomLayout = activity.findViewById<View>(ViewIds.bottomLayout) as LinearLayout?
            bottomLayout?.visibility = View.VISIBLE

        } else {

            // GONE rather than INVISIBLE, so hidden layouts also give up their space.
            val textLayout = activity.findViewById<View>(ViewIds.textLayout) as RelativeLayout?
            textLayout?.visibility = View.GONE

            val bottomLayout = activity.findViewById<View>(ViewIds.bottomLayout) as LinearLayout?
            bottomLayout?.visibility = View.GONE
        }
    }
}
