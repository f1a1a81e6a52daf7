/*
 * Shows one row per PlanBenefit with a single status icon, chosen by the adapter's current plan
 * string and two flags. onBindViewHolder copies currentPlan, isEnabled and isAddonActive into
 * AddonPlanViewHolder.bindBenefit, which picks the checkbox visibility and image. The holder reads
 * the benefit's hasBronze, hasSilver or hasGold flag, depending on the plan. A tap on any row
 * reports an empty string to the constructor's listener.
 */
package adapters

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.model.PlanBenefit
import app.ui.binding.BenefitTrackerViewBinding
import com.google.gson.Gson
import com.welvodor.R

class AddonPlanAdapter(private val listener: (String) -> Unit) :
    ListAdapter<PlanBenefit, AddonPlanAdapter.AddonPlanViewHolder>(AddonPlanDiffCallback()) {
    /**
     * These three fields are read at every bind. Assigning them does not redraw rows already on
     * screen; those rows keep their icons until they are bound again.
     */
    var currentPlan: String = "addon_melvano_gold"
    var isEnabled: Boolean = false
    var isAddonActive: Boolean = true

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AddonPlanViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return AddonPlanViewHolder(BenefitTrackerViewBinding.inflate(inflater, parent, false))
    }

    override fun onBindViewHolder(holder: AddonPlanViewHolder, position: Int) {
        // The item is looked up by bindingAdapterPosition, while the raw position argument is
        // forwarded unchanged. The gold branch picks its special row from that forwarded position.
        val item = getItem(holder.bindingAdapterPosition)
        holder.bindBenefit(item, this.currentPlan, this.isEnabled, this.isAddonActive, position)
        holder.binding.root.setOnClickListener { v -> onItemClicked(v) }
    }

    private fun onItemClicked(v: View?) {
        // Every row tap sends the same empty string, so the listener cannot tell which row or view
        // was tapped.
        listener.invoke("")
    }

    class AddonPlanViewHolder(val binding: BenefitTrackerViewBinding) : RecyclerView.ViewHolder(
        binding.root
    ) {
        fun bindBenefit(
            benefit: PlanBenefit,
            currentPlan: String,
            isEnabled: Boolean,
            isAddonActive: Boolean,
            position: Int
        ) {
            // Logs every bind at error level, with the plan, the enabled flag and the whole
            // benefit serialized by Gson.
            Log.e(
                "check_plam",
                "currentPlan " + currentPlan + " --- isEnabled " + isEnabled + " --- " + Gson().toJson(
                    benefit
                )
            )
            // Only the three plan strings below are handled. Any other value sets nothing, so a
            // recycled row keeps whatever visibility and icon its previous bind left.
            when (currentPlan) {
                "addon_melvano_bronze" -> {
                    if (benefit.hasBronze) {
                        binding.checkbox.visibility = View.VISIBLE
                        binding.checkbox.setImageResource(R.drawable.ic_paid_plan_check)
                    } else {
                        binding.checkbox.visibility = View.VISIBLE
                        binding.checkbox.setImageResource(R.drawable.ic_ad_icon_new)
                    }
                    // isEnabled replaces the icon after the hasBronze choice, so with it set every
                    // bronze row shows the check.
                    if (isEnabled) {
                        binding.checkbox.setImageResource(R.drawable.ic_paid_plan_check)
                    }
                }

                "addon_melvano_silver" -> {
                    if (benefit.hasSilver) {
                        binding.checkbox.visibility = View.VISIBLE
                        binding.checkbox.setImageResource(R.drawable.ic_dash_unselected_24)
                    } else {
                        binding.checkbox.visibility = View.INVISIBLE
                    }
                    // Only the image changes here. A silver row hidden because hasSilver is false
                    // stays invisible even when isEnabled is true.
                    if (isEnabled) {
                        binding.checkbox.setImageResource(R.drawable.ic_paid_plan_check)
                    }
                }

                "addon_melvano_gold" -> {
                    if (benefit.hasGold) {
                        binding.checkbox.visibility = View.VISIBLE
                        binding.checkbox.setImageResource(R.drawable.ic_paid_plan_check)
                    } else {
                        binding.checkbox.visibility = View.INVISIBLE
                    }
                    // In the gold plan, hasGold decides only visibility. Every row shows the check
                    // icon, except the row at position 4 (the fifth), which shows the
                    // removed-features icon when the add-on is inactive.
                    if (position == 4) {
                        if (isAddonActive) {
                            binding.checkbox.setImageResource(R.drawable.ic_paid_plan_check)
                        } else {
                            binding.checkbox.setImageResource(R.drawable.ic_removed_features)
                        }
                    } else {
                        binding.checkbox.setImageResource(R.drawable.ic_paid_plan_check)
                    }
                }
            }
        }
    }

    /**
     * Both checks always return false, so on each submitted list DiffUtil treats every old row as
     * removed and every new row as inserted, and all rows bind again.
     */
    class AddonPlanDiffCallback : DiffUtil.ItemCallback<PlanBenefit>() {
        override fun areItemsTheSame(oldItem: PlanBenefit, newItem: PlanBenefit): Boolean {
            return false
        }

        override fun areContentsTheSame(oldItem: PlanBenefit, newItem: PlanBenefit): Boolean {
            return false
        }
    }
}
