/*
 * Shows a single-choice list of BranchListModel rows, each showing the model's name, with a mark
 * view visible only on the row whose id equals the selected branch's id. Tapping a row makes it
 * the selection, passes it to the registered callback and then redraws all rows so the mark moves.
 * The selection can also be set or read from outside, but setting it only stores the value, so
 * rows already on screen keep their old mark until they are rebound.
 */
package app.ui.adapter3

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.BranchTopicViewBinding
import com.welvodor.utils.ValueCallback
import app.model.BranchListModel

class BranchListAdapter : ListAdapter<BranchListModel, BranchListAdapter.BranchViewHolder>(BranchDiffCallback()) {
    /**
     * Null means no row is marked; rows are matched to it by id alone, so it need not be the same
     * instance as the list's item.
     */
    private var selectedBranch: BranchListModel? = null
    private var listener: ValueCallback<BranchListModel>? = null

    fun setOnClickListener(customListener: ValueCallback<BranchListModel>?){
        this.listener = customListener
    }

    fun getSelectedBranch(): BranchListModel? {
        return selectedBranch
    }

    fun setSelectedBranch(selectedBranch: BranchListModel?) {
        this.selectedBranch = selectedBranch
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onBindViewHolder(holder: BranchViewHolder, position: Int) {
        val branch = getItem(holder.bindingAdapterPosition)
        holder.bind(branch)

        // Mark the row that matches the selected branch
        if (selectedBranch != null && getItem(holder.bindingAdapterPosition).id == selectedBranch?.id) {
            holder.binding.mark.visibility = View.VISIBLE
        } else {
            holder.binding.mark.visibility = View.GONE
        }

        // The listener is set again on each bind and reads the holder's position only when tapped,
        // so a recycled row reports the item it shows at that moment.
        holder.binding.root.setOnClickListener { handleItemClick(holder, it) }

    }

    private fun handleItemClick(holder: BranchViewHolder, view: View) {
        val options = getItem(holder.bindingAdapterPosition)
        selectedBranch = options
        listener?.accept(options!!)
        // Rebinding every row is what hides the mark on the previous selection and shows it on the
        // new one.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BranchViewHolder {
        val binding = BranchTopicViewBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return BranchViewHolder(binding)
    }

    class BranchViewHolder(val binding: BranchTopicViewBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(branchListModel: BranchListModel) {
            binding.branchOption.text = branchListModel.name
        }
    }

    /**
     * Items count as the same only when they are equal as whole objects; their contents are then
     * judged by id alone.
     */
    class BranchDiffCallback : DiffUtil.ItemCallback<BranchListModel>() {
        override fun areItemsTheSame(oldItem: BranchListModel, newItem: BranchListModel): Boolean {
            return oldItem == newItem
        }

        override fun areContentsTheSame(oldItem: BranchListModel, newItem: BranchListModel): Boolean {
            return oldItem.id == newItem.id
        }
    }
}
