/*
 * Shows a WebView's fullscreen content, such as video, by adding it to the window's decor view and
 * undoing this when WebView asks to hide it. onShowCustomView saves the system UI flags and the
 * requested orientation and keeps the view and its callback. onHideCustomView removes the view,
 * restores both saved values and reports the hide to WebView. The optional listener is told on
 * each enter and exit, and exitFullscreen lets the host leave fullscreen itself.
 */
package com.welvodor.utils

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import android.view.View
import android.view.Window
import android.webkit.WebChromeClient
import android.widget.FrameLayout

class FullscreenChromeClient(
	private val context: Context,
	private val window: Window,
	private val activity: Activity
) : WebChromeClient() {

	private var customView: View? = null
	private var customViewCallback: CustomViewCallback? = null
	/**
	 * These hold the values from before fullscreen so that onHideCustomView can put them back.
	 */
	private var savedOrientation: Int = 0
	private var savedUiVisibility: Int = 0
	private var listener: FullscreenListener? = null

	/**
	 * A poster bitmap is decoded only while a custom view is showing; otherwise null is returned.
	 */
	override fun getDefaultVideoPoster(): Bitmap? {
		return if (customView == null) {
			null
		} else BitmapFactory.decodeResource(context.resources, 2130837573)
	}

	override fun onHideCustomView() {
		((window.decorView) as FrameLayout).removeView(customView)
		customView = null
		window.decorView.systemUiVisibility = savedUiVisibility
		activity.requestedOrientation = savedOrientation
		// This throws if no custom view was ever shown, because the callback is set only in
		// onShowCustomView; exitFullscreen avoids it with its null check.
		customViewCallback!!.onCustomViewHidden()
		customViewCallback = null
		listener?.onExitFullscreen()
	}

	override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
		// A second show first hides the current view, so the saved UI flags and orientation come
		// from the normal layout and not from fullscreen.
		if (customView != null) {
			onHideCustomView()
		}
		customView = view
		savedUiVisibility = window.decorView.systemUiVisibility
		savedOrientation = activity.requestedOrientation
		customViewCallback = callback
		Log.e("chrome", "decorview : " + window.decorView)
		((window.decorView) as FrameLayout).addView(
			customView,
			FrameLayout.LayoutParams(-1, -1)
		)
		listener?.onEnterFullscreen()
	}

	fun exitFullscreen() {
		if (customView != null) {
			onHideCustomView()
		}
	}

	fun setListener(listener: FullscreenListener?) {
		this.listener = listener
	}

	interface FullscreenListener {
		fun onEnterFullscreen()

		fun onExitFullscreen()
	}
}
