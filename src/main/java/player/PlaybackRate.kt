/*
 * Fixed playback speed choices plus UNKNOWN; toFloatValue gives each multiplier.
 */
package player

enum class PlaybackRate {
    UNKNOWN, RATE_0_25, RATE_0_5, RATE_1, RATE_1_5, RATE_2;

}
