/*
 * Owns a SpeedTestAdapter made with the fragment, so the host can wire listeners and pass tests
 * before the view exists. Every item change goes through showItems. It hands the list to the
 * adapter and, once a view exists, stops the refresh spinner and shows or hides the empty text.
 * onViewCreated attaches the adapter, sets the empty text chosen by markAttempted, and replays the
 * items held so far.
 */
package fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.ids.ViewIds
import app.model.SpeedTest
import app.ui.adapter3.SpeedTestAdapter
import com.welvodor.R
import com.welvodor.utils.ValueCallback

/**
 * One page of the speed-test list (all tests, or the attempted ones). The activity hands it the
 * tests and listens for a start, a report, a refresh and a request for more.
 */
class SpeedTestListFragment : Fragment() {

    companion object {
        fun newInstance() = SpeedTestListFragment()
    }

    private val adapter = SpeedTestAdapter()
    private var items: List<SpeedTest> = ArrayList()
    private var attempted = false
    private var emptyVisible = false
    private var refreshListener: ValueCallback<String>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_speed_test_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<RecyclerView>(ViewIds.speedTestRecycler)?.layoutManager = LinearLayoutManager(requireContext())
        view.findViewById<RecyclerView>(ViewIds.speedTestRecycler)?.adapter = adapter
        // A pull only tells the activity; the spinner stops when the next items arrive.
        view.findViewById<SwipeRefreshLayout>(ViewIds.swipeRefresh)?.setOnRefreshListener { refreshListener?.accept("") }
        // The empty text is chosen only here, so markAttempted must be called before the view is
        // created to take effect.
        view.findViewById<TextView>(ViewIds.emptyText)?.setText(
            if (attempted) R.string.g2_no_attempted_speed_tests else R.string.g2_no_speed_tests
        )
        showItems()
    }

    /** Sets the tests before or after the page is shown. */
    fun resetItems(list: List<SpeedTest>) {
        updateItems(list)
    }

    /** The attempted page shows its own empty text. */
    fun markAttempted(attempted: Boolean) {
        this.attempted = attempted
    }

    fun updateItems(list: List<SpeedTest>) {
        // A fresh copy each time: ListAdapter.submitList ignores a list it already holds, and the
        // copy keeps later changes to the caller's list out of the adapter.
        items = ArrayList(list)
        showItems()
    }

    /** The empty text shows only while it is allowed here and the page has no tests. */
    fun setEmptyVisible(visible: Boolean) {
        emptyVisible = visible
        showItems()
    }

    fun currentItems(): List<SpeedTest>? {
        // Never null in practice, since items starts as an empty list and is only replaced by
        // copies.
        return items
    }

    fun listenStart(listener: ValueCallback<SpeedTest>) {
        adapter.setPrimaryClickListener(listener)
    }

    fun listenSolution(listener: ValueCallback<SpeedTest>) {
        adapter.setSecondaryClickListener(listener)
    }

    fun listenPerformance(listener: ValueCallback<SpeedTest>) {
        adapter.setTertiaryClickListener(listener)
    }

    fun listenBranch(listener: ValueCallback<SpeedTest>) {
        adapter.setShareListener(listener)
    }

    fun listenRefresh(listener: ValueCallback<String>) {
        refreshListener = listener
    }

    fun listenLoadMore(listener: ValueCallback<String>) {
        adapter.setLoadMoreListener(listener)
    }

    private fun showItems() {
        // The adapter asks for more once the last of these items is bound.
        adapter.listSize = items.size
        adapter.submitList(items)
        // Before onCreateView, or after the view is gone, only the adapter is updated;
        // onViewCreated calls this again to show the state.
        val root = view ?: return
        root.findViewById<SwipeRefreshLayout>(ViewIds.swipeRefresh)?.isRefreshing = false
        // With emptyVisible true and zero tests the text shows; with three tests, or with
        // emptyVisible false, it hides.
        root.findViewById<TextView>(ViewIds.emptyText)?.visibility =
            if (emptyVisible && items.isEmpty()) View.VISIBLE else View.GONE
    }
}
