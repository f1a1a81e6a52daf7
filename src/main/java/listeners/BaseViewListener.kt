package listeners

/**
 * What ViewListener builds on; nothing is called through it.
 */
interface BaseViewListener
