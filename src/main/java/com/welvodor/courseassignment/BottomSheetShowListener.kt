/*
 * When a bottom sheet dialog is shown, clears the sheet's background and opens it fully expanded,
 * with its peek height set to the sheet's own height.
 */
package com.welvodor.courseassignment

import android.content.DialogInterface
import android.widget.FrameLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.welvodor.R

internal class BottomSheetShowListener : DialogInterface.OnShowListener {
    override fun onShow(dialogInterface: DialogInterface) {
        // Only a BottomSheetDialog that has the standard sheet view passes this cast and lookup.
        val bottomSheetLayout =
            (dialogInterface as BottomSheetDialog).findViewById<FrameLayout?>(R.id.design_bottom_sheet)
        val parentLayout = bottomSheetLayout!!.getParent() as CoordinatorLayout
        val bottomSheetBehavior = BottomSheetBehavior.from<FrameLayout?>(bottomSheetLayout)
        bottomSheetLayout.setBackgroundResource(R.color.transparent)
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED)
        bottomSheetBehavior.setPeekHeight(bottomSheetLayout.getHeight())
        // Requests a new layout pass so the state and peek height take effect.
        parentLayout.getParent().requestLayout()
    }
}
