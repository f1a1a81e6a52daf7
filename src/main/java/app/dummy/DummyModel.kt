/*
 * Holds a text value and a selection flag, defaulting to empty and false.
 */
package app.dummy

data class DummyModel(var text: String = "", var isSelected: Boolean = false)
