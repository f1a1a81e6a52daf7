/*
 * Maps each PlaybackRate to its speed multiplier; UNKNOWN falls back to normal speed, 1f.
 */
package player

fun PlaybackRate.toFloatValue(): Float {
    return when (this) {
        PlaybackRate.UNKNOWN -> 1f
        PlaybackRate.RATE_0_25 -> 0.25f
        PlaybackRate.RATE_0_5 -> 0.5f
        PlaybackRate.RATE_1 -> 1f
        PlaybackRate.RATE_1_5 -> 1.5f
        PlaybackRate.RATE_2 -> 2f
    }
}
