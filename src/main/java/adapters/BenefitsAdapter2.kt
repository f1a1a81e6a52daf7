/*
 * Shows benefit strings, one text row each, in the order given.
 */
package adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.UpgradeBenefitsItemBinding

class BenefitsAdapter2 : RecyclerView.Adapter<BenefitsAdapter2.BenefitViewHolder>() {

    /**
     * The adapter's own copy of the strings; setBenefits replaces it as a whole.
     */
    private val items = ArrayList<String>()

    inner class BenefitViewHolder(private val binding: UpgradeBenefitsItemBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(text: String) {
            binding.benefit.text = text
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BenefitViewHolder {
        return BenefitViewHolder(UpgradeBenefitsItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    override fun onBindViewHolder(holder: BenefitViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Copies the given list, so later edits to the caller's list show only after another call.
     * With no diff computed, every row is redrawn, and an empty list clears the view.
     */
    fun setBenefits(benefits: List<String>) {
        items.clear()
        items.addAll(benefits)
        notifyDataSetChanged()
    }
}
