/*
 * Turns raw sensor angles into the four Surface rotation values and calls
 * onOrientationStateChanged only when the rotation changes, passing the old and new values.
 */
package com.welvodor.utils

import android.content.Context
import android.view.OrientationEventListener
import android.view.Surface

abstract class RotationListener(context: Context) : OrientationEventListener(context) {

	private var orientation = 0

	override fun onOrientationChanged(degrees: Int) {

		// A negative angle means the orientation is unknown, for example when the device lies
		// flat, so it is ignored.
		if (degrees < 0) return

		// For example, 100° gives ROTATION_270, 200° gives ROTATION_180, 300° gives ROTATION_90,
		// and 350° or 30° give ROTATION_0.
		val newOrientation = if (degrees in 46..315) {
			when (degrees) {
				in 46..135 -> Surface.ROTATION_270
				in 136..225 -> Surface.ROTATION_180
				in 226..315 -> Surface.ROTATION_90
				else -> 0
			}
		} else {
			Surface.ROTATION_0
		}

		// The stored value starts at 0, which is ROTATION_0, so the first change is reported with
		// 0 as the old rotation.
		if (newOrientation != orientation) {
			onOrientationStateChanged(orientation, newOrientation)
			orientation = newOrientation
		}
	}

	abstract fun onOrientationStateChanged(
		oldOrientation: Int,
		newOrientation: Int
	)
}
