/*
 * SwipeReplyCallback calls it only with positions other than NO_POSITION.
 */
package swipe

/**
 * Told which adapter position was swiped to start a reply.
 */
interface SwipeReplyListener {
    fun onSwiped(position: Int)
}
