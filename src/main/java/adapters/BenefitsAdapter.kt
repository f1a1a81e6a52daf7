/*
 * Shows DummyModel rows with their text and a checked or unchecked icon chosen by isSelected, and
 * reports taps to an optional listener. replaceItems swaps the whole list and redraws every row.
 * The adapter never changes isSelected itself, so a tap shows a new state only after the caller
 * updates the models and passes them back through replaceItems.
 */
package adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.dummy.DummyModel
import app.ui.binding.PaymentFeedbackItemBinding
import com.welvodor.R

class BenefitsAdapter() : RecyclerView.Adapter<BenefitsAdapter.BenefitViewHolder>() {

    interface OnBenefitClickListener {
        fun onItemClick(item: DummyModel, position: Int)
    }

    /**
     * Read when a row is tapped, not when it is bound, so it can be set or cleared at any time;
     * while it is null, taps do nothing.
     */
    var clickHandler: OnBenefitClickListener? = null
    val items = ArrayList<DummyModel>()

    override fun onBindViewHolder(holder: BenefitViewHolder, position: Int) {
        val item = items[position]
        holder.bind(item, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BenefitViewHolder {
        val binding = PaymentFeedbackItemBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return BenefitViewHolder(binding)
    }

    fun replaceItems(benefits: List<DummyModel>) {
        items.clear()
        items.addAll(benefits)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    inner class BenefitViewHolder(private val binding: PaymentFeedbackItemBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(item: DummyModel, position: Int) {
            binding.status.text = item.text
            if (item.isSelected ) {
                binding.statusIcons.setImageResource(R.drawable.ic_plan_check_new_new)
            } else {
                binding.statusIcons.setImageResource(R.drawable.ic_plan_uncheck_new_new)
            }
            // position is the one captured at bind time, and it stays in step with items because
            // replaceItems rebinds every row.
            binding.root.setOnClickListener {
                clickHandler?.onItemClick(item, position)
            }
        }
    }
}
