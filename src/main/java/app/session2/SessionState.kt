/*
 * Exposes a read-only login flag, false at start; @JvmStatic gives Java callers a static getter.
 */
package app.session2

object SessionState {
    private var loggedIn: Boolean = false
    @JvmStatic
    val isLoggedIn: Boolean
        get() = loggedIn
}
