/*
 * Flattens the categories into one list of rows, a String per category name followed by its files,
 * and lets each row's class choose its view type. updateItems rebuilds that list and redraws
 * everything. setPlanActive only stores the flag, which takes effect as rows are bound again. Taps
 * are answered from the rows list at tap time.
 */
package explore

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.welvodor.R
import material.MaterialResponse

/**
 * The chapter's study material: each category's name followed by its PDF files. Files that are
 * not free show a lock while no plan is active. A tap on a file goes to the listener with the
 * file and its row.
 */
class ExploreTestAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface AdapterListener {
        fun onFileClick(data: MaterialResponse.Data.File, position: Int)
    }

    // Each row is either a category name (String) or one of its files.
    private val rows = ArrayList<Any>()
    private var planActive = false
    private var adapterListener: AdapterListener? = null

    @SuppressLint("NotifyDataSetChanged")
    fun updateItems(categories: List<MaterialResponse.Data>, planActive: Boolean) {
        // Two categories, A with two files and B with one, give rows [A, f1, f2, B, f3]: five
        // rows, with headers at 0 and 3.
        rows.clear()
        for (category in categories) {
            rows.add(category.catName)
            rows.addAll(category.files)
        }
        this.planActive = planActive
        notifyDataSetChanged()
    }

    fun setPlanActive(planActive: Boolean) {
        // No notify here, so locks already on screen keep their state until those rows are
        // rebound.
        this.planActive = planActive
    }

    fun setAdapterListener(listener: AdapterListener?) {
        adapterListener = listener
    }

    override fun getItemViewType(position: Int): Int = if (rows[position] is String) HEADER else FILE

    override fun getItemCount(): Int = rows.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == HEADER) {
            HeaderHolder(inflater.inflate(R.layout.material_category_view, parent, false))
        } else {
            FileHolder(inflater.inflate(R.layout.material_file_view, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val row = rows[position]
        if (holder is HeaderHolder) {
            holder.name.text = row as String
        } else if (holder is FileHolder) {
            val file = row as MaterialResponse.Data.File
            holder.name.text = file.pdfName
            // The lock hides when a plan is active or the file's isFree is 1; any other value
            // keeps it shown without a plan.
            holder.lock.visibility = if (planActive || file.isFree == 1) View.GONE else View.VISIBLE
            holder.itemView.setOnClickListener {
                // The position is read when tapped, not when bound, so a row moved since binding
                // reports where it is now. NO_POSITION, during a pending change, drops the tap.
                // The position passed counts header rows too.
                val at = holder.bindingAdapterPosition
                if (at != RecyclerView.NO_POSITION) {
                    adapterListener?.onFileClick(rows[at] as MaterialResponse.Data.File, at)
                }
            }
        }
    }

    class HeaderHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.categoryName)
    }

    class FileHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.pdfName)
        val lock: ImageView = view.findViewById(R.id.pdfLock)
    }

    companion object {
        private const val HEADER = 0
        private const val FILE = 1
    }
}
