/*
 * Shows concept modules as rows with a title, a thumbnail loaded through Picasso and an icon for
 * the module's status. A tap resolves the row's current position and passes its Module to an
 * optional ValueCallback set through setConceptClickListener. List updates are diffed by
 * mileStoneId and by equality.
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
import app.ui.binding.ItemConceptModulesListBinding
import com.welvodor.R
import com.welvodor.utils.ValueCallback
import com.squareup.picasso.Picasso

class ConceptListAdapter() :
    ListAdapter<Module, ConceptListAdapter.ConceptViewHolder>(ConceptDiffCallback()) {

    class ConceptViewHolder(val binding: ItemConceptModulesListBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(module: Module) {
            binding.title.text = module.moduleName

            Log.e("ConceptList", "thumbnail: " + module.conceptThumbnail)
            // Picasso shows the placeholder until the image loads, then puts the thumbnail into
            // the module image view.
            Picasso.get().load(module.conceptThumbnail)
                .placeholder(R.drawable.ic_placeholder)
                .into(binding.module)
            // Matching is exact and case-sensitive, unlike the assignment rows. Statuses other
            // than these three set no image here.
            when (module.status) {
                "COMPLETED" -> binding.player.setImageResource(R.drawable.ic_revise_module_new)
                "STARTED" ->  binding.player.setImageResource(R.drawable.ic_resume_module_new)
                "NOT_STARTED" -> binding.player.setImageResource(R.drawable.ic_start_module_new)
            }
        }

        fun setHighlighted(highlighted: Boolean = false) {
            // No highlighting is applied to the item
        }
    }

    private var conceptClickListener: ValueCallback<Module>? = null

    private fun handleConceptClick(holder: ConceptViewHolder,view:View) {
        Log.e("check_concept_click","1")
        val position = holder.bindingAdapterPosition
        // This skips taps on rows that are being removed or not yet laid out, which would
        // otherwise make getItem read index -1.
        if (position == RecyclerView.NO_POSITION) return
        val module = getItem(position)
        // With no listener set, the tap only produces the logs.
        conceptClickListener?.accept(module)

        Log.e("check_concept_click",module.status.toString())

    }



    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ConceptViewHolder {
        val binding = ItemConceptModulesListBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return ConceptViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ConceptViewHolder, position: Int) {

        holder.setHighlighted(holder.bindingAdapterPosition == 0)
        val subjectModule = getItem(holder.bindingAdapterPosition)
        holder.bind(subjectModule)

        // The handler is set again on every bind and looks up the position at tap time, not at
        // bind time.
        holder.binding.root.setOnClickListener {
            handleConceptClick(holder,it)
        }
    }

    /**
     * A row is the same module when its mileStoneId is, and unchanged only when every field is, so
     * a new name, thumbnail or status rebinds the row.
     */
    class ConceptDiffCallback : DiffUtil.ItemCallback<Module>() {
        override fun areItemsTheSame(oldItem: Module, newItem: Module): Boolean {
            return oldItem.mileStoneId == newItem.mileStoneId
        }

        override fun areContentsTheSame(oldItem: Module, newItem: Module): Boolean {
            return oldItem == newItem
        }
    }
    /**
     * Passing null turns off tap handling for all rows.
     */
    fun setConceptClickListener(conceptClickListener: ValueCallback<Module>?) {
        this.conceptClickListener = conceptClickListener
    }
}
