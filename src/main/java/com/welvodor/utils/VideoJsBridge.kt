/*
 * Lets JavaScript in a WebView report video events. Each method passes either the current time
 * string or a fixed event string to one callback.
 */
package com.welvodor.utils

import android.util.Log
import android.webkit.JavascriptInterface

class VideoJsBridge(private val listener: ValueCallback<String>) {
	/**
	 * WebView lets page scripts call only methods that carry this annotation.
	 */
	@JavascriptInterface
	fun onCurrentTimeChanged(time: String) {
		listener.accept(time)
	}

	@JavascriptInterface
	fun videoEnded() {
		Log.e("LiveCourse", "videoEnded")
		listener.accept("video_ended")
	}

	@JavascriptInterface
	fun videoPaused() {
		listener.accept("video_paused")
	}

	@JavascriptInterface
	fun videoPlayed() {
		listener.accept("video_played")
	}
}
