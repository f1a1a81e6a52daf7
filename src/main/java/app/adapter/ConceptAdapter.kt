/*
 * Shows a fixed list of TaggedConcept items in a RecyclerView, one inflated
 * LiveClassConceptBinding row per item with the item's fullForm as its text. The list is set once
 * at construction and never replaced.
 */
package app.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.model.TaggedConcept
import app.ui.binding.LiveClassConceptBinding

class ConceptAdapter(private val conceptList: List<TaggedConcept>) :
    RecyclerView.Adapter<ConceptAdapter.ConceptViewHolder>() {

    class ConceptViewHolder(val binding: LiveClassConceptBinding) :
        RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ConceptViewHolder {
        val binding = LiveClassConceptBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ConceptViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ConceptViewHolder, position: Int) {
        // The index comes from the holder's current adapter position, not from the position
        // argument.
        val model = conceptList[holder.bindingAdapterPosition]
        holder.binding.concept.text = model.fullForm
    }

    override fun getItemCount(): Int {
        return conceptList.size
    }
}
