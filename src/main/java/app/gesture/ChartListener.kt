/*
 * Declares ten callbacks, each receiving the YouTubePlayerListener that raised it; all but
 * onDataReset and onDataUpdated also carry one value, which is a Float, VideoQuality, PlayerState,
 * String, PlayerError or PlaybackRate.
 */
package app.gesture

import player.PlaybackRate
import player.PlayerError
import player.PlayerState
import player.VideoQuality
import player.YouTubePlayerListener

interface ChartListener {
    fun onOffsetChanged(player: YouTubePlayerListener, newOffset: Float)
    fun onDataReset(player: YouTubePlayerListener)
    fun onDataUpdated(player: YouTubePlayerListener)
    fun onLabelChanged(player: YouTubePlayerListener, label: VideoQuality)
    fun onScaleChanged(player: YouTubePlayerListener, newScale: Float)
    fun onStyleChanged(player: YouTubePlayerListener, state: PlayerState)
    fun onTitleChanged(player: YouTubePlayerListener, title: String)
    fun onRangeChanged(player: YouTubePlayerListener, error: PlayerError)
    fun onHighlightChanged(player: YouTubePlayerListener, error: Float)
    fun onSeriesAdded(player: YouTubePlayerListener, playbackRate: PlaybackRate)
}
