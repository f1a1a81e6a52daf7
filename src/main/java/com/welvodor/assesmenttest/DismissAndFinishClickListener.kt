/*
 * On click, closes the dialog, marks the activity's result as OK, then finishes the activity.
 */
package com.welvodor.assesmenttest

import android.app.Activity
import android.app.Dialog
import android.view.View

class DismissAndFinishClickListener(private val dialog: Dialog, private val activity: AssessmentTestActivity) : View.OnClickListener {
    override fun onClick(view: View?) {
        dialog.dismiss()
        activity.setResult(Activity.RESULT_OK)
        activity.finish()
    }
}
