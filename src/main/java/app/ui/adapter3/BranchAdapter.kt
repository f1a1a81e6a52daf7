/*
 * Shows Branch items in a RecyclerView, one inflated BranchTopicViewBinding row per item, with the
 * row text taken from the branch's topicName. Rows come from the list submitted to the ListAdapter
 * base, which uses BranchDiffCallback to work out which rows to insert, remove or rebind.
 */
package app.ui.adapter3

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.BranchTopicViewBinding
import app.model.Branch

class BranchAdapter : ListAdapter<Branch, BranchAdapter.BranchViewHolder>(BranchDiffCallback()) {


    @SuppressLint("NotifyDataSetChanged")
    override fun onBindViewHolder(holder: BranchViewHolder, position: Int) {
        // Looks the item up through the holder's bindingAdapterPosition instead of the position
        // parameter.
        val branch = getItem(holder.bindingAdapterPosition)
        holder.bind(branch)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BranchViewHolder {
        val binding = BranchTopicViewBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return BranchViewHolder(binding)
    }

     class BranchViewHolder(private val binding: BranchTopicViewBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(branch: Branch) {
            binding.branchOption.text = branch.topicName
        }
    }

    /**
     * Two branches count as the same row when their names match, and as unchanged when their
     * branchId matches, so a same-named branch with a new branchId is rebound in place.
     */
    class BranchDiffCallback : DiffUtil.ItemCallback<Branch>() {
        override fun areItemsTheSame(oldItem: Branch, newItem: Branch): Boolean {
            return oldItem.name == newItem.name
        }

        override fun areContentsTheSame(oldItem: Branch, newItem: Branch): Boolean {
            return oldItem.branchId == newItem.branchId
        }
    }
}
