/*
 * Single callback that hands a YouTubePlayerListener to the implementer.
 */
package app.gesture

import player.YouTubePlayerListener

interface OnItemSelectedListener {
    fun onItemSelected(playerListener: YouTubePlayerListener)
}
