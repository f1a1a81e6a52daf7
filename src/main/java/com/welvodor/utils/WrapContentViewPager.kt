package com.welvodor.utils

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import androidx.viewpager.widget.ViewPager

/**
 * A ViewPager that, unless its height is fixed, takes the height of its tallest child.
 */
class WrapContentViewPager : ViewPager {
    constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
     var       heightMeasureSpec = heightMeasureSpec
        val mode: Int = MeasureSpec.getMode(heightMeasureSpec)
        // EXACTLY heights skip this block and pass through unchanged.
        if (mode == MeasureSpec.UNSPECIFIED || mode == MeasureSpec.AT_MOST) {
            // super has to be called in the beginning so the child views can be initialized.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            var height = 0
            val childCount = childCount
            for (i in 0 until childCount) {
                val child = getChildAt(i)
                    // Measure the height of the child.
                    child.measure(
                        widthMeasureSpec,
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                    )
                    val h = child.measuredHeight
                    Log.e("wrappager", "last height: $height current child: $h")
                    // keep the largest height
                    if (h > height) {
                        height = h
                    }
            }
            // Set the height of the ViewPager according to the height of the tallest child.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(
                height,
                MeasureSpec.EXACTLY
            )
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
}
