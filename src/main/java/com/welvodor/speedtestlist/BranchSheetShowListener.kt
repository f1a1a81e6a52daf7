/*
 * Runs when the branch bottom-sheet dialog appears: it finds the dialog's design_bottom_sheet
 * container, clears its background, forces the sheet fully expanded and then asks for a new
 * layout.
 */
package com.welvodor.speedtestlist

import android.content.DialogInterface
import android.view.View
import android.widget.FrameLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.welvodor.R

class BranchSheetShowListener : DialogInterface.OnShowListener {
    override fun onShow(di: DialogInterface) {
        val dlg = di as BottomSheetDialog
        val bottomSheet =
            dlg.findViewById<View>(R.id.design_bottom_sheet) as FrameLayout?
        val coordinatorLayout = bottomSheet!!.parent as CoordinatorLayout
        val from =
            BottomSheetBehavior.from(bottomSheet)
        bottomSheet.setBackgroundResource(R.color.transparent)
        from.state =
            BottomSheetBehavior.STATE_EXPANDED
        // Peek height is set to the sheet's whole current height, so the collapsed state is the
        // same size as the expanded one.
        from.peekHeight =
            bottomSheet.height
        // The layout request goes to the coordinator's parent so the new state and peek height are
        // applied.
        coordinatorLayout.parent.requestLayout()
    }
}
