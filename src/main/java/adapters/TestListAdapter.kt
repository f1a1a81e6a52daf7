/*
 * Lists tests held as JSONObject rows and lays each one out according to testType. Full-length
 * tests show a date and time, assessment tests a class label, and live tests a date, a time and a
 * start, resume, locked or result state chosen from status, test_status and the live flag. The
 * startTest button sends the row's object to primaryClickListener and restart sends it to
 * secondaryClickListener. Where bind sets a report handler, report goes to the solution callback,
 * and locked live rows pass the whole-row tap to the primary one. testType and live are read only
 * when rows bind.
 */
package adapters

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.PracticeSpeedTestHolderBinding
import com.welvodor.R
import com.welvodor.utils.ValueCallback
import java.text.SimpleDateFormat
import java.util.Locale
import org.json.JSONObject

class TestListAdapter() : ListAdapter<JSONObject, TestListAdapter.TestViewHolder>(TestDiffCallback()) {

    /**
     * Any value other than the three strings bind matches leaves the row with only speedTestName
     * hidden and every other view as it was before.
     */
    var testType = "live_test"
    /**
     * Used only for live_test rows: false shows the lock and lets the whole row start the test.
     */
    var live = false
    var primaryClickListener: ValueCallback<JSONObject>? = null
    var secondaryClickListener: ValueCallback<JSONObject>? = null
    var solutionClickListener: ValueCallback<JSONObject>? = null

    override fun onCreateViewHolder(parent: android.view.ViewGroup, viewType: Int): TestViewHolder {
        val binding = PracticeSpeedTestHolderBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return TestViewHolder(binding)
    }
    private fun onStartLayoutClick(holder: TestViewHolder, it: android.view.View) {
        // The listener is read at tap time, so one set after binding still receives taps.
        // NO_POSITION means the row is being removed and has no item to hand over.
        val callback = primaryClickListener ?: return
        val position = holder.bindingAdapterPosition
        if (position == RecyclerView.NO_POSITION) return
        val item = getItem(position)
        callback.accept(item)
    }

    /**
     * Uses the same guard as the start handler, but for the restart view and
     * secondaryClickListener.
     */
    private fun onRestartLayoutClick(holder: TestViewHolder, it: android.view.View) {
        val callback = secondaryClickListener ?: return
        val position = holder.bindingAdapterPosition
        if (position == RecyclerView.NO_POSITION) return
        val item = getItem(position)
        callback.accept(item)
    }

    override fun onBindViewHolder(holder: TestViewHolder, position: Int) {
        val item = getItem(holder.bindingAdapterPosition)
        // Passes the callbacks as they are now; the row and report handlers set inside bind keep
        // them until the next bind. The startTest and restart handlers below look up their
        // listener on each tap instead.
        holder.bind(item, testType,live, primaryClickListener, solutionClickListener)
        holder.binding.startTest.setOnClickListener { onStartLayoutClick(holder, it) }
        holder.binding.restart.setOnClickListener { onRestartLayoutClick(holder, it) }

    }

    class TestViewHolder(val binding: PracticeSpeedTestHolderBinding) : RecyclerView.ViewHolder(binding.root) {
        /**
         * One parser per holder for start_date values in yyyy-MM-dd form; any other form makes
         * parse throw ParseException, which bind does not catch.
         */
        private val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)

