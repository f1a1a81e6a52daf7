/*
 * Binds a list of course JSON objects to card rows. Each row shows the topic name, a computed
 * completion percentage with an animated progress bar, a subject icon and two buttons. While
 * allLoaded is false, binding the last row shows a spinner and calls loadingListener, so the owner
 * can add courses and later set allLoaded. Each bind writes the computed percentage back into the
 * course object under "module_progress". The stats and resume buttons, and their arrow icons, pass
 * the clicked course to statsListener and resumeListener; reviewMode changes only the button
 * label.
 */
package app.resume

import android.animation.ObjectAnimator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.welvodor.AppController
import com.welvodor.R
import com.welvodor.utils.ValueCallback
import org.json.JSONObject

class ResumeCourseAdapter(
    courseList: List<JSONObject>
) : RecyclerView.Adapter<ResumeCourseAdapter.ResumeViewHolder>() {
    /**
     * The owner can replace this list; a null list reports zero items, and binding assumes it is
     * non-null.
     */
    var courses: List<JSONObject>? = courseList
    /**
     * Bottom margin for ordinary cards, converted once from 10 dp to pixels at construction.
     */
    private var itemMargin: Int = AppController.getInstance().dpToPx(10f).toInt()
    /**
     * Larger 100 dp bottom margin, applied only to the last card.
     */
    private var lastItemMargin: Int = AppController.getInstance().dpToPx(100f).toInt()
    var reviewMode: Boolean = false
    var loadingListener: ValueCallback<String>? = null
    var statsListener: ValueCallback<JSONObject>? = null
    var resumeListener: ValueCallback<JSONObject>? = null
    /**
     * While false, binding the last row shows the spinner and calls loadingListener.
     */
    var allLoaded: Boolean = false
    var active: Boolean = true


    /**
     * Every lookup is nullable, but binding uses !! on most of these views, so the inflated layout
     * must contain those ids.
     */
    class ResumeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val lockIcon: ImageView? = itemView.findViewById(R.id.lock)
        val statsArrow: ImageView? = itemView.findViewById(R.id.view_stats_arrow)
        val journeyArrow: ImageView? = itemView.findViewById(R.id.resume_journey_arrow)
        val loadingBar: ProgressBar? = itemView.findViewById(R.id.loading_progress)
        val card: CardView? = itemView.findViewById(R.id.resume_card)
        val topicName: TextView? = itemView.findViewById(R.id.resume_topic_name)
        val progressBar: ProgressBar? = itemView.findViewById(R.id.progress)
        val percentageText: TextView? = itemView.findViewById(R.id.resume_percentage)
        val viewStatsButton: Button? = itemView.findViewById(R.id.view_stats)
        val resumeButton: Button? = itemView.findViewById(R.id.resume_journey_button)
        val selectedIcon: ImageView? = itemView.findViewById(R.id.selected_icon)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ResumeViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.resume_course_view, parent, false)
        return ResumeViewHolder(view)
    }

    override fun onBindViewHolder(holder: ResumeViewHolder, position: Int) {

        // Looks the course up by bindingAdapterPosition, whereas the last-row checks below compare
        // the position argument.
        val course = courses!![holder.bindingAdapterPosition]
        val params = holder.card!!.layoutParams as ConstraintLayout.LayoutParams
//        Handle loading
        if (!allLoaded) {
            // Fires on every bind of the last row, so scrolling it back into view calls
            // loadingListener again with an empty string.
            if (position == courses!!.size - 1) {
                holder.loadingBar!!.visibility = View.VISIBLE
                loadingListener?.accept("")
            } else {
                holder.loadingBar!!.visibility = View.INVISIBLE
            }
        } else {
            holder.loadingBar!!.visibility = View.INVISIBLE
        }
        if (reviewMode) {
            holder.resumeButton?.let { it.text = "Review" }
        } else {
            holder.resumeButton?.let { it.text = "Resume" }
        }
        holder.lockIcon?.let { it.visibility = View.GONE }
        // Margins are reset on every bind because a recycled holder may still carry the last
        // item's larger margin.
        if (position == courses!!.size - 1) {
            params.bottomMargin = lastItemMargin
        } else {
            params.bottomMargin = itemMargin
        }
        holder.card!!.layoutParams = params
        holder.card!!.requestLayout()
        holder.topicName!!.text = course.getString("topic_name")
        val course2 = courses!![holder.bindingAdapterPosition]

        val graduationStatus = course2.getString("graduation_test_status")
        // A completed graduation test counts as one extra finished progress item.
        val graduationCompletion = if (graduationStatus == "COMPLETED") 1 else 0
        // Completed courses count only modules; otherwise assignments are added, so 8 modules plus
        // 4 assignments gives 12.
        val totalModules = if (course2.getString("status") == "COMPLETED") {
            course2.getInt("total_module")
        } else {
            course2.getInt("total_module") + courses!![holder.bindingAdapterPosition].getInt("total_assignments")

        }
        // The added item is the graduation test, which keeps the denominator at least 1 for
        // non-negative counts.
        val totalProgressItems = totalModules + 1
        val completedProgressItems = if (course2.getString("status") == "COMPLETED") {
            course2.getInt("completed_module")
        } else {
            course2.getInt("completed_module") + course2.getInt("completed_assignments")
        } + graduationCompletion

        // With 5 of 8 modules, 3 of 4 assignments and the test pending, the result is 8/13 = 61.5,
        // truncated to 61; a completed test forces 100.
        val percentage = if (course2.getString("graduation_test_status") == "COMPLETED") {
            100
        } else {
            ((completedProgressItems.toDouble() / totalProgressItems.toDouble()) * 100).toInt()
        }



        // Mutates the shared JSONObject, so the same object later handed to statsListener or
        // resumeListener carries this value.
        courses!![holder.bindingAdapterPosition].put("module_progress", percentage)

        // Skipped when a recycled bar already shows this value, so rebinding an unchanged course
        // does not replay the animation.
        if (holder.progressBar!!.progress != percentage) {
            // Animate the progress bar from zero to the new value
            val animation = ObjectAnimator.ofInt(
                holder.progressBar!!,
                "progress",
                0,
                percentage
            )
            animation.setDuration(2000) // 2 seconds
            animation.start()
        }
        // Both branches give the same text here, because percentage is already 100 when the test
        // is completed.
        if (course2.getString("graduation_test_status") == "COMPLETED") {
            holder.percentageText!!.text = "100%"
        } else {
            holder.percentageText!!.text = "$percentage%"

        }
        // Other subject names leave whatever image the holder already shows.
        when (course.getString("subject_name")) {
            "Physics" -> {
                holder.selectedIcon!!.setImageResource(R.drawable.physics_main)
            }

            "Maths" -> {
                holder.selectedIcon!!.setImageResource(R.drawable.maths)
            }

            "Chemistry" -> {
                holder.selectedIcon!!.setImageResource(R.drawable.chemistry)
            }
        }

        // Arrow icons delegate to their buttons, so both paths reach the same listener.
        holder.statsArrow?.setOnClickListener { holder.viewStatsButton?.performClick() }
        // Reads the course again at click time by bindingAdapterPosition, so it sends the row's
        // current item even if items have moved since binding.
        holder.viewStatsButton!!.setOnClickListener(View.OnClickListener {
            if (statsListener != null) statsListener!!.accept(
                courses!![holder.bindingAdapterPosition]
            )
        })
        holder.journeyArrow?.setOnClickListener { holder.resumeButton?.performClick() }
        holder.resumeButton!!.setOnClickListener(View.OnClickListener {
            if (resumeListener != null) resumeListener!!.accept(
                courses!![holder.bindingAdapterPosition]
            )
        })
    }

    override fun getItemCount(): Int {
        // A null list yields zero rows, so no bind runs.
        return courses?.size ?: 0
    }
}
