/*
 * Dismisses the dialog on click, then submits the test section if the activity is on its second
 * subject, or else finishes the activity.
 */
package com.welvodor.fulllengthtest

import android.app.Dialog
import android.view.View

class DialogExitListener(private val dialog: Dialog, val activity: FullLengthTestActivity): View.OnClickListener {

    override fun onClick(v: View) {
        dialog.dismiss()
        if (activity.isSecondSubject) {
            activity.submitTestSection()
        } else {
            activity.finish()
        }
    }

}
