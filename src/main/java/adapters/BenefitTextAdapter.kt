/*
 * Shows a list of plain strings, one per row, in the benefitText view of each inflated
 * PopupBenefitItemBinding. setItems copies the given list into the adapter's own list and then
 * redraws every row.
 */
package adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.PopupBenefitItemBinding

class BenefitTextAdapter : RecyclerView.Adapter<BenefitTextAdapter.BenefitTextViewHolder>() {
    private val items = ArrayList<String>()

    override fun onBindViewHolder(holder: BenefitTextViewHolder, position: Int) {
        val benefit = items[position]
        holder.bind(benefit)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BenefitTextViewHolder {
        val binding = PopupBenefitItemBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return BenefitTextViewHolder(binding)
    }

    /**
     * Later changes to the caller's list do not reach the rows until setItems is called again, and
     * an empty list clears the view.
     */
    fun setItems(benefits: List<String>) {
        items.clear()
        items.addAll(benefits)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    inner class BenefitTextViewHolder(private val binding: PopupBenefitItemBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(benefit: String) {
            binding.benefitText.setText(benefit)
        }
    }
}
