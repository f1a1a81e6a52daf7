/*
 * Implements a PagerAdapter whose pages are reusable holders. instantiateItem takes a detached
 * holder from one shared RecycleBin, or creates one through onCreateViewHolder. It then attaches
 * the holder's view, binds it and restores any saved view-hierarchy state for that position.
 * destroyItem only detaches the view, so the holder stays in the bin for reuse. saveState collects
 * the states of attached holders into savedStates by position, and restoreState reads them back.
 * Subclasses supply the count, creation and binding.
 */
package ui.pager

import android.os.Bundle
import android.os.Parcelable
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import java.util.ConcurrentModificationException

/**
 * A PagerAdapter that implements view-holder view recycling, similar to the way a RecyclerView.Adapter works.
 */
abstract class RecyclingPagerAdapter<VH : RecyclingPagerAdapter.ViewHolder> : PagerAdapter() {

    /**
     * Bins keyed by view type; instantiateItem only ever uses key 0, so at most one RecycleBin
     * exists.
     */
    private val holders: SparseArray<RecycleBin> = SparseArray()
    /**
     * Entries stay after their page is destroyed, so a page re-instantiated at that position gets
     * its last saved state back; restoreState replaces the whole array.
     */
    private var savedStates = SparseArray<Parcelable>()

    private fun getActiveHolders(): List<ViewHolder> {
        val active = ArrayList<ViewHolder>()
        val contentStates = holders
        val holderCount = contentStates.size()
        for (i in 0 until holderCount) {
            // Throws if the map of bins changes size while it is being walked.
            if (holderCount != contentStates.size()) {
                throw ConcurrentModificationException()
            }
            contentStates.keyAt(i)
            val recylcer = contentStates.valueAt(i)
            for (holder in recylcer.getHolders()) {
                if (holder.isAttached) {
                    active.add(holder)
                }
            }
        }
        return active
    }

    override fun destroyItem(collection: ViewGroup, position: Int, item: Any) {
        if (item is ViewHolder) {
            item.detach(collection)
        }
    }

    override fun getCount(): Int {
        return getItemCount()
    }

    override fun instantiateItem(collection: ViewGroup, position: Int): Any {
        // Every page shares the key-0 bin and view type 0, whatever its position.
        var recycler: RecycleBin? = holders.get(0)
        if (recycler == null) {
            recycler = RecycleBin(this)
            holders.put(0, recycler)
        }
        // A new holder is created only when every pooled holder is attached, so the bin's size
        // equals the most pages attached at the same time.
        val holder = recycler.obtainHolder(collection, 0)
        // Attaching first sets the holder's position and puts its view in the container before
        // onBindViewHolder runs.
        holder.attach(collection, position)
        @Suppress("UNCHECKED_CAST")
        onBindViewHolder(holder as VH, position)
        // Restoring after binding lets saved view state override bound values; a position with no
        // entry yields null, and restoreState then does nothing.
        holder.restoreState(savedStates.get(mapPosition(position)))
        return holder
    }

    override fun isViewFromObject(view: View, content: Any): Boolean {
        // The holder returned by instantiateItem is the page key, so the match compares its
        // itemView.
        return content is ViewHolder && content.itemView == view
    }

    override fun restoreState(parcelable: Parcelable?, cl: ClassLoader?) {
        if (parcelable != null && parcelable is Bundle) {
            // The class loader must be set before reading so that the nested parcelables can be
            // unmarshalled; a missing array falls back to empty.
            parcelable.classLoader = cl
            savedStates = parcelable.getSparseParcelableArray(TAG) ?: SparseArray()
        }
        super.restoreState(parcelable, cl)
    }

    override fun saveState(): Parcelable {
        val active = getActiveHolders()
        for (holder in active) {
            // Only attached holders are captured, e.g. with pages 2 and 3 attached, keys 2 and 3
            // are overwritten while an older key 0 entry is kept.
            savedStates.put(mapPosition(holder.position), holder.saveState())
        }
        val out = Bundle()
        out.putSparseParcelableArray(TAG, savedStates)
        return out
    }


    abstract fun getItemCount(): Int
    abstract fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH
    abstract fun onBindViewHolder(holder: VH, position: Int)

    private fun mapPosition(position: Int): Int {
        // Identity mapping: states are keyed by adapter position as is.
        return position
    }

    // Always recreate pages when the data set changes
    override fun getItemPosition(item: Any): Int {
        // POSITION_NONE makes ViewPager destroy and re-instantiate every page after
        // notifyDataSetChanged, so pages are rebound from the bin.
        return POSITION_NONE
    }

    abstract class ViewHolder(val itemView: View) {
        /**
         * Set by attach; saveState in the adapter uses it as the key for this holder's state.
         */
        var position: Int = 0
        /**
         * True between attach and detach; obtainHolder reuses only holders where this is false.
         */
        var isAttached: Boolean = false
            private set

        fun attach(parent: ViewGroup, position: Int) {
            this.isAttached = true
            this.position = position
            // addView fails if itemView still has a parent, so a holder must be detached before
            // reuse, which obtainHolder ensures.
            parent.addView(itemView)
        }

        fun detach(parent: ViewGroup) {
            parent.removeView(itemView)
            this.isAttached = false
        }

        fun saveState(): Parcelable {
            val out = SparseArray<Parcelable>()
            // Records the state of every view in the hierarchy that has an id and saving enabled,
            // keyed by view id.
            itemView.saveHierarchyState(out)

            val wrapper = Bundle()
            wrapper.putSparseParcelableArray(TAG, out)
            return wrapper
        }

        fun restoreState(parcelable: Parcelable?) {
            val states = readSavedState(parcelable)
            if (states != null) {
                itemView.restoreHierarchyState(states)
            }
        }

        /**
         * Returns null for anything but a Bundle that contains TAG, so missing or unrelated state
         * is ignored.
         */
        private fun readSavedState(parcelable: Parcelable?): SparseArray<Parcelable>? {
            if (parcelable != null && parcelable is Bundle) {
                if (parcelable.containsKey(TAG)) {
                    return parcelable.getSparseParcelableArray(TAG)
                }
            }
            return null
        }

        companion object {

            private val TAG = ViewHolder::class.java.simpleName
        }
    }

    /**
     * Holders are added but never removed, so each created holder is kept for the adapter's
     * lifetime and reused once detached.
     */
    private class RecycleBin(private val adapter: RecyclingPagerAdapter<*>) {
        private val holders: MutableList<ViewHolder> = mutableListOf()

        fun getHolders(): List<ViewHolder> {
            // Returns the backing list itself, not a copy.
            return holders
        }

        fun obtainHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            // Find first unattached
            holders.forEachIndexed { i, holder ->
                if (!holder.isAttached) {
                    return holder
                }
            }

            // Runs only when no pooled holder is free; the new holder is kept for later reuse.
            val holder = adapter.onCreateViewHolder(parent, viewType)
            holders.add(holder)
            return holder
        }
    }

    companion object {
        /**
         * Key of the savedStates array inside the Bundle built by saveState.
         */
        private val TAG = RecyclingPagerAdapter::class.java.simpleName
    }
}
