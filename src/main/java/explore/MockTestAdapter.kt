/*
 * A ListAdapter whose MockTestDiff matches tests by "test_id" and compares their full JSON text,
 * so a submitted list redraws only changed rows. Each bind sets the title, the Start or report
 * label and the lock. Its click handler looks the row up again when tapped to choose between the
 * two callbacks. setPlanActive stores the flag without redrawing.
 */
package explore

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.mocktest.MockTestSelectListener
import com.welvodor.R
import com.welvodor.utils.ValueCallback
import org.json.JSONObject

/**
 * The chapter's mock tests. A test not yet taken offers "Start", which goes to the item listener
 * with the test and its row. A taken test (one with "submitted_test_id") offers its report, which
 * goes to the result callback with the row's index put under "position". Without an active plan,
 * every test after the first two shows a lock.
 */
class MockTestAdapter : ListAdapter<JSONObject, MockTestAdapter.MockTestViewHolder>(MockTestDiff()) {

    private var itemClickListener: MockTestSelectListener<JSONObject, Int>? = null
    private var resultCallback: ValueCallback<JSONObject>? = null
    private var planActive = false

    fun setOnItemClickListener(listener: MockTestSelectListener<JSONObject, Int>?) {
        itemClickListener = listener
    }

    fun setOnResultCallback(callback: ValueCallback<JSONObject>?) {
        resultCallback = callback
    }

    fun setPlanActive(planActive: Boolean) {
        this.planActive = planActive
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MockTestViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.explore_mock_test_view, parent, false)
        return MockTestViewHolder(view)
    }

    override fun onBindViewHolder(holder: MockTestViewHolder, position: Int) {
        val item = getItem(position)
        holder.title.text = item.optString("test_name")
        val submitted = item.has("submitted_test_id")
        // Whether a test was taken depends only on the presence of "submitted_test_id", whatever
        // its value.
        holder.action.text = holder.itemView.context.getString(
            if (submitted) R.string.learn_view_report else R.string.learn_start
        )
        // Positions 0 and 1 never show a lock; from position 2 on, it shows unless a plan is
        // active.
        holder.lock.visibility = if (planActive || position <= 1) View.GONE else View.VISIBLE
        holder.action.setOnClickListener {
            // Read at tap time, so the row is the one now at that place in the current list. A tap
            // during a pending change (NO_POSITION) is dropped.
            val at = holder.bindingAdapterPosition
            if (at == RecyclerView.NO_POSITION) return@setOnClickListener
            val row = getItem(at)
            if (row.has("submitted_test_id")) {
                // This writes into the list's own JSONObject, so the row keeps "position" after
                // the callback.
                row.put("position", at)
                resultCallback?.accept(row)
            } else {
                itemClickListener?.onSelect(row, at)
            }
        }
    }

    class MockTestViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.testTitle)
        val action: TextView = view.findViewById(R.id.testAction)
        val lock: ImageView = view.findViewById(R.id.testLock)
    }

    class MockTestDiff : DiffUtil.ItemCallback<JSONObject>() {
        override fun areItemsTheSame(oldItem: JSONObject, newItem: JSONObject): Boolean =
            oldItem.optString("test_id") == newItem.optString("test_id")

        override fun areContentsTheSame(oldItem: JSONObject, newItem: JSONObject): Boolean =
            oldItem.toString() == newItem.toString()
    }
}
