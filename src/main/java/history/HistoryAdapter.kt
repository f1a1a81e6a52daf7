/*
 * Holds a copy of the given list and redraws all rows on every change; updateItems is the same
 * call under a second name.
 */
package history

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.welvodor.R
import com.welvodor.utils.AppUtils
import payment.history.PaymentHistoryItem

/** The affiliate log's rows: amount, kind (earn or withdraw), status and date. */
class HistoryAdapter : RecyclerView.Adapter<HistoryAdapter.Holder>() {
    private var items: List<PaymentHistoryItem> = emptyList()

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val value: TextView = view.findViewById(R.id.historyValue)
        val type: TextView = view.findViewById(R.id.historyType)
        val date: TextView = view.findViewById(R.id.historyDate)
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setItems(list: List<PaymentHistoryItem>) {
        items = ArrayList(list)
        notifyDataSetChanged()
    }

    /** A tab's rows in place of the shown ones. */
    fun updateItems(list: List<PaymentHistoryItem>) = setItems(list)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_affiliate_history, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        // Only an exact "earn" gets a plus: "earn" with value 50 reads "+ ₹50", and any other
        // type, such as withdraw, reads "- ₹".
        holder.value.text = (if (item.transType == "earn") "+ ₹" else "- ₹") + item.value
        // The kind and the status joined by a middle dot.
        holder.type.text = item.transType + " · " + item.status
        // When formatDateTime gives null, the raw createDate string is shown instead.
        holder.date.text = AppUtils.formatDateTime(item.createDate) ?: item.createDate
    }

    override fun getItemCount() = items.size
}
