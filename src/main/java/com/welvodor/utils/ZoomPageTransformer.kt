package com.welvodor.utils

import android.view.View
import androidx.viewpager.widget.ViewPager
import kotlin.math.abs
import kotlin.math.max

class ZoomPageTransformer : ViewPager.PageTransformer {
	private val minScale = 0.85f
	private val minAlpha = 0.7f

	/**
	 * Alpha follows scale linearly: scale 0.85 gives alpha 0.7, 1 gives 1, and 0.9 gives 0.8.
	 */
	override fun transformPage(view: View, position: Float) {
		val pageWidth = view.width
		val pageHeight = view.height

		if (position < -1) {
			// [-Infinity,-1)
			// This page is way off-screen to the left.
			view.alpha = 0f
		} else if (position <= 1) {
			// [-1,1]
			// Modify the default slide transition to shrink the page as well
			val scaleFactor = max(minScale, 1 - abs(position))
			// Example: position 0.1 gives scaleFactor 0.9, so a 1000 px high page gets a vertical
			// margin of 50. From |position| 0.15 upward the scale stays at 0.85.
			val vertMargin = pageHeight * (1 - scaleFactor) / 2
			val horzMargin = pageWidth * (1 - scaleFactor) / 2
			// Shrinking leaves a gap at the page edges, so the page is shifted back toward the
			// centre page on either side.
			if (position < 0) {
				view.translationX = horzMargin - vertMargin / 2
			} else {
				view.translationX = -horzMargin + vertMargin / 2
			}

			// Scale the page down (between minScale and 1)
			view.scaleX = scaleFactor
			view.scaleY = scaleFactor

			// Fade the page relative to its size.
			view.alpha = (
					minAlpha +
							(scaleFactor - minScale) /
							(1 - minScale) * (1 - minAlpha)
					)
		} else {
			// (1,+Infinity]
			// This page is way off-screen to the right.
			view.alpha = 0f
		}
	}

}
