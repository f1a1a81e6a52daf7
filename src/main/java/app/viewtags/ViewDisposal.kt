/*
 * Releases pooling-container listeners stored on views. Reading a view's disposables attaches an
 * empty holder in a tag the first time, so disposing also tags views that held nothing.
 */
package app.viewtags

import android.view.View
import android.view.ViewGroup
import androidx.core.view.allViews
import androidx.core.view.children
import com.welvodor.R

/**
 * allViews covers the root and every descendant at any depth.
 */
fun disposeViewTree(root: View) {
    for (child in root.allViews) {
        child.disposables.disposeAll()
    }
}

/**
 * Covers only direct children and skips deeper descendants.
 */
fun disposeChildren(rv: ViewGroup) {
    for (child in rv.children) {
        child.disposables.disposeAll()
    }
}

// Lazily attaches a holder to the view's tag on first access.
private val View.disposables: ViewDisposables
    get() = getTag(R.id.pooling_container_listener_holder_tag) as ViewDisposables? ?:
        ViewDisposables().also {
            setTag(R.id.pooling_container_listener_holder_tag, it)
        }

fun View.setFlagged(flagged: Boolean) {
    setTag(R.id.is_pooling_container_tag, flagged)
}
