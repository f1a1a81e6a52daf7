/*
 * A click listener that only dismisses the dialog it was built with.
 */
package com.welvodor.fulllengthtest

import android.app.Dialog
import android.view.View

class DismissDialogListener (private val dialog: Dialog) : View.OnClickListener {

    override fun onClick(v: View?) {
        dialog.dismiss()
    }

}
