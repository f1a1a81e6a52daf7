/*
 * Shows recommended subjects through a ListAdapter. The caller passes new lists with submitList,
 * and DiffUtil works out the row changes using TaggedSubjectDiffCallback. Each row shows the
 * subject name, with a themed background and icon for Physics, Maths, Chemistry or Biology.
 * Tapping a row reports the subject at its current position to the listener from setListener.
 */
package adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.RecommendedSubjectViewBinding
import com.welvodor.R
import com.welvodor.utils.ValueCallback
import app.model.TaggedSubject

class TaggedSubjectAdapter :
    ListAdapter<TaggedSubject, TaggedSubjectAdapter.TaggedSubjectViewHolder>(TaggedSubjectAdapter.TaggedSubjectDiffCallback()) {
    private var listener: ValueCallback<TaggedSubject>? = null

    class TaggedSubjectViewHolder(view: RecommendedSubjectViewBinding) :
        RecyclerView.ViewHolder(view.root) {
        val binding = view

        fun bind(taggedSubject: TaggedSubject) {
            binding.subjectTitle.text = taggedSubject.subjectName
            // Names are matched ignoring case; for any other name this method sets neither the
            // background nor the icon.
            if (taggedSubject.subjectName.equals("Physics", ignoreCase = true)) {
                binding.subject.setBackgroundResource(R.drawable.physics_back)
                binding.subjectIcon.setImageResource(R.drawable.physics_main)
            } else if (taggedSubject.subjectName.equals("Maths", ignoreCase = true)) {
                binding.subject.setBackgroundResource(R.drawable.maths_back)
                binding.subjectIcon.setImageResource(R.drawable.maths)
            } else if (taggedSubject.subjectName.equals("Chemistry", ignoreCase = true)) {
                binding.subject.setBackgroundResource(R.drawable.chemistry_back)
                binding.subjectIcon.setImageResource(R.drawable.chemistry)
            } else if (taggedSubject.subjectName.equals("Biology", ignoreCase = true)) {
                binding.subject.setBackgroundResource(R.drawable.biology_back)
                binding.subjectIcon.setImageResource(R.drawable.biology)
            }
        }
    }

    override fun onBindViewHolder(holder: TaggedSubjectViewHolder, position: Int) {
        // A negative position means the holder is not tied to an item, and getItem would throw on
        // it.
        if (holder.bindingAdapterPosition < 0) return
        val taggedSubject = getItem(holder.bindingAdapterPosition)
        holder.bind(taggedSubject)
        // The click is routed through handleItemClick rather than capturing taggedSubject, so the
        // position is looked up again when the tap happens.
        holder.binding.root.setOnClickListener {
            handleItemClick(
                holder,
                it
            )
        }
    }


    /**
     * Looks the item up at click time, so after a submitList that moved rows the listener gets the
     * current subject, not the one bound earlier.
     */
    private fun handleItemClick(holder: TaggedSubjectViewHolder, _view: View) {
        val position = holder.bindingAdapterPosition
        if (position == RecyclerView.NO_POSITION) return
        listener?.accept(getItem(position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TaggedSubjectViewHolder {
        val binding =
            RecommendedSubjectViewBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return TaggedSubjectViewHolder(binding)
    }

    fun setListener(valueCallback: ValueCallback<TaggedSubject>?) {
        listener = valueCallback
    }

    /**
     * Both checks compare toString output, so two items match only when their whole string forms
     * are equal. Any change that shows up in that string is treated as a removal plus an
     * insertion, not an in-place update.
     */
    class TaggedSubjectDiffCallback : DiffUtil.ItemCallback<TaggedSubject>() {
        override fun areItemsTheSame(
            oldItem: TaggedSubject,
            newItem: TaggedSubject
        ): Boolean {
            return oldItem.toString() == newItem.toString()
        }

        override fun areContentsTheSame(
            oldItem: TaggedSubject,
            newItem: TaggedSubject
        ): Boolean {
            return oldItem.toString() == newItem.toString()
        }
    }
}
