/*
 * Player playback states, including UNKNOWN and a cued-video state.
 */
package player

enum class PlayerState {
    UNKNOWN, UNSTARTED, ENDED, PLAYING, PAUSED, BUFFERING, VIDEO_CUED
}
