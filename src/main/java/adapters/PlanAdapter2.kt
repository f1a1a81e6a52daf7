/*
 * Lists subscription plans, each row showing the price, discount, free-period badge and price per
 * month. The inner PlanViewHolder draws the rows, reading the adapter's row count and click
 * handler, and forwards taps to the PlanClickListener as the plan plus its position. The checked
 * plan comes from each plan's defaultSelection field, so the caller changes the data and reloads
 * it through replacePlans or setPlans.
 */
package adapters

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.PlanHolderBinding
import com.google.gson.Gson
import com.welvodor.AppController
import com.welvodor.R
import app.performance.Subscription.Plan

class PlanAdapter2 : RecyclerView.Adapter<PlanAdapter2.PlanViewHolder>() {
    private var plans = ArrayList<Plan>()
    private var clickHandler: PlanClickListener? = null

    fun getClickHandler(): PlanClickListener? {
        return clickHandler
    }

    override fun onBindViewHolder(holder: PlanViewHolder, position: Int) {
        val plan = plans[position]
        holder.bind(plan, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlanViewHolder {
        val binding = PlanHolderBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return PlanViewHolder(binding)
    }

    fun setClickHandler(adapterClickHandler: PlanClickListener) {
        clickHandler = adapterClickHandler
    }

    /**
     * Copies the given plans into the adapter's own list, so later changes to the caller's list do
     * not reach the adapter.
     */
    fun replacePlans(plans: List<Plan>) {
        this.plans.clear()
        this.plans.addAll(plans)
        this.notifyDataSetChanged()
    }

    /**
     * Unlike replacePlans, this keeps the caller's list itself, so later edits the caller makes to
     * it show up the next time rows are bound.
     */
    fun setPlans(plans: ArrayList<Plan>) {
        Log.e("check_updated_ans_list", "updateList ${Gson().toJson(plans)}")
        this.plans = plans
        this.notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return plans.size
    }

    interface PlanClickListener {
        fun onPlanInfoClick(plan: Plan, position: Int)
        fun onPlanClick(plan: Plan, position: Int)
    }

    /**
     * Declared inner so that bind can read the adapter's itemCount and clickHandler.
     */
    inner class PlanViewHolder(val binding: PlanHolderBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(data: Plan, i: Int) {
            // The last row hides its bottom divider and every other row shows it; both cases are
            // set on each bind because holders are recycled.
            if (i == itemCount - 1) {
                binding.viewBottom.visibility = View.GONE
            } else {
                binding.viewBottom.visibility = View.VISIBLE
            }
            when (data.planValidity) {
                "30" -> {
                }

                "90" -> {
                }

                "180" -> {
                }

                "360" -> {
                }

                "720" -> {
                }
            }

            // The flag is compared with the string "true"; any other value uses the regular
            // discount.
            if (data.planWiseDefaultDiscountStatus == "true") {
                binding.duration.text = "${data.defaultDiscount}% OFF"
            } else {
                binding.duration.text = "${data.discount}% OFF"
            }

            // Extra Days Free
            val extraValidity = data.extraFreeDays
            // A plan longer than 360 days in the first row gets the plain free-period badge,
            // whatever its extra days are. planValidity must parse as an integer, or toInt throws
            // NumberFormatException.
            if (data.planValidity.toInt() > 360 && i == 0) {
                binding.ivGift.visibility = View.GONE
                binding.tvFreeMonths.visibility = View.VISIBLE
                binding.tvFreeMonthsNew.visibility = View.GONE
                binding.llFreeMonths.visibility = View.VISIBLE
                binding.llFreeMonths.setBackgroundResource(R.drawable.bg_free_period)
            } else {
                // Extra days choose the badge. Null, empty or "0" hides it. A multiple of 30 shows
                // months with a gift icon, so "60" gives "2 Months Free" and "30" gives "1 Month
                // Free". Any other value shows days, so "45" gives "45 Days".
                if (extraValidity == null || extraValidity.isEmpty()) {
                    binding.llFreeMonths.visibility = View.GONE
                } else if (extraValidity == "0") {
                    binding.llFreeMonths.visibility = View.GONE
                } else if (extraValidity.toInt() % 30 == 0) {
                    val freeMonths = extraValidity.toInt() / 30
                    binding.llFreeMonths.visibility = View.VISIBLE
                    binding.llFreeMonths.setBackgroundResource(R.drawable.bg_free_period_purple)
                    binding.ivGift.visibility = View.VISIBLE
                    binding.tvFreeMonths.visibility = View.GONE
                    binding.tvFreeMonthsNew.visibility = View.VISIBLE
                    if (freeMonths > 1) {
                        binding.tvFreeMonthsNew.text = "$freeMonths Months Free"
                    } else {
                        binding.tvFreeMonthsNew.text = "$freeMonths Month Free"
                    }
                } else {
                    binding.llFreeMonths.visibility = View.VISIBLE
                    binding.llFreeMonths.setBackgroundResource(R.drawable.bg_free_period)
                    binding.ivGift.visibility = View.GONE
                    binding.tvFreeMonths.visibility = View.VISIBLE
                    binding.tvFreeMonthsNew.visibility = View.GONE
                    binding.tvFreeMonths.text = "$extraValidity Days"
                }
            }

            // Price / month
            if (data.planValidity.toInt() % 30 == 0) {
                val months = data.planValidity.toInt() / 30
                val extraValidityNew = extraValidity
                if (data.cartValue.payableAmount.isNotEmpty()) {
                    var freeMonths = 0
                    // Free months count only when the extra days are a non-zero multiple of 30,
                    // the same rule the badge above uses.
                    if (extraValidityNew != null && extraValidityNew.isNotEmpty()) {
                        if (extraValidityNew != "0") {
                            if (extraValidityNew.toInt() % 30 == 0) {
                                freeMonths = extraValidityNew.toInt() / 30
                            }
                        }
                    }
                    // For example, validity "360", extra days "60" and payable "12000" give 12 + 2
                    // = 14 months, which are passed to calculatePricePerMonth along with 12000.0.
                    val totalMonths = months + freeMonths
                    val payableAmount = data.cartValue.payableAmount.toDouble()
                    val pricePerMonth =
                        AppController.getInstance().calculatePricePerMonth(payableAmount, totalMonths)

                    binding.tvPricePerMonth.text = "$pricePerMonth / month"

                    Log.e(
                        "check_per_month_plan",
                        "month $totalMonths, pricePerMonth $pricePerMonth, payableAmount $payableAmount"
                    )
                }
            }
            binding.title.text = "₹ ${data.cartValue.payableAmount}"
            binding.tvTimePer.text = " for ${data.planName}"
            if (data.defaultSelection == "1") {
                binding.selectionMark.setImageResource(R.drawable.ic_plan_check_gold)
            } else {
                binding.selectionMark.setImageResource(R.drawable.ic_plan_uncheck_new_gold)
            }
            // The handlers capture the plan and position at bind time. replacePlans and setPlans
            // both call notifyDataSetChanged, so every row is rebound with current values after
            // either call.
            binding.root.setOnClickListener { clickHandler?.onPlanClick(data, i) }
            binding.ivInfo.setOnClickListener { clickHandler?.onPlanInfoClick(data, i) }
        }
    }
}
