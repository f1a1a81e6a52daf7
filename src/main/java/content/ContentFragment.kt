/*
 * Wraps one NewsAdapter created with the fragment, so the host can hand it items before or after
 * the view exists. setItems only swaps the adapter's list, which fits the time before the adapter
 * is attached. updateItems also redraws an attached list. onViewCreated wires the link callback
 * and attaches the adapter.
 */
package content

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import adapters.NewsAdapter
import com.welvodor.R
import com.welvodor.utils.OpenWebView
import com.welvodor.utils.ValueCallback
import org.json.JSONObject

/**
 * One tab of the news screen: its items (title, picture, link) in a list; a tapped picture opens
 * the article.
 */
class ContentFragment : Fragment() {
    companion object {
        fun getInstance() = ContentFragment()
    }

    private val rows = NewsAdapter(listOf())

    fun setItems(items: List<JSONObject>) {
        rows.newsList = items
    }

    fun updateItems(items: List<JSONObject>) {
        rows.newsList = items
        rows.notifyDataSetChanged()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_news_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Set here rather than at construction because starting the article needs an attached
        // context. The link goes in the "link" extra.
        rows.linkClickListener = ValueCallback { link ->
            startActivity(Intent(requireContext(), OpenWebView::class.java).putExtra("link", link))
        }
        view.findViewById<RecyclerView>(R.id.newsList).layoutManager = LinearLayoutManager(requireContext())
        view.findViewById<RecyclerView>(R.id.newsList).adapter = rows
    }
}
