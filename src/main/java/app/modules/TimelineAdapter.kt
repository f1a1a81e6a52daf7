/*
 * Displays modules as a read-only vertical timeline with a marker, connector lines and the module
 * name, coloured by status. "COMPLETED" and "SKIPPED" share the green style; a "STARTED" row shows
 * the current-selection marker with a primary-coloured line above and a grey line below.
 * onBindViewHolder first styles every row as an inner row, then overrides the last row: its bottom
 * line is removed and a STARTED module gets the blue radio marker. No click handling is attached,
 * so rows only display progress.
 */
package app.modules

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.model.Module
import com.welvodor.AppController
import com.welvodor.R

class TimelineAdapter(// initialization
    moduleList: List<Module>
) : RecyclerView.Adapter<TimelineAdapter.TimelineViewHolder>() {
    /**
     * Private and set only at construction; binding reads it with !!.
     */
    private var moduleList: List<Module>? = moduleList
    /**
     * 5 dp in pixels, computed once per adapter and used as the inset of the lock marker inside
     * its grey round background.
     */
    private val paddingPx: Int =
        AppController.getInstance().dpToPx(5f).toInt()
    var layoutMode = "compact_mode"

    override fun onBindViewHolder(holder: TimelineViewHolder, position: Int) {
        // set the data in items
        val module: Module = moduleList!![holder.bindingAdapterPosition]
        holder.nameText!!.text = module.moduleName
        // Set on every row; a TextView only runs marquee scrolling while selected, when its layout
        // uses that ellipsize mode.
        holder.nameText!!.isSelected = true
        // Only the first row hides its top line here; the last row is adjusted after the status
        // styling so its overrides win.
        if (holder.bindingAdapterPosition == 0) {
            holder.topLine!!.visibility = View.INVISIBLE
            holder.bottomLine!!.visibility = View.VISIBLE
        } else {
            holder.topLine!!.visibility = View.VISIBLE
            holder.bottomLine!!.visibility = View.VISIBLE
        }
        // Every branch sets marker visibility, image, background and padding, both line colours
        // and the text colour, so a recycled holder carries nothing over; any other status,
        // including null, is styled as locked.
        when (module.status) {
            "COMPLETED", "SKIPPED" -> {
                holder.topLine!!.setBackgroundResource(R.color.new_green)
                holder.bottomLine!!.setBackgroundResource(R.color.new_green)
                holder.marker!!.visibility = View.VISIBLE
                holder.nameText!!.setTextColor(Color.parseColor("#5AD8A3"))
                holder.marker!!.setImageResource(R.drawable.radio_button_green)
                holder.marker!!.setBackgroundResource(R.color.transparent)
                holder.marker!!.setPadding(0, 0, 0, 0)
            }
            "STARTED" -> {
                holder.topLine!!.setBackgroundResource(R.color.colorPrimary)
                // The line below a started module uses the same grey as locked rows, while the
                // line above uses the primary colour.
                holder.bottomLine!!.setBackgroundResource(R.color.lightGrey)
                holder.marker!!.visibility = View.VISIBLE
                holder.nameText!!.setTextColor(Color.parseColor("#198afe"))
                holder.marker!!.setImageResource(R.drawable.current_selection)
                holder.marker!!.setBackgroundResource(R.color.transparent)
                holder.marker!!.setPadding(0, 0, 0, 0)
            }
            else -> {
                holder.nameText!!.setTextColor(Color.parseColor("#666666"))
                holder.marker!!.visibility = View.VISIBLE
                holder.topLine!!.setBackgroundResource(R.color.lightGrey)
                holder.bottomLine!!.setBackgroundResource(R.color.lightGrey)
                holder.marker!!.setImageResource(R.drawable.lock)
                holder.marker!!.setBackgroundResource(R.drawable.radio_button_grey)
                holder.marker!!.setPadding(paddingPx, paddingPx, paddingPx, paddingPx)
            }
        }
        // Runs after the status styling. GONE removes the bottom line's space instead of leaving a
        // gap. With three modules only index 2 enters; with one module, index 0 is also last, so
        // the top line hidden above becomes visible again.
        if (holder.bindingAdapterPosition == moduleList!!.size - 1) {
            holder.bottomLine!!.visibility = View.GONE
            holder.topLine!!.visibility = View.VISIBLE
            // Repeats the status switch only for the top line and marker, keeping the first
            // switch's text colour; STARTED swaps the current-selection marker for the blue radio
            // marker on the last row.
            when (module.status) {
                "COMPLETED", "SKIPPED" -> {
                    holder.topLine!!.setBackgroundResource(R.color.new_green)
                    holder.marker!!.setImageResource(R.drawable.radio_button_green)
                    holder.marker!!.setBackgroundResource(R.color.transparent)
                    holder.marker!!.setPadding(0, 0, 0, 0)
                }
                "STARTED" -> {
                    holder.topLine!!.setBackgroundResource(R.color.colorPrimary)
                    holder.marker!!.setImageResource(R.drawable.radio_button_blue)
                    holder.marker!!.setBackgroundResource(R.color.transparent)
                    holder.marker!!.setPadding(0, 0, 0, 0)
                }
                else -> {
                    holder.topLine!!.setBackgroundResource(R.color.lightGrey)
                    holder.marker!!.setImageResource(R.drawable.lock)
                    holder.marker!!.setBackgroundResource(R.drawable.radio_button_grey)
                    holder.marker!!.setPadding(paddingPx, paddingPx, paddingPx, paddingPx)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TimelineViewHolder {
        // infalte the item Layout
        val v: View = LayoutInflater.from(parent.context).inflate(R.layout.module_list_view, parent, false)
        return TimelineViewHolder(v)
    }

    override fun getItemCount(): Int { // Returns the total count of items in the list
        // A null list reports zero rows, so binding is never asked for.
        return if (moduleList == null) 0 else moduleList!!.size
    }

    //Holder
    class TimelineViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        // init the item view's
        val topLine: ImageView? = itemView.findViewById(R.id.top_line)
        /**
         * Nullable lookups done once per holder; binding uses !!, so the layout must provide all
         * four ids.
         */
        val bottomLine: ImageView? = itemView.findViewById(R.id.bottom_line)
        val marker: ImageView? = itemView.findViewById(R.id.marker)
        val nameText: TextView? = itemView.findViewById(R.id.name)

    }

}
