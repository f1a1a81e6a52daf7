package app.viewtags

import android.view.View
import android.view.ViewGroup
import androidx.core.view.allViews
import androidx.core.view.i0_2

fun disposeViewTree(root: View) {
    // allViews includes root itself; views lacking a holder get an empty one attached.
    for (child in root.allViews) {
        child.disposables.disposeAll()
    }
}

fun disposeChildren(rv: ViewGroup) {
    for (child in i0_2.a(rv)) {
        child.disposables.disposeAll()
    }
}

// Lazily attaches a holder to the view's tag on first access.
private val View.disposables: ViewDisposables
    get() = getTag(ViewTagIds.disposablesTag) as ViewDisposables? ?:
        ViewDisposables().also {
            // Stored so later reads return this same holder.
            setTag(ViewTagIds.disposablesTag, it)
        }

fun View.setFlagged(flagged: Boolean) {
    setTag(ViewTagIds.flagTag, flagged)
}
