/*
 * Bottom-sheet callback that ignores both state changes and slide events, so attaching it changes
 * nothing.
 */
package com.welvodor.completedjourney

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior

class SheetCallback : BottomSheetBehavior.BottomSheetCallback(){

    override fun onStateChanged(bottomSheet: View, newState: Int) {
    }

    override fun onSlide(bottomSheet: View, slideOffset: Float) {
    }
}
