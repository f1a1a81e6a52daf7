/*
 * Contract for a YouTube player: load, cue, play, pause, rate changes and release; shouldLoad and
 * shouldPlay take a ChartListener and return a Boolean.
 */
package player

import app.gesture.ChartListener

interface YouTubePlayerListener {
    fun onReady()
    fun shouldLoad(chartListener: ChartListener): Boolean
    fun loadVideo(videoId: String, startSeconds: Float)
    fun shouldPlay(chartListener: ChartListener): Boolean
    fun play()
    fun pause()
    fun onPlaybackRateChanged(playbackRate: Float)
    fun setPlaybackRate(rate: PlaybackRate)
    fun cueVideo(videoId: String, startSeconds: Float)
    fun release()
}
