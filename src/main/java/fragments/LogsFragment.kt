/*
 * Keeps the shown list in logs and one TransactionAdapter. The wallet supplies each page by
 * assigning logs, and the setter updates the adapter and the paging flags. A pull sets refreshing,
 * so the next page counts from zero. The adapter's load-more requests go to the same result
 * callback, so setResultCallback must come before the view is created.
 */
package fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import adapters2.TransactionAdapter
import app.model.WalletTransaction
import app.ui.binding.CoinTransactionFragmentBinding
import com.welvodor.utils.ResultCallback

/**
 * The wallet's coin log. A pull to refresh reports "refresh" and reaching the last row reports
 * "load_more" to the result callback; the wallet answers by setting [logs].
 */
class LogsFragment : Fragment() {
    companion object {
        /** Rows per page the wallet asks for; a shorter page is the last one. */
        private const val PAGE_SIZE = 20

        fun getInstance() = LogsFragment()
    }

    private var binding: CoinTransactionFragmentBinding? = null
    private var adapter: TransactionAdapter? = null
    private var resultCallback: ResultCallback<String>? = null

    /** A text the log is narrowed to; the wallet clears it on refresh. */
    var filter: String? = null

    /** True once a page shorter than a full page came: no more are asked for (the adapter's loadMoreEnabled). */
    private var lastPage = false

    /** True from a pull to refresh until its page comes, which replaces the list. */
    private var refreshing = false

    var logs: List<WalletTransaction>? = null
        set(value) {
            // A page that adds less than a full page ends the load-more requests.
            lastPage = (value?.size ?: 0) - (if (refreshing) 0 else field?.size ?: 0) < PAGE_SIZE
            refreshing = false
            adapter?.loadMoreEnabled = lastPage
            field = value
            adapter?.transactions = value ?: listOf()
            adapter?.notifyDataSetChanged()
            binding?.transactionRefresh?.isRefreshing = false
        }

    fun setResultCallback(callback: ResultCallback<String>) {
        resultCallback = callback
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = CoinTransactionFragmentBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Logs and lastPage set before the view existed are applied here, since the setter skipped
        // the then-null adapter.
        adapter = TransactionAdapter(logs ?: listOf(), requireContext())
        adapter?.loadMoreEnabled = lastPage
        adapter?.loadMoreListener = resultCallback
        binding?.transactionRecycler?.layoutManager = LinearLayoutManager(requireContext())
        binding?.transactionRecycler?.adapter = adapter
        binding?.transactionRefresh?.setOnRefreshListener {
            // Set before calling out, so a page the wallet delivers at once already counts as a
            // refresh.
            refreshing = true
            resultCallback?.onSuccess("refresh")
        }
    }
}
