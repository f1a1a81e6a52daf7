/*
 * Binds a list of test JSONObjects to rows with lock, start, report and solution controls,
 * choosing which controls are visible from isPastList and each row's status fields.
 * onBindViewHolder calls ViewHolder.bind to set the visible state, then attaches click listeners.
 * Each listener records the clicked row in selectedPosition before passing an action string to the
 * owner's callbacks, so the owner reads selectedPosition after a callback to find the item in
 * items.
 */
package app.testlist

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.PracticeSpeedTestHolderBinding
import com.welvodor.AppController
import com.welvodor.R
import com.welvodor.utils.ValueCallback
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Locale

class TestListAdapter(var items: List<JSONObject>?) :
    RecyclerView.Adapter<TestListAdapter.ViewHolder>() {
    /**
     * Receives "show_solution", "show_report" or "start_test" from the row buttons. startCallback
     * gets "start_test" only from the lock icon, and statusCallback gets a past row's test_status.
     */
    var actionCallback: ValueCallback<String>? = null
    var statusCallback: ValueCallback<String>? = null
    var startCallback: ValueCallback<String>? = null
    /**
     * Adapter position of the last clicked row, set just before each callback fires; it can be
     * RecyclerView.NO_POSITION if the row was being removed.
     */
    var selectedPosition: Int = 0
    var isLiveList: Boolean = false
    var isPastList: Boolean = false

    class ViewHolder(val binding: PracticeSpeedTestHolderBinding) :
        RecyclerView.ViewHolder(binding.root) {
        /**
         * One parser per holder, reused across binds; start_date must be in year-month-day form,
         * or parse throws ParseException.
         */
        private val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)

        fun bind(jsonObject: JSONObject, isPastList: Boolean, statusCallback: ValueCallback<String>?) {
            val getTxt = jsonObject.getString("test_name")
            val splitVal = getTxt.split(" ")
            val getLastValue = splitVal[splitVal.size - 1]

            Log.e("check_live_test_past", "jsonObject $jsonObject")

            binding.testName.text = jsonObject.getString("test_name")

            val getDate = jsonObject.getString("start_date")
            // The parsed start_date is shown as a two-digit day, a short English month name, a
            // comma and a four-digit year.
            val parsedDate = dateFormat.parse(getDate)!!
            val targetFormat = SimpleDateFormat("dd MMM, yyyy", Locale.ENGLISH)
            val formatDate: String = targetFormat.format(parsedDate)
            val findDate = getDate.split("-")[2]

            binding.clock.visibility = View.VISIBLE
            binding.time.visibility = View.VISIBLE
            binding.time.text = AppController.instance.formatTime12h(jsonObject.getString("start_time")).toString()
            binding.tvDate.text = formatDate
            binding.ivRetake.setImageResource(R.drawable.ic_view_solution_new)
            binding.tvRetake.text = "Solution"
            binding.tvResult.text = "Result"
            // Holders are recycled, so any row click listener left from an earlier past-row bind
            // is cleared before the branches below may set a new one.
            binding.root.setOnClickListener(null)

            // Rows of a non-past list show only the lock icon. Past rows hide it and choose among
            // the report, start and solution buttons based on status.
            if (isPastList) {
                binding.ivLock.visibility = View.GONE
                if (jsonObject.has("status")) {
                    // A STARTED row shows only the start button, relabelled Resume.
                    if (jsonObject.getString("status") == "STARTED") {
                        binding.report.visibility = View.GONE
                        binding.startTest.visibility = View.VISIBLE
                        binding.restart.visibility = View.GONE
                        binding.tvStart.visibility = View.VISIBLE
                        binding.tvStart.text = "Resume"
                    } else if (jsonObject.getString("status") == "COMPLETED") {
                        // A COMPLETED row needs test_status PAST and a user_id to show report and
                        // solution; getString throws JSONException if test_status is absent.
                        if (jsonObject.getString("test_status") == "PAST" && jsonObject.has("user_id")) {
                            binding.report.visibility = View.VISIBLE
                            binding.startTest.visibility = View.GONE
                            binding.restart.visibility = View.VISIBLE
                        } else {
                            Log.e("check_past_click", "111 ${jsonObject.getString("test_name")}")
                            binding.report.visibility = View.GONE
                            binding.startTest.visibility = View.GONE
                            binding.restart.visibility = View.GONE
                        }
                    } else if (jsonObject.has("enabled") && jsonObject.has("user_id")) {
                        binding.report.visibility = View.VISIBLE
                        binding.startTest.visibility = View.GONE
                        binding.restart.visibility = View.VISIBLE
                    } else {
                        // Any other status without both enabled and user_id. A PAST row becomes
                        // clickable as a whole, sending test_status to statusCallback, and shows
                        // only the solution button.
                        Log.e("check_past_click", "666 ${jsonObject.getString("test_name")}")
                        if (jsonObject.getString("test_status") == "PAST")
                            binding.root.setOnClickListener(View.OnClickListener{ view:View -> onStatusClick(statusCallback, jsonObject, view) })

                        if (jsonObject.getString("test_status") == "PAST") {
                            binding.report.visibility = View.GONE
                            binding.startTest.visibility = View.GONE
                            binding.tvStart.text = "Start"
                            binding.restart.visibility = View.VISIBLE
                        } else {
                            binding.report.visibility = View.GONE
                            binding.startTest.visibility = View.GONE
                            binding.tvStart.text = "Start"
                            binding.restart.visibility = View.GONE
                        }
                    }
                } else {
                    // Without a status key, a row with both enabled and user_id shows report and
                    // solution; any other row shows none of the three buttons.
                    Log.e("check_past_click", "333 ${jsonObject.getString("test_name")}")
                    if (jsonObject.has("enabled") && jsonObject.has("user_id")) {
                        binding.report.visibility = View.VISIBLE
                        binding.startTest.visibility = View.GONE
                        binding.restart.visibility = View.VISIBLE
                    } else {
                        Log.e("check_past_click", "222 ${jsonObject.getString("test_name")}")
                        binding.report.visibility = View.GONE
                        binding.startTest.visibility = View.GONE
                        binding.restart.visibility = View.GONE
                    }

                }

            } else {
                Log.e("check_past_click", "555 ${jsonObject.getString("test_name")}")
                binding.ivLock.visibility = View.VISIBLE
                binding.report.visibility = View.GONE
                binding.startTest.visibility = View.GONE
                binding.restart.visibility = View.GONE
            } }
        private fun onStatusClick(callback: ValueCallback<String>?, jsonObject: JSONObject, view: View) {
            callback?.accept(jsonObject.getString("test_status"))
        }
    }

    /**
     * All four click handlers read the holder's position at click time rather than at bind time,
     * so inserts or moves after binding still report the right row.
     */
    private fun onSolutionClick(holder: ViewHolder, view: View) {
        selectedPosition = holder.bindingAdapterPosition
        actionCallback?.accept("show_solution")
    }

    private fun onReportClick(holder: ViewHolder, view: View) {
        selectedPosition = holder.bindingAdapterPosition
        actionCallback?.accept("show_report")
    }

    private fun onStartClick(holder: ViewHolder, view: View) {
        selectedPosition = holder.bindingAdapterPosition
        actionCallback?.accept("start_test")
    }

    private fun onStartTestClick(holder: ViewHolder, view: View) {
        selectedPosition = holder.bindingAdapterPosition
        startCallback?.accept("start_test")
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Uses the holder's adapter position instead of the position argument. It relies on items
        // being non-null, which holds whenever getItemCount reported rows.
        val pos = holder.bindingAdapterPosition
        holder.bind(items!![pos], isPastList, statusCallback)

        // Listeners are reattached on every bind, replacing the previous lambdas; restart carries
        // the Solution label and triggers show_solution.
        holder.binding.restart.setOnClickListener { v: View -> onSolutionClick(holder, v) }

        holder.binding.report.setOnClickListener { v: View -> onReportClick(holder, v) }

        holder.binding.startTest.setOnClickListener { v: View ->
            onStartClick(holder, v)
        }

        holder.binding.ivLock.setOnClickListener{ v: View -> onStartTestClick(holder, v)}
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = PracticeSpeedTestHolderBinding.inflate(
            LayoutInflater.from(parent.context),
            parent, false
        )
        return ViewHolder(binding)
    }

    override fun getItemCount(): Int {
        // A null items list shows zero rows instead of failing.
        return if (items != null) items!!.size else 0
    }
}
