/*
 * After a bottom sheet dialog is shown, finds its sheet container, makes its background
 * transparent and expands it. It then sets the peek height to the sheet's current height and asks
 * the coordinator's parent to lay out again. The cast and the !! throw if the dialog is not a
 * BottomSheetDialog.
 */
package com.welvodor.liveclassvideo

import android.content.DialogInterface
import android.widget.FrameLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.welvodor.R

class BottomSheetShowListener : DialogInterface.OnShowListener {
    override fun onShow(dialogInterface: DialogInterface) {
        val dialog = dialogInterface as BottomSheetDialog
        val bottomSheet = dialog.findViewById<FrameLayout>(R.id.design_bottom_sheet)!!
        val parent = (bottomSheet.getParent() as CoordinatorLayout)
        val bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet)
        bottomSheet.setBackgroundResource(R.color.transparent)
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED)
        bottomSheetBehavior.setPeekHeight(bottomSheet.getHeight())
        parent.getParent().requestLayout()
    }
}
