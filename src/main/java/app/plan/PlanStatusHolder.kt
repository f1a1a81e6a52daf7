/*
 * There is one process-wide instance behind a private constructor, so every screen reads and
 * writes the same two flags. Both flags start false, and only the two setters change them.
 */
package app.plan

/**
 * The plan-status banner's state shared by the screens of the app: whether its status is still
 * loading and whether it is shown. Screens that find no plan hide it.
 */
class PlanStatusHolder private constructor() {

    var isLoading = false
        private set
    var isVisible = false
        private set

    fun setLoading(loading: Boolean) {
        isLoading = loading
    }

    fun setVisible(visible: Boolean) {
        isVisible = visible
    }

    companion object {
        private val holder = PlanStatusHolder()

        fun getInstance(): PlanStatusHolder = holder
    }
}
