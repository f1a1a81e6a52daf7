/*
 * Binds a list of test JSON objects to rows that show the test name and tag and offer start,
 * solution and report actions depending on status. The view holder decides which action layouts
 * are visible, and the adapter wires their clicks to one listener, sending a TestClickModel with
 * the action name, the shown test name, the status and the test_id. Each click first records the
 * row in selectedPosition so the host can read which test was chosen. Setters only store values,
 * and refreshing the list is left to the caller.
 */
package app.ui.testlist

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.welvodor.R
import com.welvodor.utils.ValueCallback
import models.TestClickModel
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Locale
import app.ui.binding.ItemFullLengthTestBinding

class TestListAdapter(items: List<JSONObject>?) :
    RecyclerView.Adapter<TestListAdapter.TestViewHolder>() {

    private var items: List<JSONObject>? = items
    private val dateFormat: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
    /**
     * Updated on every action click before the listener runs; it stays 0 until the first click.
     */
    var selectedPosition = 0
        private set
    private var showResults = false
    private var loading = false
    private var enabled = true
    /**
     * Overwritten on each bind, so it holds the name of the row bound most recently, not the
     * selected one.
     */
    private var currentTestName = ""

    private var onActionListener: ValueCallback<TestClickModel>? = null

    fun setLoading(loading: Boolean) {
        this.loading = loading
    }

    fun setItems(items: List<JSONObject>?) {
        this.items = items
    }

    fun setOnActionListener(onActionListener: ValueCallback<TestClickModel>?) {
        this.onActionListener = onActionListener
    }

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    class TestViewHolder(val binding: ItemFullLengthTestBinding) :
        RecyclerView.ViewHolder(binding.root) {

        /**
         * Status drives the layout: a missing or JSON null status gives Start, "STARTED" gives
         * Resume, "COMPLETED" hides Start and shows report and solution, and any other value gives
         * Start.
         */
        fun bind(
            jsonObject: JSONObject, showResults: Boolean
        ) {

            binding.machineText.setText(jsonObject.getString("test_name"))
            binding.hashTag.setText(jsonObject.getString("hash_tag_name"))
            Log.e("check_test_name","adapter $jsonObject")
            binding.retakeImage.setImageResource(R.drawable.ic_view_solution_new)
            binding.retakeText.setText("Solution")
            binding.resultText.setText("Result")
            if (jsonObject.has("status")) {

                // A status that is present but null is handled like a missing one.
                if (jsonObject.isNull("status")){

                    binding.reportLayout.visibility = View.GONE
                    binding.restartLayout.visibility = View.GONE
                    binding.nextLayout.visibility = View.VISIBLE
                    binding.startTestText.setText("Start")
                    Log.e("check_full_list_status", "11 STARTED")

                }else {

                    when (jsonObject.getString("status")) {
                        "COMPLETED" -> {
                            binding.reportLayout.visibility = View.VISIBLE
                            binding.restartLayout.visibility = View.VISIBLE
                            binding.nextLayout.visibility = View.GONE
                            Log.e("check_full_list_status", "COMPLETED")

                        }

                        "STARTED" -> {
                            Log.e("check_full_list_status", "RESUME")
                            binding.reportLayout.visibility = View.GONE
                            binding.restartLayout.visibility = View.GONE
                            binding.nextLayout.visibility = View.VISIBLE
                            binding.startTestText.setText("Resume")
                        }

                        else -> {
                            binding.reportLayout.visibility = View.GONE
                            binding.restartLayout.visibility = View.GONE
                            binding.nextLayout.visibility = View.VISIBLE
                            binding.startTestText.setText("Start")
                            Log.e("check_full_list_status", "22 STARTED")

                        }
                    }
                }
            }else {

                binding.reportLayout.visibility = View.GONE
                binding.restartLayout.visibility = View.GONE
                binding.nextLayout.visibility = View.VISIBLE
                binding.startTestText.setText("Start")

            }
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): TestViewHolder {
        // Rows use view binding for the full-length test layout instead of findViewById.
        val binding = ItemFullLengthTestBinding.inflate(
            LayoutInflater.from(viewGroup.context),
            viewGroup, false
        )
        return TestViewHolder(binding)
    }

    override fun onBindViewHolder(holder: TestViewHolder, j: Int)
    {
        // The item is taken once at bind time and captured by the three click handlers below.
        val item = items!![holder.adapterPosition]
        holder.bind(item, showResults)
        currentTestName = item.getString("test_name")
        holder.binding.nextLayout.setOnClickListener {
            // adapterPosition is read at click time, so it reflects the row's position then rather
            // than when the row was bound.
            selectedPosition = holder.adapterPosition
            if (onActionListener != null)
               // optString tolerates a missing status here because the start layout is also shown
               // for rows with no status.
               onActionListener!!.accept(TestClickModel("start_test", holder.binding.machineText.text.toString(), item.optString("status"), item.getString("test_id")))

        }

        holder.binding.restartLayout.setOnClickListener {
            selectedPosition = holder.adapterPosition
            if (onActionListener != null)
                // getString needs the status key; this layout is visible only on COMPLETED rows,
                // which always have one.
                onActionListener!!.accept(TestClickModel("show_solution", holder.binding.machineText.text.toString(), item.getString("status"),  item.getString("test_id")))
        }

        holder.binding.reportLayout.setOnClickListener {
            selectedPosition = holder.adapterPosition
            if (onActionListener != null)
              onActionListener!!.accept(TestClickModel("show_report", holder.binding.machineText.text.toString(), item.getString("status"), item.getString("test_id")))
        }
    }

    override fun getItemCount(): Int {
        // Null items count as zero rows, so the items!! in binding runs only when a list exists.
        return if (items == null) 0 else items!!.size
    }
}
