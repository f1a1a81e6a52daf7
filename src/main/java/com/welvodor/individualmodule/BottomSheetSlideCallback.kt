/*
 * Sheet callback that ignores state changes. On each slide, it uses the primary colour only at
 * offset exactly 1, and a transparent background at any other offset.
 */
package com.welvodor.individualmodule

import android.util.Log
import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.welvodor.R

internal class BottomSheetSlideCallback : BottomSheetBehavior.BottomSheetCallback() {
    override fun onStateChanged(bottomSheet: View, newState: Int) {}
    override fun onSlide(bottomSheet: View, slideOffset: Float) {
        Log.e("shortnote", "sheet: $slideOffset")

        if (slideOffset == 1f) {
            bottomSheet.setBackgroundResource(R.color.colorPrimary)
        } else {
            bottomSheet.setBackgroundResource(R.color.transparent)
        }
    }
}
