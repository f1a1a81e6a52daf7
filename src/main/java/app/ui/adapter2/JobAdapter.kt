/*
 * RecyclerView adapter that shows one QuestionBankAnalysisItemBinding row per JSONObject, filling
 * the chapterName view from the object's "module_name" value.
 */
package app.ui.adapter2

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.QuestionBankAnalysisItemBinding
import org.json.JSONObject

class JobAdapter : RecyclerView.Adapter<JobAdapter.JobViewHolder>() {
    private val jobs: MutableList<JSONObject> = mutableListOf()

    override fun onBindViewHolder(holder: JobViewHolder, position: Int) {
        val data = jobs[position]
        holder.bind(data)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): JobViewHolder {
        val binding = QuestionBankAnalysisItemBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return JobViewHolder(binding)
    }

    /**
     * Clears before adding, so rows from an earlier call never remain. The caller's list itself is
     * not kept, but the JSONObjects are shared. notifyDataSetChanged then rebinds every row.
     */
    fun replaceJobs(jobs: ArrayList<JSONObject>) {
        this.jobs.clear()
        this.jobs.addAll(jobs)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return jobs.size
    }

    inner class JobViewHolder(private val binding: QuestionBankAnalysisItemBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(data: JSONObject) {
            // getString throws JSONException when "module_name" is missing or null, so one bad
            // object stops its row from binding.
            binding.chapterName.text = data.getString("module_name")

        }
    }
}
