/*
 * Shows assessments given as JSON objects in a RecyclerView, one row per object. The view holder
 * builds each row's title from "class_id" and "test_name". It shows either the start button or the
 * report and restart buttons, depending on whether the object has a "report" key. A click stores
 * the row in selectedPosition before sending an action string to the listener, so the listener can
 * read the getter to learn which row was chosen.
 */
package app.assessment

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.PracticeSpeedTestHolderBinding
import com.welvodor.utils.ValueCallback
import org.json.JSONObject

class AssessmentAdapter(assessmentList: List<JSONObject>) :
    RecyclerView.Adapter<AssessmentAdapter.AssessmentViewHolder>() {
    /**
     * A null list makes getItemCount() return 0.
     */
    private var assessments: List<JSONObject>? = null
    var selectedPosition: Int = 0
        private set
    private var listener: ValueCallback<String?>? = null
    private var enabled = true

    init {
        this.assessments = assessmentList
    }

    fun setAssessments(newAssessments: List<JSONObject>?) {
        assessments = newAssessments
    }

    fun setListener(newListener: ValueCallback<String?>?) {
        listener = newListener
    }

    fun setEnabled(isEnabled: Boolean) {
        enabled = isEnabled
    }

    override fun getItemCount(): Int {
        return if (assessments == null) 0 else assessments!!.size
    }

    override fun onBindViewHolder(holder: AssessmentViewHolder, position: Int) {
        // Binds the object at the holder's current layout position.
        holder.bind(assessments!![holder.layoutPosition])

        holder.binding.startTest.setOnClickListener(View.OnClickListener { v: View? ->
            selectedPosition = holder.layoutPosition
            if (listener != null) {
                listener!!.accept("start_test")
            }
        })

        holder.binding.restart.setOnClickListener(View.OnClickListener { v: View? ->
            holder.binding.startTest.performClick()
        })

        holder.binding.report.setOnClickListener(View.OnClickListener { v: View? ->
            selectedPosition = holder.layoutPosition
            if (listener != null) {
                listener!!.accept("show_report")
            }
        })
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AssessmentViewHolder {
        return AssessmentViewHolder(
            PracticeSpeedTestHolderBinding.inflate(
                LayoutInflater.from(parent.getContext()), parent, false
            )
        )
    }

    class AssessmentViewHolder(val binding: PracticeSpeedTestHolderBinding) :
        RecyclerView.ViewHolder(binding.getRoot()) {
        fun bind(jsonObject: JSONObject) {
            // Hidden for every row.
            binding.speedTestName.setVisibility(View.GONE)

            val className = jsonObject.getString("class_id")
            // "1,2" gives "Full syllabus", "1" gives "Class 11", any other value such as "2" gives
            // "Class 12"; a missing key throws JSONException.
            val classLabel = if (className.contains(",")) {
                "Full syllabus"
            } else if (jsonObject.getString("class_id") == "1") {
                "Class 11"
            } else {
                "Class 12"
            }
            // A test_name of "Physics Assessment" in class "1" shows "Class 11 - Physics " with
            // the trailing space kept.
            binding.testName.text = classLabel + " - " + (jsonObject.getString("test_name")
                .replace("Assessment", ""))

            // Only the key's presence matters, not its value.
            if (jsonObject.has("report")) {
                binding.report.setVisibility(View.VISIBLE)
                binding.restart.setVisibility(View.VISIBLE)
                binding.startTest.setVisibility(View.GONE)
            } else {
                binding.report.setVisibility(View.GONE)
                binding.restart.setVisibility(View.GONE)
                binding.startTest.setVisibility(View.VISIBLE)
            }
        }
    }
}
