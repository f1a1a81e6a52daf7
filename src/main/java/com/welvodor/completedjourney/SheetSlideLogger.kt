/*
 * Logs each slide offset of a bottom sheet and paints it the primary color only when fully
 * expanded at offset 1, transparent otherwise.
 */
package com.welvodor.completedjourney

import android.util.Log
import android.view.View
import com.welvodor.R

class SheetSlideLogger : com.google.android.material.bottomsheet.BottomSheetBehavior.BottomSheetCallback(){

    override fun onStateChanged(bottomSheet: View, newState: Int) {
    }

    override fun onSlide(bottomSheet: View, slideOffset: Float) {

        Log.e("shortnote","sheet: $slideOffset")

        // Exact float comparison, so an offset of 0.99 still leaves the sheet transparent.
        if (slideOffset == 1F){

            bottomSheet.setBackgroundResource(R.color.colorPrimary)
        }
        else{

            bottomSheet.setBackgroundResource(R.color.transparent)
        }
    }
}
