/*
 * When a bottom-sheet dialog is shown, makes its sheet transparent, opens it fully and sets the
 * peek height to the sheet's current height, so collapsing does not leave it half-open.
 */
package com.welvodor.completedjourney

import android.content.DialogInterface
import android.widget.FrameLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.welvodor.R

class SheetShowListener : DialogInterface.OnShowListener {

    override fun onShow(dialog: DialogInterface) {

        val bottomSheetDialog = dialog as BottomSheetDialog

        val bottomSheetInternal =
            bottomSheetDialog.findViewById<FrameLayout>(R.id.design_bottom_sheet)

        // The cast requires the sheet to sit directly inside a CoordinatorLayout; that parent's
        // parent is relaid out at the end so the new state and peek height take effect.
        val parent = bottomSheetInternal!!.parent as CoordinatorLayout

        val behaviour = BottomSheetBehavior.from(bottomSheetInternal)

        bottomSheetInternal.setBackgroundResource(R.color.transparent)

        behaviour.apply {

            state = BottomSheetBehavior.STATE_EXPANDED
            peekHeight = bottomSheetInternal.height
        }

        parent.parent.requestLayout()
    }
}
