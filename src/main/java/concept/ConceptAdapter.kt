/*
 * Shows a list of Resource items as rows whose icon, title and tap action depend on each item's
 * sectionType. submitList replaces the whole list and triggers a full rebind. ItemViewHolder.bind
 * then styles each row and wires a tap to clickHandler, passing a type string that matches the
 * section. Because bind also calls the handler for any item whose isClicked flag is set, each
 * rebind of such a row fires the handler again without a user tap.
 */
package concept

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.welvodor.R
import app.data.Resource
import app.ui.binding.ItemModuleParentNewBinding

class ConceptAdapter : RecyclerView.Adapter<ConceptAdapter.ItemViewHolder>() {

    /**
     * Backing list that onBindViewHolder reads by position and getItemCount measures; submitList
     * replaces its contents in place, and other changes to it need a notify call before rows
     * update.
     */
    val items = arrayListOf<Resource>()
    /**
     * Receives both real taps and the calls made during binding for isClicked items; while null,
     * both are silently dropped.
     */
    var clickHandler: ItemClickListener? = null
    var exampleIndex = 1

    interface ItemClickListener {
        /**
         * type equals the row's sectionType ("example", "concept", "easy_question" or
         * "hard_question"); data is the item's solvedExampleId for examples and an empty string
         * for every other type.
         */
        fun onItemAction(type: String, data: String, position: Int, resource: Resource)
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) =
        holder.bind(items[position], position)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        // attachToRoot is false because RecyclerView adds the row view to its parent itself.
        val itemView =
            ItemModuleParentNewBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        return ItemViewHolder(itemView)
    }

    inner class ItemViewHolder(private val binding: ItemModuleParentNewBinding) :
        RecyclerView.ViewHolder(binding.root) {
        /**
         * The click lambdas capture position, so a tap reports the position the row had at its
         * last bind. A sectionType outside the four cases matches no branch, so a recycled row
         * keeps the icon, title and click listener from whatever it showed before.
         */
        fun bind(data: Resource, position: Int) {
            // The selection indicator is shown only for the selected item and hidden otherwise,
            // because recycled rows carry over the previous visibility.
            if (data.isSelected) binding.viewSelectExerciseOne.visibility = View.VISIBLE else binding.viewSelectExerciseOne.visibility = View.GONE

            when (data.sectionType) {
                "example" -> {
                    if (data.isSelected)
                        binding.ivVideoType.setImageResource(R.drawable.iv_example_select_new)
                    else
                        binding.ivVideoType.setImageResource(R.drawable.iv_example_unselect_new)
                    binding.ivLock.visibility = View.GONE
                    binding.tvTitle.text = data.videoTitle
                    exampleIndex++
                    binding.root.setOnClickListener {
                        clickHandler?.onItemAction("example", data.solvedExampleId, position, data)
                    }
                    // An item flagged isClicked triggers the handler straight from binding, as if
                    // tapped, and does so on every rebind while the flag stays set.
                    if (data.isClicked) {
                        clickHandler?.onItemAction("example", data.solvedExampleId, position, data)
                    }
                }

                "concept" -> {
                    if (data.isSelected)
                        binding.ivVideoType.setImageResource(R.drawable.ic_video_select_new)
                    else
                        binding.ivVideoType.setImageResource(R.drawable.ic_video_unselect_new)
                    binding.ivLock.visibility = View.GONE
                    binding.tvTitle.text = data.videoTitle
                    binding.root.setOnClickListener {
                        clickHandler?.onItemAction("concept", "", position, data)
                    }
                    if (data.isClicked) {
                        clickHandler?.onItemAction("concept", "", position, data)
                    }
                }

                "easy_question" -> {
                    if (data.isSelected)
                        binding.ivVideoType.setImageResource(R.drawable.ic_exercise_select_new)
                    else
                        binding.ivVideoType.setImageResource(R.drawable.ic_exercise_unselect_new)
                    binding.ivLock.visibility = View.GONE
                    // Exercise rows use fixed titles instead of the item's videoTitle.
                    binding.tvTitle.text = "Exercise 1"
                    binding.root.setOnClickListener {
                        clickHandler?.onItemAction("easy_question", "", position, data)
                    }
                    if (data.isClicked) {
                        clickHandler?.onItemAction("easy_question", "", position, data)
                    }
                }

                "hard_question" -> {
                    if (data.isSelected)
                        binding.ivVideoType.setImageResource(R.drawable.ic_exercise_select_new)
                    else
                        binding.ivVideoType.setImageResource(R.drawable.ic_exercise_unselect_new)
                    binding.ivVideoType.setImageResource(R.drawable.ic_exercise_new)
                    binding.tvTitle.text = "Exercise 2"
                    binding.root.setOnClickListener {
                        clickHandler?.onItemAction("hard_question", "", position, data)
                    }
                    if (data.isClicked) {
                        clickHandler?.onItemAction("hard_question", "", position, data)
                    }
                }
            }
        }
    }

    override fun getItemCount(): Int = items.size

    /**
     * Copies newList into items instead of keeping the caller's list, so later changes to newList
     * do not show. notifyDataSetChanged rebinds every visible row, which fires the handler again
     * for any isClicked items.
     */
    fun submitList(newList: List<Resource>) {
        items.clear()
        items.addAll(newList)
        Log.e("check_fix_issues", "submitList ${newList.size}")
        notifyDataSetChanged()
    }
}
