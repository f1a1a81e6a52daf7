/*
 * Shows each PlanBenefit's name as a row title, with the text tidied before display. The adapter
 * holds a selectedPlan string and hands it to the holder on every bind. The name is the only
 * benefit field the row uses. Like the other ListAdapters here, its diff callback treats every
 * submitted list as entirely new.
 */
package adapters

import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.model.PlanBenefit
import app.ui.binding.PlanBenefitBinding

class PlanBenefitAdapter : ListAdapter<PlanBenefit, PlanBenefitAdapter.PlanBenefitViewHolder>(
    PlanBenefitDiffCallback()
) {
    var selectedPlan: String = ""

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlanBenefitViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return PlanBenefitViewHolder(PlanBenefitBinding.inflate(inflater, parent, false))
    }

    override fun onBindViewHolder(holder: PlanBenefitViewHolder, position: Int) {
        val item = getItem(holder.bindingAdapterPosition)
        // selectedPlan travels into the holder, but bindPlanBenefit sets only the title from the
        // name.
        holder.bindPlanBenefit(item, selectedPlan)
    }

    class PlanBenefitViewHolder(val binding: PlanBenefitBinding) : RecyclerView.ViewHolder(
        binding.root
    ) {
        fun bindPlanBenefit(planBenefit: PlanBenefit, selectedPlan: String) {
            Log.e("benefit", "plan_name: " + planBenefit.name)
            // Example: " Gold\nPlan " is trimmed to "Gold\nPlan", then the newline is removed,
            // giving "GoldPlan".
            binding.addOnTitle.text = planBenefit.name.trim().replace("\n", "")
        }
    }

    /**
     * Both checks always return false, so every submitList removes and reinserts all rows.
     */
    class PlanBenefitDiffCallback : DiffUtil.ItemCallback<PlanBenefit>() {
        override fun areItemsTheSame(oldItem: PlanBenefit, newItem: PlanBenefit): Boolean {
            return false
        }

        override fun areContentsTheSame(oldItem: PlanBenefit, newItem: PlanBenefit): Boolean {
            return false
        }
    }
}
