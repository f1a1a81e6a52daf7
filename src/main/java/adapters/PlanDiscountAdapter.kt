/*
 * Lists plan durations from JSONObjects, showing each row's month and a discount line, and keeps
 * one row highlighted. On bind, the holder picks between the row's own discount and a plan-wide
 * default, based on the start date, valid_minutes_new and a status flag. It then writes that value
 * back into the same JSONObject as "final_discount". A tap moves the highlight, stamps "position"
 * into the tapped object and passes it to selectionListener, so the listener receives objects
 * carrying both keys.
 */
package adapters

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.PlanDurationBinding
import com.welvodor.AppController
import com.welvodor.R
import com.welvodor.utils.ValueCallback
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import org.json.JSONException
import org.json.JSONObject

class PlanDiscountAdapter :
    ListAdapter<JSONObject, PlanDiscountAdapter.PlanDiscountViewHolder>(PlanDiscountDiffCallback()) {
    /**
     * Starts at 0, so the first row is highlighted before any tap.
     */
    private var selectedPosition = 0
    var selectionListener: ValueCallback<JSONObject>? = null

    class PlanDiscountViewHolder(val binding: PlanDurationBinding) : RecyclerView.ViewHolder(
        binding.root
    ) {
        /**
         * Each holder builds its own formatter. "kk" reads hours as 1 to 24, and no time zone is
         * set on the formatter, so the device default applies.
         */
        private val dateFormat: SimpleDateFormat = SimpleDateFormat(
            "yyy-MM-dd kk:mm:ss",
            Locale.ENGLISH
        )

        fun bindPlan(obj: JSONObject) {
            binding.month.text = obj.getString("month")
            var strDate: Date? = null

            // getString, parse and toInt are not caught here. A missing key, an unparsable date or
            // a non-numeric minute count throws out of the bind.
            strDate = dateFormat.parse(obj.getString("start_date"))
            val mCalendar = Calendar.getInstance()
            val discount = resolveDiscount(obj)

            val tZOne = TimeZone.getTimeZone("Asia/Calcutta")
            mCalendar.setTimeZone(tZOne)
            val calendarDate = strDate!!
            val end_date = AppController.getInstance().addMinutes(
                calendarDate,
                obj.getString("valid_minutes_new").toInt()
            )
            // Mutates the object held in the adapter's list, so its toString changes and later
            // diffs compare the stamped form.
            obj.put("final_discount", discount)
            if (discount > 0) {
                binding.description.text = ("Get $discount% off")
            } else {
                binding.description.text = ("")
            }
        }

        // The plan-wide default discount applies when forced on, or once the offer window has passed.
        @Throws(ParseException::class, JSONException::class)
        private fun resolveDiscount(obj: JSONObject): Int {
            val strDate =
                dateFormat.parse(obj.getString("start_date"))
            val mCalendar = Calendar.getInstance()
            val tZOne = TimeZone.getTimeZone("Asia/Calcutta")
            mCalendar.setTimeZone(tZOne)
            val calendarDate = strDate!!
            val end_date = AppController.getInstance().addMinutes(
                calendarDate,
                obj.getString("valid_minutes_new").toInt()
            )
            val plan_wise_default_discount_status =
                obj.getString("plan_wise_default_discount_status")
            // mCalendar holds the current instant, so the comparison is now against the offer end.
            // Status "true" in any case always picks the default. "false" picks the default only
            // once now reaches the end. Any other status string always keeps "discount". Example:
            // status "FALSE" before the end returns "discount".
            if (plan_wise_default_discount_status.equals(
                    "true",
                    ignoreCase = true
                ) || (mCalendar.getTimeInMillis() >= end_date.time
                        && plan_wise_default_discount_status.equals("false", ignoreCase = true))
            ) {
                return obj.getInt("plan_wise_default_discount")
            }
            return obj.getInt("discount")
        }
    }

    class PlanDiscountDiffCallback : DiffUtil.ItemCallback<JSONObject>() {
        override fun areItemsTheSame(oldItem: JSONObject, newItem: JSONObject): Boolean {
            // Items are matched by their full JSON text, so two objects differing only in key
            // order, or in a stamped key, count as different.
            return oldItem.toString() == newItem.toString()
        }

        override fun areContentsTheSame(oldItem: JSONObject, newItem: JSONObject): Boolean {
            return oldItem.toString() == newItem.toString()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlanDiscountViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return PlanDiscountViewHolder(PlanDurationBinding.inflate(inflater, parent, false))
    }

    override fun onBindViewHolder(holder: PlanDiscountViewHolder, position: Int) {
        val item = getItem(holder.bindingAdapterPosition)
        holder.bindPlan(item)
        // Compares against bindingAdapterPosition, the same index onItemClicked stores.
        if (selectedPosition == holder.bindingAdapterPosition) {
            holder.binding.month.setTextColor(Color.parseColor("#198afe"))
            holder.binding.selectionBack.setImageResource(R.drawable.white_box)
        } else {
            // -1 is the ARGB int for opaque white.
            holder.binding.month.setTextColor(-1)
            holder.binding.selectionBack.setImageResource(R.drawable.white_outline_box)
        }
        holder.binding.root.setOnClickListener { v -> onItemClicked(holder, v) }
    }

    private fun onItemClicked(holder: PlanDiscountViewHolder, v: View) {
        val clickedPosition = holder.bindingAdapterPosition
        // A holder no longer bound to a position ignores the tap.
        if (clickedPosition == RecyclerView.NO_POSITION) return
        selectedPosition = clickedPosition
        val obj = getItem(selectedPosition)
        // Writes into the list's own object, so the listener and later diffs see the added key.
        obj.put("position", selectedPosition)
        if (selectionListener != null) {
            selectionListener!!.accept(obj)
        }
        // Rebinding all rows lets both the old and the new selection redraw. It also reruns
        // bindPlan for every row, which stamps "final_discount" again.
        notifyDataSetChanged()
    }
}
