/*
 * A transparent overlay that inflates its own layout and offers two rotate buttons. Each tap plays
 * a clockwise or anticlockwise animation on the tapped button and sends "rotate left" or "rotate
 * right" to the callback given to setUpClickListeners. Both handlers find their buttons through
 * findCachedView, which keeps every view it has found in viewCache.
 */
package com.welvodor.utils

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.welvodor.R
import app.ids.ViewIds

class ImageViewerOverlay @JvmOverloads constructor(
	context: Context,
	attrs: AttributeSet? = null,
	defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

	/**
	 * Maps view ids to views that have already been found, so they are not looked up again.
	 */
	val viewCache = mutableMapOf<Int, View>()
	var rotateClickListener: ValueCallback<String>? = null

	init {
		// Clears any existing children so that only the inflated layout is inside this view.
		removeAllViews()
		inflate(context, R.layout.image_viewer_overlay_layout, this)
		setBackgroundColor(Color.TRANSPARENT)


	}

	/**
	 * Both ids must be in the inflated layout; if one is missing, findCachedView returns null and
	 * the cast to ImageView throws.
	 */
	fun setUpClickListeners(rotateListener: ValueCallback<String>) {
		rotateClickListener = rotateListener
		(findCachedView(ViewIds.rotateLeft) as ImageView).setOnClickListener {
			val animationRotateLeft = AnimationUtils.loadAnimation(context,
				R.anim.rotate_anti_clockwise)
			(findCachedView(ViewIds.rotateLeft) as ImageView).startAnimation(animationRotateLeft)

			// Callers tell the two buttons apart by these exact strings.
			rotateListener.accept("rotate left")
		}

		(findCachedView(ViewIds.rotateRight) as ImageView).setOnClickListener {
			val animationRotateLeft = AnimationUtils.loadAnimation(context, R.anim.rotate_clockwise)
			(findCachedView(ViewIds.rotateRight) as ImageView).startAnimation(animationRotateLeft)

			rotateListener.accept("rotate right")
		}


	}


	// looks a view up by id once and keeps it for later calls
	fun findCachedView(id: Int): View? {
		var cachedView = viewCache[id]
		if (cachedView == null) {
			cachedView = findViewById(id)
			// A null result is not cached, so an id that is not found is searched for again on
			// every call.
			if (cachedView != null)
				viewCache[id] = cachedView
		}
		return cachedView
	}
}
