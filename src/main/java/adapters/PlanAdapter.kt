/*
 * Renders one cell per week day from performance data. A completed day shows a check, a past day
 * that was not completed shows a cross, and today or a later day shows its day number.
 * nearestDateString turns each item's day and month into a full dd-MM-yyyy string. isBefore then
 * compares that string with today's string from formatToday. All three helpers build their own
 * SimpleDateFormat with the same pattern, so a string made by one parses in the others.
 */
package adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.performance.PerformanceResponseData
import app.ui.binding.ItemQuestionDaysBinding
import com.welvodor.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class PlanAdapter : RecyclerView.Adapter<PlanAdapter.PlanViewHolder>() {

    /**
     * Replaced as a whole by setPlans, and index order is display order.
     */
    private val plans = ArrayList<PerformanceResponseData.Data.WeekData>()




    override fun onBindViewHolder(holder: PlanViewHolder, position: Int) {
        holder.bind(position, plans[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlanViewHolder {
        return PlanViewHolder(
            ItemQuestionDaysBinding.inflate(
                LayoutInflater.from(parent.context),
                parent, false
            )
        )
    }

    /**
     * Copies the items and redraws every cell.
     */
    fun setPlans(plans: List<PerformanceResponseData.Data.WeekData>) {
        this.plans.clear()
        this.plans.addAll(plans)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return plans.size
    }

    inner class PlanViewHolder(

        private val binding: ItemQuestionDaysBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(position: Int, data: PerformanceResponseData.Data.WeekData) {



   // Built to match the "dd-MM-yyyy" pattern used by isBefore, in the year nearest today, e.g.
   // date "5" and month "3" give "5-3-2026" in 2026.
   val dateString = nearestDateString("${data.date}-${data.month}")


            // Formatted only to the day, so parsing it back gives midnight today, and a same-day
            // item is not counted as before.
            val currentDate = formatToday()

            // completed is tested first, so a finished past day shows the check rather than the
            // cross.
            if (data.completed) {
                binding.tvDate.visibility = View.GONE
                binding.tvDateUnselected.visibility = View.GONE
                binding.ivCheck.visibility = View.VISIBLE
                binding.ivCheck.setImageResource(R.drawable.ic_check_correct_question)
            } else if (isBefore(dateString, currentDate)) {
                binding.tvDate.visibility = View.GONE
                binding.tvDateUnselected.visibility = View.GONE
                binding.ivCheck.visibility = View.VISIBLE

                binding.ivCheck.setImageResource(R.drawable.ic_save_cross_activity)
            } else {
                // tvDateUnselected is GONE in all three branches, so only tvDate ever shows the
                // number, though the text of both is still set below.
                binding.tvDate.visibility = View.VISIBLE
                binding.tvDateUnselected.visibility = View.GONE

                binding.ivCheck.visibility = View.INVISIBLE
            }

            binding.tvDate.text = data.date
            binding.tvDateUnselected.text = data.date
            binding.tvDayName.text = data.day

        }
    }





    /**
     * Appends year-1, year and year+1 to the day and month and keeps the candidate whose parsed
     * time is closest to now. So a day near the end of one year, viewed early in the next,
     * resolves to the earlier year. A candidate that fails to parse throws.
     */
    private fun nearestDateString(dayAndMonth: String): String {
        val dateFormat = SimpleDateFormat("dd-MM-yyyy", Locale.getDefault())
        val now = System.currentTimeMillis()
        val year = Calendar.getInstance().get(Calendar.YEAR)
        return (year - 1..year + 1).map { "$dayAndMonth-$it" }
            .minByOrNull { Math.abs(dateFormat.parse(it)!!.time - now) } ?: "$dayAndMonth-$year"
    }

    private fun formatToday(): String {
        val dateFormat = SimpleDateFormat("dd-MM-yyyy", Locale.getDefault())

        return dateFormat.format(Date())
    }


    /**
     * Returns true only when date1 is strictly earlier, so equal dates give false.
     */
    private fun isBefore(date1: String, date2: String): Boolean {
        val dateFormat = SimpleDateFormat("dd-MM-yyyy", Locale.getDefault())
        val date1Parsed = dateFormat.parse(date1)
        val date2Parsed = dateFormat.parse(date2)
        return date1Parsed?.before(date2Parsed) ?: false
    }


}
