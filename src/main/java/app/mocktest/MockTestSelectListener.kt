/*
 * Generic over both the item type and the position type, which each implementer chooses.
 */
package app.mocktest

/**
 * Told which item of a list was chosen, and where it stands in the list.
 */
interface MockTestSelectListener<T, P> {
    fun onSelect(item: T, position: P)
}
