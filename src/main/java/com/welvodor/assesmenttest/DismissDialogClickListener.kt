/*
 * Click listener that only dismisses the dialog it was given.
 */
package com.welvodor.assesmenttest

import android.app.Dialog
import android.view.View

class DismissDialogClickListener(private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
