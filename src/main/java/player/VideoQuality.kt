package player

/**
 * Ordinals follow declaration order, so inserting an entry shifts every later ordinal.
 */
enum class VideoQuality  {

    /**
     * The quality of the video is unknown.
     */
    UNKNOWN,

    SMALL,

    MEDIUM,

    LARGE,

    HD720,

    HD1080,

    HIGH_RES,

    DEFAULT
}
