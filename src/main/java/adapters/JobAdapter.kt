/*
 * Holds a list of plan benefits and renders one row per item, choosing each row's checkbox icon by
 * its position. setJobs replaces the list and redraws every row.
 */
package adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.model.PlanBenefit
import app.ui.binding.BenefitTrackerViewBinding
import com.welvodor.R

class JobAdapter : RecyclerView.Adapter<JobAdapter.JobViewHolder>() {

    /**
     * Private, so setJobs is the only way to change the rows. Its size is the item count.
     */
    private val jobs = arrayListOf<PlanBenefit>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): JobViewHolder {
        return JobViewHolder(
            BenefitTrackerViewBinding.inflate(
                LayoutInflater.from(parent.context),
                parent, false
            )
        )
    }


    override fun onBindViewHolder(holder: JobViewHolder, position: Int) {
        holder.bind(jobs[position], position)
    }


    /**
     * Copies the caller's list instead of keeping it, then redraws all rows, so the old row count
     * is fully replaced.
     */
    fun setJobs(jobs : List<PlanBenefit>){
        this.jobs.clear()
        this.jobs.addAll(jobs)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return jobs.size
    }


    inner class JobViewHolder(
        private val binding: BenefitTrackerViewBinding,
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(data: PlanBenefit, position: Int) {
            // Positions 0 through 6 each set the removed-features icon. A row at position 7 or
            // later matches no branch, so it keeps whatever icon its layout or an earlier bind
            // left.
            when (position) {

                0 -> {
                    binding.checkbox.setImageResource(R.drawable.ic_removed_features)
                }
                1 -> {
                    binding.checkbox.setImageResource(R.drawable.ic_removed_features)
                }

                2 -> {
                    binding.checkbox.setImageResource(R.drawable.ic_removed_features)
                }

                3 -> {
                    binding.checkbox.setImageResource(R.drawable.ic_removed_features)
                }

                4 -> {
                    binding.checkbox.setImageResource(R.drawable.ic_removed_features)
                }

                5 -> {
                    binding.checkbox.setImageResource(R.drawable.ic_removed_features)
                }

                6 -> {
                    binding.checkbox.setImageResource(R.drawable.ic_removed_features)
                }

            }
        }
    }


}
