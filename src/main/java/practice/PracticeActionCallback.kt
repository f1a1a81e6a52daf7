package practice

/**
 * Callback with a single method, run2, taking no arguments and returning nothing.
 */
interface PracticeActionCallback {
    fun run2()
}
