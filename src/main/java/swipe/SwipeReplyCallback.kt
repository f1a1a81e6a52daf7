/*
 * Once attached through an ItemTouchHelper, it allows right swipes only and no drags. When a swipe
 * completes, the row is rebound at once and the listener gets the row's adapter position.
 */
package swipe

import android.content.Context
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Swipe-to-reply for a list: a swipe to the right reports the row's position to the listener and
 * puts the row back in place, so nothing is removed from the list.
 */
class SwipeReplyCallback(
    context: Context,
    private val listener: SwipeReplyListener
) : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT) {

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {
        // Rows are not reordered.
        return false
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        val position = viewHolder.bindingAdapterPosition
        // Rebinding the row undoes the swipe animation, so the comment stays where it was.
        viewHolder.bindingAdapter?.notifyItemChanged(position)
        // Only a position still bound to an adapter row reaches the listener.
        if (position != RecyclerView.NO_POSITION) listener.onSwiped(position)
    }
}
