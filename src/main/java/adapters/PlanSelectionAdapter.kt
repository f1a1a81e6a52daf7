/*
 * Lists subscription plans held as JSONObject rows, each showing its duration, its discount and a
 * payable price after discount, coin use and tax, with one row marked as selected. A tap records
 * the row's adapter position, hands that plan to selectionListener and redraws every row so the
 * mark moves; selectedPosition is the state shared between click and bind. coinsBalance is read
 * into each row's price only at bind time.
 */
package adapters

import android.graphics.Color
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.ItemMainPlanholderBinding
import com.welvodor.AppController
import com.welvodor.R
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import org.json.JSONObject

class PlanSelectionAdapter(
    private val rupeeSign: String,
    private val selectionListener: (JSONObject) -> Unit
) : ListAdapter<JSONObject, PlanSelectionAdapter.PlanViewHolder>(PlanDiffCallback()) {

    /**
     * Starting at 1 marks the second row as selected before any tap, though selectionListener is
     * not called for it.
     */
    private var selectedPosition = 1
    private var selectable = false
    var coinsBalance = 0

    override fun onCreateViewHolder(parent: android.view.ViewGroup, viewType: Int): PlanViewHolder {
        val binding = ItemMainPlanholderBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return PlanViewHolder(binding)
    }
    private fun onPlanClick(holder: PlanViewHolder, it: android.view.View) {
        // While the row is being removed this is NO_POSITION (-1); it is stored anyway, so no row
        // shows the mark, but the listener and scrollPosition are skipped.
        selectedPosition = holder.bindingAdapterPosition
        Log.e("selectedPosition", ">>>> $selectedPosition")
        if (selectedPosition >= 0) {
            AppController.scrollPosition = selectedPosition
            selectionListener.invoke(getItem(selectedPosition))
        }
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: PlanViewHolder, position: Int) {
        val item = getItem(holder.bindingAdapterPosition)
        holder.bind(item, rupeeSign,coinsBalance, position, selectable)
        // Compares against the position the click handler stores, so the tapped row gets the
        // selected icon and color and every other row gets the unselected ones.
        if (holder.bindingAdapterPosition == selectedPosition) {
            holder.binding.selectionMark.setImageResource(R.drawable.ic_plan_check_new)
            holder.binding.durationText.setTextColor(Color.parseColor("#00BE4C"))
        } else {
            holder.binding.selectionMark.setImageResource(R.drawable.ic_plan_uncheck_new)
            holder.binding.durationText.setTextColor(Color.parseColor("#8F8F8F"))
        }
        holder.binding.container.setOnClickListener { onPlanClick(holder, it) }


    }

    class PlanViewHolder(val binding: ItemMainPlanholderBinding) : RecyclerView.ViewHolder(binding.root) {

        fun bind(
            item: JSONObject,
            rupeeSign: String,
            coinsBalance: Int,
            position: Int,
            selectable: Boolean
        ) {
            try {
                Log.e("check_price_amt", item.toString())
                if(position == 3){
                    binding.bottomView.visibility = View.GONE
                }else{
                    binding.bottomView.visibility = View.VISIBLE
                }
                binding.title.setText(item.getString("duration"))
                val disc = item.getInt("discount")
                binding.discountText.visibility = View.GONE
                binding.durationText.setText("$disc% OFF")
                val actualPrice = item.getInt("price")
                // The discount is truncated to whole units: price 999 with 15% gives 149.85, kept
                // as 149, so finalPrice is 850.
                val discAmt = (actualPrice * (disc/100.0)).toInt()
                var finalPrice = actualPrice - discAmt

                val decimalFormat = DecimalFormat("#.##", DecimalFormatSymbols(Locale.US))
                decimalFormat.roundingMode = RoundingMode.FLOOR
                // Coins can pay for at most half of the discounted price
                val amountToDeduct : Double =
                    Math.ceil(finalPrice.toDouble().div(2))

                // Example: finalPrice 800 gives amountToDeduct 400. With 150 coins the price drops
                // to 650; with 500 coins only 400 is taken and the price drops to 400.
                finalPrice -= if(coinsBalance >= amountToDeduct)amountToDeduct.toInt() else coinsBalance
                // 20% tax on the remaining price
                val tax = (finalPrice.toDouble()/100) * 20
                val finalTax = decimalFormat.format(tax)
                val totalPrice = finalPrice + finalTax.toDouble()
                // Continuing with 650: tax is 130.0, total 780.0 and toPay 780.0. Because toPay is
                // a Double, the shown price carries a decimal part such as .0.
                val toPay = Math.ceil(totalPrice)

                binding.priceText.setText("$rupeeSign ${toPay}")

                Log.e("check_price_amt","actualPrice $actualPrice, discount $disc, finalPrice $finalPrice, amountToDeduct $amountToDeduct, tax $tax, finalTax $finalTax, toPay $toPay, coinsBalance $coinsBalance")

                // Row 0 gets a free-month badge reading 2 MONTHS and row 1 one reading 1 MONTH;
                // every other row hides the badge.
                when(position){
                    0 -> {binding.freeMonthImage.visibility = View.VISIBLE
                        binding.freeMonthLayout.visibility = View.VISIBLE
                        binding.monthText.setText("2 MONTHS")}
                    1 -> {binding.freeMonthImage.visibility = View.VISIBLE
                        binding.freeMonthLayout.visibility = View.VISIBLE
                        binding.monthText.setText("1 MONTH")}
                    else -> {binding.freeMonthImage.visibility = View.GONE
                        binding.freeMonthLayout.visibility = View.GONE}
                }
            } catch (e: Exception) {
                // A missing or non-numeric key makes the org.json getters throw. Binding then
                // stops partway, and the recycled row keeps whatever the skipped steps would have
                // overwritten.
                e.printStackTrace()
            }
        }
    }

    class PlanDiffCallback : DiffUtil.ItemCallback<JSONObject>() {
        override fun areItemsTheSame(oldItem: JSONObject, newItem: JSONObject): Boolean {
            // Plans with an equal price count as the same item, and getInt throws if price is
            // missing.
            return oldItem.getInt("price") == newItem.getInt("price")
        }

        override fun areContentsTheSame(oldItem: JSONObject, newItem: JSONObject): Boolean {
            // JSONObject does not override equals, so only the same instance counts as unchanged,
            // and a freshly parsed list rebinds every row.
            return oldItem == newItem
        }
    }
}
