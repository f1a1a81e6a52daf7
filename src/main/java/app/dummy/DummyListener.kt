/*
 * Declares callbacks for text, toggle and position changes and back, next, retry and reset
 * actions.
 */
package app.dummy

interface DummyListener {
    fun onTextChanged2(text: String)
    fun onToggle(isSelected: Boolean)
    fun onPositionSelected(position: Int)
    fun onBack()
    fun onNext()
    fun onRetry()
    fun onReset()
}
