/*
 * Lays out individual modules as cards with a name, an optional reward line, and a state chosen by
 * the module's status string. Modules neither started nor completed show a description and a View
 * button. Started or completed modules show a progress bar, with a percentage from completed over
 * total steps, and a Start New button. View and Start New go to the view listener, Resume goes to
 * the resume listener, and Completed is disabled. Margins are converted from dp, with extra top
 * space above the first card.
 */
package app.individual

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.model.IndividualModule
import app.ui.binding.IndividualModuleBinding
import com.welvodor.AppController
import com.welvodor.R
import com.welvodor.utils.ValueCallback

class IndividualModuleAdapter(individualModuleList: List<IndividualModule>) :
    RecyclerView.Adapter<IndividualModuleAdapter.ModuleViewHolder>() {

    private var modules: List<IndividualModule>? = individualModuleList
    // events
    private var resumeListener: ValueCallback<IndividualModule>? = null
    private var viewListener: ValueCallback<IndividualModule>? = null

    /**
     * Pixel margins shared by every card; topMargin is rewritten on each bind, so it holds
     * whatever the last bound row used.
     */
    private var startMargin: Int
    private var endMargin: Int
    private var topMargin: Int
    private var bottomMargin: Int
    private var firstItem =true

    class ModuleViewHolder(val binding: IndividualModuleBinding) : RecyclerView.ViewHolder(binding.root)
    {
        fun bind(individualModule: IndividualModule)
        {
            binding.individualText.text=individualModule.moduleName
        }

    }

    /**
     * 15 dp at the sides and 7 dp above and below, converted to pixels through AppController and
     * truncated to Int.
     */
    init {
        startMargin = AppController.instance.dpToPx(15f).toInt()
        topMargin = AppController.instance.dpToPx(7f).toInt()
        endMargin = startMargin
        bottomMargin = topMargin
    }

    /**
     * Only views whose layout params support margins are changed; others keep their inflated
     * layout.
     */
    private fun applyMargins(view: View, left: Int, top: Int, right: Int, bottom: Int) {
        if (view.layoutParams is ViewGroup.MarginLayoutParams) {
            val params = view.layoutParams as ViewGroup.MarginLayoutParams
            params.setMargins(left, top, right, bottom)
            view.requestLayout()
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onBindViewHolder(holder: ModuleViewHolder, position: Int) {


            // Row 0 gets a 90 dp top margin and every other row 7 dp. Both branches set margins
            // because a recycled holder carries the margins of its previous row.
            if(position==0)
            {
                firstItem=false
                topMargin=AppController.instance.dpToPx(90f).toInt()
                applyMargins(holder.binding.root, startMargin, topMargin, endMargin, bottomMargin)
            }
            else
            {
                topMargin=AppController.instance.dpToPx(7f).toInt()
                applyMargins(holder.binding.root, startMargin, topMargin, endMargin, bottomMargin)
            }


        holder.bind(modules!![holder.adapterPosition])



        val moduleData = modules!![holder.adapterPosition]
        // totalPracticeQuestion must be non-null or the !! throws. Each practice question is worth
        // four coins, so 5 questions read as Get Up to 20 Reward Coins, and 0 hides the line.
        val xp = moduleData.totalPracticeQuestion!!
        if (xp > 0) {
            holder.binding.rewardLayout.visibility=View.VISIBLE
            holder.binding.reward.text="Get Up to ${xp * 4} Reward Coins"
        }
        else holder.binding.rewardLayout.visibility=View.GONE

        // Any status other than STARTED or COMPLETED, null included, takes this branch.
        if(modules!![holder.adapterPosition].status != "STARTED" && modules!![holder.adapterPosition].status != "COMPLETED")
        {
            holder.binding.individualProgressText.visibility=View.INVISIBLE
            holder.binding.individualDes.visibility=View.VISIBLE
            holder.binding.individualProgress.visibility=View.GONE
            holder.binding.individualProgressBack.visibility=View.GONE
            holder.binding.individualProgress.visibility=View.GONE
            holder.binding.individualArrow.visibility=View.GONE
            holder.binding.individualStartAgain.visibility=View.GONE

            holder.binding.resumeIndividual.visibility=View.VISIBLE
            holder.binding.resumeIndividual.text="View"
            holder.binding.resumeIndividual.isEnabled=true
            holder.binding.resumeIndividual.setBackgroundResource(R.drawable.gradient_curved_edge_button)
            holder.binding.individualStartAgain.visibility=View.GONE
        }
        else
        {
            holder.binding.individualDes.visibility=View.GONE
            holder.binding.individualProgress.visibility=View.VISIBLE
            holder.binding.individualProgressBack.visibility=View.VISIBLE
            holder.binding.individualProgress.visibility=View.VISIBLE
            holder.binding.individualArrow.visibility=View.VISIBLE
            holder.binding.individualStartAgain.visibility=View.VISIBLE

            val completedCount = moduleData.completedSteps!!
            // Steps are solved examples plus practice questions, plus one for the concept unless
            // conceptStatus is NOT_STARTED. For example, 4 examples, 5 questions and a started
            // concept give 10 steps, so 3 completed steps show 30 %.
            var totalSteps = moduleData.totalSolvedExample!! + moduleData.totalPracticeQuestion!!
            if(moduleData.conceptStatus!="NOT_STARTED")
            {
                totalSteps += 1
            }

            Log.e("individual", "completed: $completedCount total: $totalSteps")

            // With a total of 0, the double division yields NaN when nothing is completed, which
            // toInt turns into 0. Otherwise it yields Infinity, which becomes Int.MAX_VALUE and is
            // then capped at 100.
            var percentage= (completedCount.toDouble() / totalSteps.toDouble() * 100).toInt()
            // Completed counts above the total are capped so the bar stops at 100.
            if(percentage>100) percentage=100

            if(percentage>0)
            {
                holder.binding.individualProgressText.visibility=View.VISIBLE
                holder.binding.individualProgressText.text="$percentage %"

                // animate progress
                if(holder.binding.individualProgress.progress!=percentage)
                {
                    // Animates from 0 to the percentage over 2000 ms, but only when the bar does
                    // not already show that value, so rebinding an unchanged row does not replay
                    // it.
                    val progressAnimator = ObjectAnimator.ofInt(holder.binding.individualProgress, "progress", 0, percentage)
                    progressAnimator?.duration = 2000
                    progressAnimator?.start()
                }

            }
            else
            {
                // A zero percentage resets the bar directly, so a recycled holder drops the
                // previous module's progress.
                holder.binding.individualProgress.progress=0
                holder.binding.individualProgressText.text="0%"
                holder.binding.individualProgress.visibility=View.VISIBLE
                holder.binding.individualProgressText.visibility=View.VISIBLE
            }


            // Completed modules get a green, disabled button. Others get Resume and are
            // re-enabled, because the holder may have been disabled for a completed row.
            if(modules!![holder.adapterPosition].status=="COMPLETED")
            {
                holder.binding.resumeIndividual.visibility=View.VISIBLE
                holder.binding.resumeIndividual.text="Completed"
                holder.binding.resumeIndividual.isEnabled=false
                holder.binding.resumeIndividual.setBackgroundResource(R.drawable.green_curved_edge_button)
            }
            else
            {
                holder.binding.resumeIndividual.setBackgroundResource(R.drawable.gradient_curved_edge_button)
                holder.binding.resumeIndividual.visibility=View.VISIBLE
                holder.binding.resumeIndividual.text="Resume"
                holder.binding.resumeIndividual.isEnabled=true
            }
            holder.binding.individualStartAgain.visibility=View.VISIBLE
            holder.binding.individualStartAgain.text="Start New"

        }

        holder.binding.individualStartAgain.setOnClickListener {

            if(viewListener!=null)
            {
                viewListener!!.accept(modules!![holder.adapterPosition])
            }
        }

        holder.binding.resumeIndividual.setOnClickListener {

            // The action follows the button's current label: only View goes to the view listener.
            // A disabled Completed button never fires, so this branch runs only for Resume.
            if(holder.binding.resumeIndividual.getText().toString().equals("View", ignoreCase = true))
            {
                if(viewListener!=null)
                {
                    viewListener!!.accept(modules!![holder.adapterPosition])
                }
            }
            else
            {
                if (resumeListener!=null)
                    resumeListener!!.accept(modules!![holder.adapterPosition])
            }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ModuleViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val binding = IndividualModuleBinding.inflate(inflater, parent, false)
        return ModuleViewHolder(binding)
    }

    fun setFirstItem(firstItem: Boolean) {
        this.firstItem = firstItem
    }

    override fun getItemCount(): Int {
        return if (modules == null) 0 else modules!!.size
    }


    /**
     * Only replaces the list; the caller must notify the adapter for the rows to rebind.
     */
    fun setModules(modules: List<IndividualModule>?) {
        this.modules = modules
    }

    fun setResumeListener(listener: ValueCallback<IndividualModule>?) {
        resumeListener = listener
    }
    fun setViewListener(listener: ValueCallback<IndividualModule>?) {
        viewListener = listener
    }
}
