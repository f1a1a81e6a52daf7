/*
 * Once a bottom sheet dialog is shown, this makes the sheet container transparent, opens it fully
 * expanded and sets its peek height to its current height, then requests a new layout from the
 * coordinator's parent.
 */
package com.welvodor.journey

import android.content.DialogInterface
import android.widget.FrameLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.welvodor.R

class BottomSheetShowListener : DialogInterface.OnShowListener {

    override fun onShow(dialog: DialogInterface?) {
        // The cast and the !! throw if the dialog is not a BottomSheetDialog or has no
        // design_bottom_sheet view.
        val bottomSheet = (dialog as BottomSheetDialog).findViewById<FrameLayout>(R.id.design_bottom_sheet)!!
        val coordinator = bottomSheet.parent as CoordinatorLayout
        val bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet)
        bottomSheet.setBackgroundResource(R.color.transparent)
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
        bottomSheetBehavior.peekHeight = bottomSheet.height
        (coordinator.parent).requestLayout()
    }
}
