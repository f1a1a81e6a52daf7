/*
 * Shows assessments held as JSON objects in a ListAdapter, with each row's buttons chosen by
 * whether the object has a report. Each of the three buttons finds the row's item by its current
 * position when tapped and logs an analytics event chosen by class_id. It then hands the item to
 * itemClickListener (start, restart) or reportListener (report). The listeners are read at tap
 * time, so they can be set after rows are bound.
 */
package adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.PracticeSpeedTestHolderBinding
import com.welvodor.AppController
import com.welvodor.utils.ValueCallback
import org.json.JSONObject

class AssessmentAdapter : ListAdapter<JSONObject, AssessmentAdapter.AssessmentViewHolder>(AssessmentDiffCallback()) {
    /**
     * Receives the item for both start and restart taps; while null, those taps only log the
     * event.
     */
    var itemClickListener: ValueCallback<JSONObject>? = null
    var reportListener: ValueCallback<JSONObject>? = null

    override fun onBindViewHolder(holder: AssessmentViewHolder, position: Int) {
        // A negative position means the holder is not tied to a current item, so nothing is bound.
        if (holder.bindingAdapterPosition < 0) return

        val item = getItem(holder.bindingAdapterPosition)
        holder.bind(item)
        // Handlers look the item up again by current position instead of capturing item, so a row
        // moved by a list update still hands over its own object.
        holder.binding.startTest.setOnClickListener {
            if (holder.bindingAdapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
            // Only class_id exactly "1" gives the class-11 event; any other value, such as "2",
            // gives the class-12 one, and getString throws if class_id is missing.
            val analytics = if (getItem(holder.bindingAdapterPosition).getString("class_id") == "1") {
                "mel_class_11_assessment_started"
            } else {
                "mel_class_12_assessment_started"
            }
            AppController.getInstance().logAnalyticsEvent(analytics)
            if (itemClickListener != null) {
                itemClickListener!!.accept(getItem(holder.bindingAdapterPosition))
            }
        }

        holder.binding.restart.setOnClickListener {
            if (holder.bindingAdapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
            val analytics = if (getItem(holder.bindingAdapterPosition).getString("class_id") == "1") {
                "mel_class_11_assessment_retake"
            } else {
                "mel_class_12_assessment_retake"
            }
            AppController.getInstance().logAnalyticsEvent(analytics)
            if (itemClickListener != null) {
                itemClickListener!!.accept(getItem(holder.bindingAdapterPosition))
            }
        }

        holder.binding.report.setOnClickListener {
            if (holder.bindingAdapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
            val analytics = if (getItem(holder.bindingAdapterPosition).getString("class_id") == "1") {
                "mel_class_11_assessment_report"
            } else {
                "mel_class_12_assessment_report"
            }
            AppController.getInstance().logAnalyticsEvent(analytics)
            if (reportListener != null) {
                reportListener!!.accept(getItem(holder.bindingAdapterPosition))
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AssessmentViewHolder {
        val binding = PracticeSpeedTestHolderBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return AssessmentViewHolder(binding)
    }

    class AssessmentViewHolder(val binding: PracticeSpeedTestHolderBinding) : RecyclerView.ViewHolder(binding.root) {
        /**
         * Any report key, whatever its value, marks the test as taken: report is shown, start is
         * hidden, and restart is shown only if show_restart is also present. Each branch sets all
         * three buttons, so a recycled row keeps nothing from its previous item.
         */
        fun bind(jsonObject: JSONObject) {
            binding.testName.text = jsonObject.getString("test_name")
            if (jsonObject.has("report")) {
                binding.report.visibility = View.VISIBLE
                if (jsonObject.has("show_restart")) {
                    binding.restart.visibility = View.VISIBLE
                } else {
                    binding.restart.visibility = View.GONE
                }
                binding.startTest.visibility = View.GONE
            } else {
                binding.report.visibility = View.GONE
                binding.restart.visibility = View.GONE
                binding.startTest.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Both checks compare the full JSON text, so any changed field makes the object a different
     * item, and a content check never sees differing text.
     */
    class AssessmentDiffCallback : DiffUtil.ItemCallback<JSONObject>() {
        override fun areItemsTheSame(oldItem: JSONObject, newItem: JSONObject): Boolean {
            return (oldItem.toString() == newItem.toString())
        }

        override fun areContentsTheSame(oldItem: JSONObject, newItem: JSONObject): Boolean {
            return (oldItem.toString() == newItem.toString())
        }
    }
}
