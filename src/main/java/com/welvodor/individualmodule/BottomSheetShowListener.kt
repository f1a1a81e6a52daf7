/*
 * Show listener for a BottomSheetDialog. Once shown, it finds the sheet frame by the Material
 * design_bottom_sheet id, clears its background, expands it and sets the peek height to its
 * current height. It then asks the coordinator's parent to lay out again.
 */
package com.welvodor.individualmodule

import android.content.DialogInterface
import android.view.View
import android.widget.FrameLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.welvodor.R

internal class BottomSheetShowListener : DialogInterface.OnShowListener {
    override fun onShow(di: DialogInterface) {

        val bsd = di as BottomSheetDialog

        val bottomSheet = bsd.findViewById<View>(R.id.design_bottom_sheet) as FrameLayout

        val container  = bottomSheet.parent as CoordinatorLayout

        val behavior = BottomSheetBehavior.from(bottomSheet)
        bottomSheet.setBackgroundResource(R.color.transparent)

        behavior.state = BottomSheetBehavior.STATE_EXPANDED
        behavior.peekHeight = bottomSheet.height
        container.parent.requestLayout()
    }
}
