/*
 * Callbacks for edits and submissions of a search query, and for changes, insertions, removals and
 * selections in LiveClass lists, each with an index.
 */
package app.items

import app.model.LiveClass

interface ItemActionListener {
    fun onQueryChanged(query: String?)
    fun onSearchSubmitted(query: String?)
    fun onItemsChanged(list: List<LiveClass?>?, i: Int)
    fun onItemsInserted(list: List<LiveClass?>?, i: Int)
    fun onItemsRemoved(list: List<LiveClass?>?, i: Int)
    fun onItemsSelected(items: List<LiveClass?>?, position: Int)
}
