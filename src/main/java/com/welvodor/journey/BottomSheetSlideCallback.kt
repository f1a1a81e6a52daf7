/*
 * Recolors a bottom sheet while it slides: primary color when fully expanded, transparent
 * otherwise; it logs each offset and ignores state changes.
 */
package com.welvodor.journey

import android.util.Log
import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.welvodor.R

class BottomSheetSlideCallback : BottomSheetBehavior.BottomSheetCallback() {

    override fun onStateChanged(bottomSheet: View, newState: Int) {

    }

    override fun onSlide(bottomSheet: View, slideOffset: Float) {
        Log.e("shortnote","sheet: " + slideOffset.toString())
        // This is an exact float match, so only an offset of exactly 1 counts as expanded, and
        // 0.99 stays transparent.
        if (slideOffset == 1f)
            bottomSheet.setBackgroundResource(R.color.colorPrimary)
        else
            bottomSheet.setBackgroundResource(R.color.transparent)
    }
}
