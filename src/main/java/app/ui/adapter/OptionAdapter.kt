/*
 * Lists option rows as text labels and reports the tapped option's JSONObject to a listener. Each
 * label shows the object's "name", or its "folder" when it has no name.
 */
package app.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.welvodor.R
import com.welvodor.utils.ValueCallback
import org.json.JSONObject

class OptionAdapter(optionsList: List<JSONObject>) :
    RecyclerView.Adapter<OptionAdapter.OptionViewHolder>() {

    /**
     * Public and nullable; replacing it needs a notify from the caller, and null shows no rows.
     */
    var options: List<JSONObject>? = optionsList
    private var onOptionClickListener: ValueCallback<JSONObject>? = null

    fun setOnOptionClickListener(onOptionClickListener: ValueCallback<JSONObject>?) {
        this.onOptionClickListener = onOptionClickListener
    }

    class OptionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val label: TextView? = view.findViewById(R.id.option)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): OptionViewHolder {
        val view = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.bottom_option_view, viewGroup, false)
        return OptionViewHolder(view)
    }

    override fun onBindViewHolder(optionViewHolder: OptionViewHolder, i: Int) {
        val item = options!![optionViewHolder.adapterPosition]
        // If neither key exists, the label keeps whatever text the recycled view last had.
        when {
            item.has("name") -> optionViewHolder.label?.text = item.getString("name")
            item.has("folder") -> optionViewHolder.label?.text = item.getString("folder")
        }
        optionViewHolder.label?.setOnClickListener {
            // Looks up the option by its current position at click time, so it follows the list as
            // it is then.
            if (onOptionClickListener != null) onOptionClickListener!!.accept(options!![optionViewHolder.adapterPosition])
        }
    }

    override fun getItemCount(): Int {
        return if (options == null) 0 else options!!.size
    }
}