        fun bind(

            item: JSONObject,
            testType : String,
            live: Boolean,
            primaryCallback: ValueCallback<JSONObject>?,
            solutionCallback: ValueCallback<JSONObject>?
        ) {
            // Each branch below sets text, visibility and handlers for only some of the views, so
            // a recycled holder keeps the rest from the row it showed before.
            binding.speedTestName.visibility = View.GONE

            when(testType){
                "full_length_test" -> {
                    binding.testName.text = item.getString("test_name")
                    binding.startTest.visibility = View.VISIBLE
                    // start_time needs at least hours and minutes separated by ':', and anything
                    // after a second ':' is dropped. A missing part throws
                    // IndexOutOfBoundsException, and a non-numeric hour throws
                    // NumberFormatException.
                    val time = item.getString("start_time").split(":")[1]
                    var hours = item.getString("start_time").split(":")[0]
                    // Converts the 24-hour value to 12-hour text: 14:30 becomes 2:30 PM and 12:05
                    // stays 12:05 PM. Unconverted hours keep their original digits, so 09:00 shows
                    // as 09:00 AM and 00:15 as 00:15 AM.
                    if (hours.toInt() > 12) {
                        hours = (hours.toInt() - 12).toString()
                        hours += ":$time PM"
                    } else if (hours.toInt() == 12) {
                        hours += ":$time PM"
                    } else {
                        hours += ":$time AM"
                    }
                    val date = dateFormat.parse(item.getString("start_date"))
                    val format = SimpleDateFormat("MMM", Locale.ENGLISH)
                    val month: String = format.format(date)
                    // Shows the day of the month, the short English month name and the converted
                    // time, in that order.
                    binding.time.setText("${SimpleDateFormat("dd", Locale.ENGLISH).format(date)} $month $hours")
                    // Either report key marks the test as taken: the start button gives way to
                    // report and restart, and report goes to the solution callback.
                    if(item.has("instant_report") || item.has("main_report")){
                        binding.startTest.visibility = View.GONE
                        binding.report.visibility = View.VISIBLE
                        binding.restart.visibility = View.VISIBLE
                        binding.report.setOnClickListener { solutionCallback?.accept(item) }
                    }else{
                        binding.startTest.visibility = View.VISIBLE
                        binding.report.visibility = View.GONE
                        binding.restart.visibility = View.GONE
                    }

                }
                "assessment_test" -> {
                    val classname = item.getString("class_id")
                    // A comma in class_id means several classes and shows Full syllabus; otherwise
                    // class_id 1 shows Class 11 and any other single value shows Class 12.
                    val classes = if(classname.contains(",")){
                        "Full syllabus"
                    }else{
                        if (item.getString("class_id") == "1") "Class 11" else "Class 12"
                    }
                    // Removes the word Assessment from the name, so Assessment 3 with class_id 1
                    // shows as "Class 11 -  3", with the leftover space kept.
                    binding.testName.text = "$classes - ${item.getString("test_name").replace("Assessment","")}"

                    // Only the presence of the key is checked, so even a JSON null report counts
                    // as having one.
                    if(item.has("report")){
                        binding.startTest.visibility = View.GONE
                        binding.report.visibility = View.VISIBLE
                        binding.restart.visibility = View.VISIBLE
                    }else{
                        binding.startTest.visibility = View.VISIBLE
                        binding.report.visibility = View.GONE
                        binding.restart.visibility = View.GONE
                    }
                }
                "live_test" -> {
                    Log.e("check_live_test_tim", item.toString())
                    val time = item.getString("start_time").split(":")[1]
                    var hours  = item.getString("start_time").split(":")[0]
                    if(hours.toInt() == 12){
                        val uHours = hours.toInt()
                        hours = "${uHours}:$time PM"
                    }else if (hours.toInt() > 12) {
                        hours = (hours.toInt() - 12).toString()
                        hours += ":$time PM"
                    } else {
                        hours += ":$time AM"
                    }
                    val date = dateFormat.parse(item.getString("start_date"))
                    // Live rows show the full date with its year in tvDate, kept apart from the
                    // time.
                    val format = SimpleDateFormat("dd MMM, yyyy", Locale.ENGLISH)
                    val fDate: String = format.format(date)

                    val speedTestNo = item.getString("test_name").split(" ")[item.getString("test_name").split(" ").size -1]



                    binding.testName.text = item.getString("test_name")
                    binding.time.text = hours
                    binding.tvDate.text = fDate
                    binding.clock.visibility = View.VISIBLE
                    binding.time.visibility = View.VISIBLE
                    // These resets undo what an earlier bind may have left on a recycled holder:
                    // restart is hidden and the result views return to full opacity, because the
                    // dimmed COMPLETED case below lowers them to 0.4.
                    binding.restart.visibility = View.GONE
                    binding.tvResult.alpha = 1F
                    binding.ivResult.alpha = 1F

                    // When live is true, the layout comes from status first and test_status
                    // second; when it is false, both are skipped and the row shows as locked.
                    if(live == true){
                        Log.e("check_status_live","111")
                        binding.ivLock.visibility = View.GONE
                        // A missing or JSON null status falls through to the test_status checks in
                        // the else branch.
                        if(item.has("status") && !item.isNull("status")){
                            // STARTED shows the start button labelled Resume, whatever test_status
                            // holds.
                            if(item.getString("status") == "STARTED"){
                                Log.e("check_status_live","10101")
                                binding.report.visibility = View.GONE
                                binding.startTest.visibility = View.VISIBLE
                                binding.restart.visibility = View.GONE
                                binding.tvStart.visibility = View.VISIBLE
                                binding.tvStart.text = "Resume"
                            }else if(item.getString("status") == "COMPLETED"){
                                Log.e("check_status_live","444")
                                // getString throws when test_status is missing, so COMPLETED needs
                                // it present. Only a PAST test with a user_id opens the solution;
                                // any other completed test shows dimmed result views and a toast
                                // on tap.
                                if((item.getString("test_status") == "PAST" && item.has("user_id"))){
                                    binding.report.visibility = View.VISIBLE
                                    binding.startTest.visibility = View.GONE
                                    binding.restart.visibility = View.VISIBLE
                                    binding.ivRetake.setImageResource(R.drawable.ic_view_solution_new)
                                    binding.tvRetake.text = "Solution"
                                    binding.tvResult.text = "Result"
                                    binding.report.setOnClickListener {
                                        solutionCallback?.accept(item)
                                    }
                                }else{
                                    Log.e("check_status_live","999")
                                    binding.report.visibility = View.VISIBLE
                                    binding.startTest.visibility = View.GONE
                                    binding.restart.visibility = View.VISIBLE
                                    binding.ivRetake.setImageResource(R.drawable.ic_view_solution_new)
                                    binding.tvRetake.text = "Solution"
                                    binding.tvResult.text = "Result"
                                    binding.tvResult.alpha = 0.4F
                                    binding.ivResult.alpha = 0.4F
                                    binding.report.setOnClickListener {
                                        Toast.makeText(binding.root.context, "Report will be available once test concludes", Toast.LENGTH_SHORT).show()
                                    }
                                }
                            }else{
                                // Any other status value is handled like a missing status, except
                                // that tvResult's text is also set to Result.
                                Log.e("check_status_live","222")
                                if(item.has("test_status")){
                                    // PAST or CURRENT with a user_id counts as attempted and shows
                                    // result and solution, CURRENT without a user_id offers Start,
                                    // and UPCOMING hides both report and start. A PAST test
                                    // without a user_id matches none of these and keeps its
                                    // earlier report and start visibility.
                                    if(((item.getString("test_status") == "PAST" && item.has("user_id")) || (item.getString("test_status") == "CURRENT" && item.has("user_id")))){
                                        binding.report.visibility = View.VISIBLE
                                        binding.startTest.visibility = View.GONE
                                        binding.restart.visibility = View.VISIBLE
                                        binding.ivRetake.setImageResource(R.drawable.ic_view_solution_new)
                                        binding.tvRetake.text = "Solution"
                                        binding.tvResult.text = "Result"
                                        binding.report.setOnClickListener {
                                            solutionCallback?.accept(item)
                                        }
                                    }else if(item.getString("test_status") == "CURRENT" ){
                                        Log.e("check_status_live","121212")
                                        binding.report.visibility = View.GONE
                                        binding.startTest.visibility = View.VISIBLE
                                        binding.tvStart.visibility = View.VISIBLE
                                        binding.tvStart.text = "Start"
                                    }else if(item.getString("test_status") == "UPCOMING" ){
                                        Log.e("check_status_live","333")
                                        binding.report.visibility = View.GONE
                                        binding.startTest.visibility = View.GONE
                                    }
                                }
                            }
                        }else{
                            Log.e("check_status_live","555")
                            // Without test_status nothing below runs, so report and start keep
                            // whatever visibility the recycled holder had.
                            if(item.has("test_status")){
                                if(((item.getString("test_status") == "PAST" && item.has("user_id")) || (item.getString("test_status") == "CURRENT" && item.has("user_id")))){
                                    Log.e("check_status_live","666")
                                    binding.report.visibility = View.VISIBLE
                                    binding.startTest.visibility = View.GONE
                                    binding.restart.visibility = View.VISIBLE
                                    binding.ivRetake.setImageResource(R.drawable.ic_view_solution_new)
                                    binding.tvRetake.text = "Solution"
                                    binding.report.setOnClickListener {
                                        solutionCallback?.accept(item)
                                    }
                                }else if(item.getString("test_status") == "CURRENT" ){
                                    Log.e("check_status_live","777")
                                    binding.report.visibility = View.GONE
                                    binding.startTest.visibility = View.VISIBLE
                                    binding.tvStart.visibility = View.VISIBLE
                                    binding.tvStart.text = "Start"
                                }else if(item.getString("test_status") == "UPCOMING" ){
                                    Log.e("check_status_live","888")
                                    binding.report.visibility = View.GONE
                                    binding.startTest.visibility = View.GONE
                                }
                            }
                        }
                    }else{
                        // The lock replaces the per-status layout. A tap anywhere on the row goes
                        // to the primary callback captured at bind, while startTest still uses
                        // primaryClickListener as read at tap time.
                        binding.ivLock.visibility = View.VISIBLE
                        binding.root.setOnClickListener {
                            primaryCallback?.accept(item)
                        }
                    }
                }
            }
        }

    }

    class TestDiffCallback : DiffUtil.ItemCallback<JSONObject>() {

        override fun areItemsTheSame(oldItem: JSONObject, newItem: JSONObject): Boolean {
            // Items are identified by their whole serialized text, so any changed field makes
            // DiffUtil treat the row as removed and a new one inserted, rather than as updated in
            // place.
            return oldItem.toString() == newItem.toString()
        }

        override fun areContentsTheSame(oldItem: JSONObject, newItem: JSONObject): Boolean {
            // DiffUtil calls this only for pairs that areItemsTheSame accepted, and both compare
            // the same string, so here it always returns true.
            return oldItem.toString() == newItem.toString()
        }

    }

}
