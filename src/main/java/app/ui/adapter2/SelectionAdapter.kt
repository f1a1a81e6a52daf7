/*
 * RecyclerView adapter for a list of selectable options, where each JSONObject supplies its label
 * through labelKey and its identity through idKey. The selection is stored as a "selected" key
 * written into the option objects themselves, so it lives in the objects the caller passed in.
 * selectedValue pre-marks the matching option during bind. A tap toggles that row, clears the
 * others when multiSelect is false, and then reports the selected labels to selectionListener.
 */
package app.ui.adapter2

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.FilterOptionBinding
import com.welvodor.R
import com.welvodor.utils.ValueCallback
import org.json.JSONObject

class SelectionAdapter(optionList: List<JSONObject>) :
    RecyclerView.Adapter<SelectionAdapter.OptionViewHolder>() {
    /**
     * Compared case-insensitively with each option's idKey value during bind. Any tap resets it to
     * "", so a preset option the user unticks is not marked again on the next rebind.
     */
    var selectedValue = ""

    var labelKey = "name"
    var idKey = "id"

    var multiSelect = false
    var selectionListener: ValueCallback<String>? = null
    var options: List<JSONObject>? = optionList

    @SuppressLint("NotifyDataSetChanged")
    override fun onBindViewHolder(holder: OptionViewHolder, position: Int) {
        val data = options!![holder.bindingAdapterPosition]
        holder.binding.name.text = data.getString(labelKey)
        val id = data.getString(idKey)
        // Mark the option matching the preset value as selected
        if (this.selectedValue.equals(id, ignoreCase = true)) {
            // Writes into the shared JSONObject, so the preset selection stays even after
            // selectedValue is cleared.
            options!![holder.bindingAdapterPosition].put("selected", "1")
        }
        if (data.has("selected")) {
            holder.binding.selection.setImageResource(R.drawable.ic_check_concept)
        } else {
            holder.binding.selection.setImageResource(R.drawable.ic_uncheck_conceot)
        }
        holder.binding.root.setOnClickListener {
            // Skips taps on a row that has been detached or removed and has no adapter position.
            if (holder.bindingAdapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
            selectedValue = ""
            if (options!![holder.bindingAdapterPosition].has("selected")) {
                holder.binding.selection.setImageResource(R.drawable.ic_uncheck_conceot)
                options!![holder.bindingAdapterPosition].remove("selected")
            } else {
                selectedValue = ""
                // In single-select mode every other option is unmarked first, so at most one
                // option keeps "selected".
                if (!multiSelect) {
                    clearSelections()
                }
                holder.binding.selection.setImageResource(R.drawable.ic_check_concept)
                options!![holder.bindingAdapterPosition].put("selected", "1")
            }
            // Passing false makes the listener receive labels rather than ids. The full refresh
            // redraws the rows whose marks clearSelections removed.
            selectionListener?.accept(joinSelected(false))
            notifyDataSetChanged()
        }

    }

    private fun clearSelections() {
        for (option in options!!) {
            if (option.has("selected")) option.remove("selected")
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): OptionViewHolder {
        val binding = FilterOptionBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return OptionViewHolder(binding)
    }

    /**
     * Joins the selected values in list order with commas and drops the trailing comma. For
     * example, selected ids "3" and "7" give "3,7", and no selection gives "".
     */
    fun joinSelected(useIdKey: Boolean = true): String {
        val key = if (useIdKey) idKey else labelKey
        val selectedItems = StringBuilder()
        for (i in options!!.indices) {
            if (options!![i].has("selected")) {
                selectedItems.append(options!![i].getString(key)).append(',')
            }
        }
        if (selectedItems.isNotEmpty()) {
            return selectedItems.substring(0, selectedItems.length - 1)
        }
        return selectedItems.toString()
    }

    override fun getItemCount(): Int {
        // Returns 0 when options is null. The other methods use !! and assume it is set.
        return if (options == null) 0 else options!!.size
    }

    class OptionViewHolder(val binding: FilterOptionBinding) :
        RecyclerView.ViewHolder(binding.root)
}
