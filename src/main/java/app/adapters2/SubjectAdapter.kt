/*
 * Lists TaggedSubject items in a RecyclerView, each row showing the subject name and an icon, and
 * keeps one row marked as selected by its position. Binding gives the selected row the active icon
 * and every other row the inactive one. A tap moves the selection, passes the tapped subject to
 * the registered callback and rebinds all rows, so only the new selection looks active.
 */
package app.adapters2

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.model.TaggedSubject
import app.ui.binding.ItemSubjectsListBinding
import com.welvodor.R
import com.welvodor.utils.ValueCallback

class SubjectAdapter constructor(subjectList: List<TaggedSubject>) :
    RecyclerView.Adapter<SubjectAdapter.SubjectHolder>() {

    private var subjects: List<TaggedSubject>? = subjectList

    private var listener: ValueCallback<TaggedSubject>? = null
    fun setListener(listener: ValueCallback<TaggedSubject>?) {
        this.listener = listener
    }

    /**
     * Index of the active row. Starting at 0 makes the first row active before any tap, and the
     * value is not checked against the list size.
     */
    private var selectedPosition = 0
    // Override getItemCount
    override fun getItemCount(): Int {
        return subjects?.size ?: 0
    }

    // Function to handle subject click
    private fun handleSubjectClick(holder: SubjectHolder, adapter: SubjectAdapter, it: TaggedSubject, v: View) {
        // Reads the holder's position at tap time. NO_POSITION means the row is being removed or
        // not yet laid out, so the tap is ignored.
        val adapterPosition = holder.adapterPosition
        if (adapterPosition == RecyclerView.NO_POSITION) return
        selectedPosition = adapterPosition

        // Example: with row 0 selected and row 2 tapped, selectedPosition becomes 2 and row 2
        // shows its active icon at once. The full rebind below then redraws row 0 with the
        // inactive icon.
        updateIcon(holder.binding, it.subjectName!!, true) // Make the clicked subject active
        listener?.accept(subjects!![adapterPosition])
        notifyDataSetChanged()
    }

    // Function to update the icon based on subject name and active state
    private fun updateIcon(binding: ItemSubjectsListBinding, subjectName: String, isActive: Boolean) {
        // Only Physics, Maths, Chemistry and Biology, matched ignoring case, have icons; any other
        // name leaves the image view unchanged.
        when {
            subjectName.equals("Physics", ignoreCase = true) -> {
                if (isActive) binding.ivSubject.setImageResource(R.drawable.ic_physics_active)
                else binding.ivSubject.setImageResource(R.drawable.ic_physics_inactive)
            }
            subjectName.equals("Maths", ignoreCase = true) -> {
                if (isActive) binding.ivSubject.setImageResource(R.drawable.ic_maths_active)
                else binding.ivSubject.setImageResource(R.drawable.ic_maths_inactive)
            }
            subjectName.equals("Chemistry", ignoreCase = true) -> {
                if (isActive) binding.ivSubject.setImageResource(R.drawable.ic_chemistry_active)
                else binding.ivSubject.setImageResource(R.drawable.ic_chemistry_inactive)
            }
            subjectName.equals("Biology", ignoreCase = true) -> {
                if (isActive) binding.ivSubject.setImageResource(R.drawable.ic_biology_active)
                else binding.ivSubject.setImageResource(R.drawable.ic_biology_inactive)
            }
        }
    }

    // Override onBindViewHolder
    @SuppressLint("NotifyDataSetChanged")
    override fun onBindViewHolder(holder: SubjectHolder, position: Int) {
        // Indexes by the holder's current position rather than the position argument. subjectName
        // must be non-null, because the icon lookup below asserts it with !!.
        val subject = subjects!![holder.adapterPosition]
        holder.binding.subjectTitle.text = subject.subjectName

        // Update icon based on subject name and active/inactive state
        updateIcon(holder.binding, subject.subjectName!!, holder.adapterPosition == selectedPosition)

        // Set click listener to the root view
        holder.binding.root.setOnClickListener { view ->
            handleSubjectClick(holder, this, subject, view)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SubjectHolder {
        val binding = ItemSubjectsListBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return SubjectHolder(binding)
    }

    class SubjectHolder(val binding: ItemSubjectsListBinding) :
        RecyclerView.ViewHolder(binding.root)
}
