package app.viewtags

import androidx.customview.poolingcontainer.PoolingContainerListener

/**
 * One per view, kept in its tag; entries stay after disposeAll.
 */
internal class ViewDisposables {
    private val disposables = mutableListOf<PoolingContainerListener>()

    // Walks the list from the last entry to the first.
    fun disposeAll() {
        for (i in disposables.lastIndex downTo 0) disposables[i].onRelease()
    }
}
