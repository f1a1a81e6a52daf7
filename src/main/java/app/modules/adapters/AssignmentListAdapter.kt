/*
 * Shows Module items as assignment rows whose label and icon depend on status, and routes taps on
 * them. onBindViewHolder binds a row and attaches a click handler that looks up the row's item
 * only when tapped. A tap on a permanently locked module always goes to the listener given to the
 * constructor. Otherwise, NOT_STARTED posts a message through messageCallback, STARTED goes to
 * moduleClickListener, and other statuses do nothing. The two optional callbacks come from setters
 * and stay null until set.
 */
package app.modules.adapters

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.model.Module
import app.ui.binding.AssignmentListViewBinding
import com.welvodor.R
import com.welvodor.utils.ValueCallback

class AssignmentListAdapter(private val permanentLockClickListener: OnPermanentLockClickListener) :
    ListAdapter<Module, AssignmentListAdapter.AssignmentViewHolder>(
        AssignmentDiffCallback()
    ) {

    /**
     * Invoked for every tap on a module with isPermanentLock set, whatever its status.
     */
    interface OnPermanentLockClickListener {
        fun onPermanentLockClick()
    }

    /**
     * While this is null, taps on NOT_STARTED rows produce no message.
     */
    private var messageCallback: ValueCallback<String>? = null
    private var moduleClickListener: ValueCallback<Module>? = null

    class AssignmentViewHolder(val binding: AssignmentListViewBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(module: Module) {
            binding.assignmentTitle.text = module.moduleName
            // Every branch uses status!!, so a module with a null status throws here. Matching is
            // case-insensitive and checked in order. NOT_STARTED shows Start, COMPLETED and
            // skipped show their labels, and anything else, including STARTED, shows Resume.
            when {
                module.status!!.equals("NOT_STARTED", ignoreCase = true) -> {
                    Log.e("check_ass_click", "1")
                    if (module.isPermanentLock) {
                        Log.e("check_ass_click", "2")
                        binding.locked.visibility = View.GONE
                        binding.startTest.visibility = View.VISIBLE
                        binding.startText.text = "Start"
                        binding.startIcon.setImageResource(R.drawable.ic_arrow_circle_pdf_new_new)
                        binding.startIcon.visibility = View.GONE
                    } else {
                        Log.e("check_ass_click", "3")
                        // Show normal start UI
                        binding.locked.visibility = View.GONE
                        binding.startTest.visibility = View.VISIBLE
                        binding.startText.text = "Start"
                        binding.startIcon.setImageResource(R.drawable.ic_arrow_circle_pdf_new_new)
                        binding.startIcon.visibility = View.GONE
                    }
                }
                module.status!!.equals("COMPLETED", ignoreCase = true) -> {
                    Log.e("check_ass_click", "4")
                    // Show completed UI
                    binding.locked.visibility = View.GONE
                    // Completed and skipped rows share the tick icon and hide the start button.
                    // They differ only in the label text.
                    binding.startTest.visibility = View.GONE
                    binding.startIcon.setImageResource(R.drawable.congratulations_tick_icon)
                    binding.startText.text = "Completed"
                }

                module.status!!.equals("skipped", ignoreCase = true) -> {
                    Log.e("check_ass_click", "5")
                    // Show skipped UI
                    binding.locked.visibility = View.GONE
                    binding.startTest.visibility = View.GONE
                    binding.startIcon.setImageResource(R.drawable.congratulations_tick_icon)
                    binding.startText.text = "Skipped"
                }
                else -> {
                    // Show resume UI
                    Log.e("check_ass_click", "6")
                    binding.startTest.visibility = View.GONE
                    binding.locked.visibility = View.GONE
                    binding.startIcon.setImageResource(R.drawable.right_arrow_purple_back)
                    binding.startText.text = "Resume"

                }
            }
        }
    }

    private fun handleItemClick(holder: AssignmentViewHolder , view :View) {
        Log.e("check_ass_click", holder.bindingAdapterPosition.toString())
        // NO_POSITION appears while a row is being removed or the layout is pending. Returning
        // here avoids calling getItem with -1.
        if (holder.bindingAdapterPosition == RecyclerView.NO_POSITION) return
        val module = getItem(holder.bindingAdapterPosition)
        // The permanent lock is checked before status, so a locked module never reaches the
        // message or module callbacks.
        if(!module.isPermanentLock){
            when {
                module.status!!.equals("NOT_STARTED", ignoreCase = true) -> {
                    // The message depends on the row. Position 0 gets the concepts message, and
                    // any later row, for example position 2, gets "Please complete the previous
                    // assignments".
                    messageCallback?.accept( if (holder.bindingAdapterPosition == 0) {
                        "Please complete all the concepts to unlock this assignment"
                    } else {
                        "Please complete the previous assignments"
                    })
                }
                // Only STARTED opens the module. COMPLETED, skipped and unrecognised statuses fall
                // through with no effect.
                module.status!!.equals("STARTED", ignoreCase = true) -> {
                    moduleClickListener?.accept(module)
                }
            }
        }
        else{
            permanentLockClickListener.onPermanentLockClick()
        }

    }
    fun setMessageCallback(messageCallback: ValueCallback<String>?) {
        this.messageCallback = messageCallback
    }
    fun setModuleClickListener(moduleClickListener: ValueCallback<Module>?) {
        this.moduleClickListener = moduleClickListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AssignmentViewHolder {
        val binding = AssignmentListViewBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return AssignmentViewHolder(binding)
    }

    override fun onBindViewHolder(holder: AssignmentViewHolder, position: Int) {
        val module = getItem(holder.bindingAdapterPosition)
        holder.bind(module)

        // The listener captures the holder rather than the position argument, so handleItemClick
        // resolves the item at tap time even if the list has shifted since binding.
        holder.binding.rootCard.setOnClickListener {
            handleItemClick(holder,it)
        }
    }

    /**
     * Both checks compare toString output. Any change in that string makes DiffUtil treat the row
     * as a different item and remove and re-add it, rather than update it in place.
     */
    class AssignmentDiffCallback : DiffUtil.ItemCallback<Module>() {
        override fun areItemsTheSame(oldItem: Module, newItem: Module): Boolean {
            return oldItem.toString() == newItem.toString()
        }

        override fun areContentsTheSame(oldItem: Module, newItem: Module): Boolean {
            return oldItem.toString() == newItem.toString()
        }
    }
}
