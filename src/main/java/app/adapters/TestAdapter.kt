/*
 * Shows tests held as raw JSONObjects in the speed-test row layout, picking the visible buttons
 * from an optional status field. setItems replaces the list and redraws. bind fills the name and
 * hash tag, parses the start time and date, and relabels report and restart as Result and
 * Solution. Each button has its own listener: next goes to startListener, report to resultListener
 * and restart to solutionListener.
 */
package app.adapters

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.ItemSpeedTestNewBinding
import com.welvodor.R
import com.welvodor.utils.ValueCallback
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Locale

class TestAdapter : RecyclerView.Adapter<TestAdapter.TestViewHolder>() {
    private var items = ArrayList<JSONObject>()
    var startListener: ValueCallback<JSONObject>? = null
    var resultListener : ValueCallback<JSONObject>? = null
    var solutionListener : ValueCallback<JSONObject>? = null
    var testType: String = "live_test"

    inner class TestViewHolder(private val binding: ItemSpeedTestNewBinding) :
        RecyclerView.ViewHolder(binding.root) {
        /**
         * Each holder keeps its own formatter, and start_date must match yyyy-MM-dd or parse
         * throws.
         */
        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
        fun bind(data: JSONObject, pos_: Int) {
            // getString throws JSONException for a missing key, so hash_tag_name, test_name,
            // start_time and start_date must all be present.
            binding.tvHashTag.text = data.getString("hash_tag_name")
            binding.tvMachine.text = data.getString("test_name")

            // The start time and month are parsed but not shown in the item
            var minute = data.getString("start_time").split(":")[1]
            // start_time needs the hour:minute form, so "14:30" gives hour "14" and minute "30".
            // Without a colon index 1 throws, and toInt throws on a non-numeric hour.
            val hourStr = data.getString("start_time").split(":")[0]
            var displayMeridiem = "am"
            if(hourStr.toInt() > 12){
                val hour = hourStr.toInt()
                displayMeridiem = "pm"
            }

            val dateStr = dateFormat.parse(data.getString("start_date"))!!
            var month = SimpleDateFormat("MMM",Locale.ENGLISH).format(dateStr)

            binding.ivRetake.setImageResource(R.drawable.ic_view_solution_new)

            binding.tvResult.text = "Result"
            binding.tvRetake.text = "Solution"

            // COMPLETED shows Result and Solution and hides next. STARTED keeps next labelled
            // Resume. Any other value, a JSON null or a missing key falls back to next labelled
            // Start.
            if(data.has("status")) {

                // A status that is present but null is treated like a missing one.
                if (!data.isNull("status")) {
                    val status = data.getString("status")
                    // This branch leaves tvStartTest's text as it is, since next is hidden here.
                    if(status == "COMPLETED"){
                        binding.report.visibility = View.VISIBLE
                        binding.restart.visibility = View.VISIBLE
                        binding.ivNext.visibility = View.GONE
                        Log.e("check_full_list_status","COMPLETED")
                    }else if(status == "STARTED"){
                        Log.e("check_full_list_status","RESUME")
                        binding.report.visibility = View.GONE
                        binding.restart.visibility = View.GONE
                        binding.ivNext.visibility = View.VISIBLE
                        binding.tvStartTest.text = "Resume"
                    } else {
                        binding.report.visibility = View.GONE
                        binding.restart.visibility = View.GONE
                        binding.ivNext.visibility = View.VISIBLE
                        binding.tvStartTest.text = "Start"
                        Log.e("check_full_list_status","22 STARTED")
                    }
                } else {
                    binding.report.visibility = View.GONE
                    binding.restart.visibility = View.GONE
                    binding.ivNext.visibility = View.VISIBLE
                    binding.tvStartTest.text = "Start"
                    Log.e("check_full_list_status","11 STARTED")
                }
            }else{
                binding.report.visibility = View.GONE
                binding.restart.visibility = View.GONE
                binding.ivNext.visibility = View.VISIBLE
                binding.tvStartTest.text = "Start"
            }

            binding.ivNext.setOnClickListener {
                startListener?.accept(data)
            }
            binding.report.setOnClickListener {
                resultListener?.accept(data)
            }
            binding.restart.setOnClickListener {
                solutionListener?.accept(data)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TestViewHolder {
        val binding =
            ItemSpeedTestNewBinding.inflate(LayoutInflater.from(parent.context), parent, false)

        return TestViewHolder(binding)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: TestViewHolder, position: Int) {
        val item = items[position]
        holder.bind(item, position)
    }

    /**
     * Copies the passed entries into the adapter's own list, so later edits to test are not shown
     * until setItems runs again.
     */
    fun setItems(test: ArrayList<JSONObject>) {
        items.clear()
        items.addAll(test)
        notifyDataSetChanged()
    }
}
