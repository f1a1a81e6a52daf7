/*
 * Holds unlocked, selected and text values; toString prints them under different labels.
 */
package app.examples

data class ExamplesModel(var unlocked: Boolean = false, var selected: Boolean = false, var text: String = "") {
    override fun toString(): String {
        return "Examples(isUnlocked=$unlocked, currentSelected=${selected}, text=$text)"
    }
}
