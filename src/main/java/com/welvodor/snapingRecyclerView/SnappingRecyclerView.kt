/*
 * A row-laid RecyclerView whose LinearSnapHelper picks the centred item as the selected one. Two
 * paths write selectedPosition and call the listener. snapToPosition does it before any scroll.
 * onScrollStateChanged does it each time a scroll settles while snapping is on. snapToPosition
 * needs the layout pass that follows scrollToPosition, so it measures inside a posted block.
 */
package com.welvodor.snapingRecyclerView

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * A horizontal list that, with snapping enabled, settles with one item centred. The centred item
 * is the selected one: each time a scroll comes to rest it is reported to the
 * OnViewSelectedListener, and getSelectedPosition returns its adapter position (0 until the first
 * item has been selected).
 */
class SnappingRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    interface OnViewSelectedListener {
        fun onViewSelected(view: View, position: Int)
    }

    private val snapHelper = LinearSnapHelper()
    private var snapEnabled = false
    private var selectedPosition = 0
    private var viewSelectedListener: OnViewSelectedListener? = null

    init {
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
    }

    fun setSnapEnabled(enabled: Boolean) {
        // Attaches or detaches only on a real change. Passing null detaches the helper, so flings
        // then stop wherever they stop.
        if (enabled == snapEnabled) return
        snapEnabled = enabled
        snapHelper.attachToRecyclerView(if (enabled) this else null)
    }

    fun getSelectedPosition(): Int = selectedPosition

    fun setOnViewSelectedListener(listener: OnViewSelectedListener?) {
        viewSelectedListener = listener
    }

    /**
     * Brings the item at position into view, then scrolls it smoothly to the centre. When it is
     * already centred, it is reported as selected at once; otherwise the report comes when the
     * scroll comes to rest.
     */
    fun snapToPosition(position: Int) {
        selectedPosition = position
        scrollToPosition(position)
        // The posted block runs after the layout that scrollToPosition requests, when the target's
        // view exists. If there is still no view, nothing is reported, though selectedPosition
        // keeps the new value.
        post {
            val manager = layoutManager ?: return@post
            val view = manager.findViewByPosition(position) ?: return@post
            // A null distance counts as already centred. A non-zero one starts a smooth scroll,
            // and its report comes from onScrollStateChanged only while snapping is enabled.
            val distance = snapHelper.calculateDistanceToFinalSnap(manager, view) ?: intArrayOf(0, 0)
            if (distance[0] != 0 || distance[1] != 0) {
                smoothScrollBy(distance[0], distance[1])
            } else {
                viewSelectedListener?.onViewSelected(view, position)
            }
        }
    }

    override fun onScrollStateChanged(state: Int) {
        super.onScrollStateChanged(state)
        if (state != SCROLL_STATE_IDLE || !snapEnabled) return
        val manager = layoutManager ?: return
        val view = snapHelper.findSnapView(manager) ?: return
        val position = getChildAdapterPosition(view)
        if (position == NO_POSITION) return
        selectedPosition = position
        viewSelectedListener?.onViewSelected(view, position)
    }
}
