/*
 * Declares a labeled type that must also supply getLabel as a string.
 */
package app.callback4

interface Identifiable<T> : Labeled {

    fun getLabel(): String
}
