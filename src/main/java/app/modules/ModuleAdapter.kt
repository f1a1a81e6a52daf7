/*
 * Renders a vertical timeline of modules where each row shows a marker, connector lines above and
 * below, and the module name, all styled by the module's status string. onBindViewHolder reads the
 * row's module, sets line visibility from the row's position, applies the status style, then
 * highlights the row whose adapter position equals selectedPosition. Tapping a row whose module is
 * "COMPLETED" or "STARTED" stores its position, passes the module to selectionListener and rebinds
 * every row. Any other status gets a lock marker and ignores taps.
 */
package app.modules

import android.graphics.Color
import android.graphics.Typeface
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.model.Module
import com.welvodor.AppController
import com.welvodor.R
import com.welvodor.utils.ValueCallback

class ModuleAdapter(// initialization
        moduleList: List<Module>
) : RecyclerView.Adapter<ModuleAdapter.ModuleViewHolder>() {
    /**
     * Binding and click handling read this with !!, so setting it to null while rows are shown
     * throws; getItemCount reports 0 for null.
     */
    var moduleList: List<Module>? = moduleList
    /**
     * Adapter position of the highlighted row; -1 matches no row, so nothing is highlighted before
     * the first valid tap.
     */
    var selectedPosition = -1
    /**
     * Optional; when null, a valid tap still moves the highlight.
     */
    var selectionListener: ValueCallback<Module>? = null

    override fun onBindViewHolder(holder: ModuleViewHolder, position: Int) {
        // set the data in items
        val module: Module = moduleList!![holder.bindingAdapterPosition]
        Log.e("modules", "name: " + module.moduleName)
        Log.e("modules", "status: " + module.status)
        Log.e("modules", "milestone-id: " + module.mileStoneId)
        // Holders are recycled between rows, so opacity is reset to full on every bind.
        holder.nameText!!.alpha = 1f
        // 5 dp converted to pixels, used only as the inset of the lock marker so the icon sits
        // inside its grey round background.
        val paddingPx = AppController.getInstance().dpToPx(5f).toInt()
        // The first row hides its upper line and the last row hides its lower one, so the
        // connector starts and ends at a marker. With one item, position 0 takes the first branch
        // and keeps its bottom line visible.
        if (holder.bindingAdapterPosition == 0) {
            holder.topLine!!.visibility = View.INVISIBLE
            holder.bottomLine!!.visibility = View.VISIBLE
        } else {
            holder.topLine!!.visibility = View.VISIBLE
            if (holder.bindingAdapterPosition == moduleList!!.size - 1) {
                holder.bottomLine!!.visibility = View.INVISIBLE
            } else {
                holder.bottomLine!!.visibility = View.VISIBLE
            }
        }
        // Every branch sets padding, both line colours, the marker image and background, and the
        // text colour, so a recycled holder keeps nothing from its previous row; any other status,
        // including null, is styled as locked.
        when (module.status) {
            "COMPLETED" -> {
                holder.marker!!.setPadding(0, 0, 0, 0)
                holder.topLine!!.setBackgroundResource(R.color.new_green)
                holder.bottomLine!!.setBackgroundResource(R.color.new_green)
                holder.marker!!.setImageResource(R.drawable.radio_button_green)
                holder.marker!!.setBackgroundResource(R.color.transparent)
                holder.nameText!!.setTextColor(Color.parseColor("#5AD8A3"))
            }
            "STARTED" -> {
                holder.marker!!.setPadding(0, 0, 0, 0)
                holder.topLine!!.setBackgroundResource(R.color.colorPrimary)
                holder.bottomLine!!.setBackgroundResource(R.color.colorPrimary)
                holder.marker!!.setImageResource(R.drawable.radio_button_blue)
                holder.marker!!.setBackgroundResource(R.color.transparent)
                holder.nameText!!.setTextColor(Color.parseColor("#198afe"))
            }
            else -> {
                holder.marker!!.setPadding(paddingPx, paddingPx, paddingPx, paddingPx)
                holder.topLine!!.setBackgroundResource(R.color.lightGrey)
                holder.bottomLine!!.setBackgroundResource(R.color.lightGrey)
                holder.marker!!.setImageResource(R.drawable.lock)
                holder.nameText!!.setTextColor(Color.parseColor("#666666"))
                holder.marker!!.setBackgroundResource(R.drawable.radio_button_grey)
            }
        }
        // Throws if moduleName is null; only the first character changes, e.g. "intro basics"
        // becomes "Intro basics".
        holder.nameText!!.text = module.moduleName!!.replaceFirstChar { it.titlecase() }
        // Runs after the status colours, so the selected row's colour replaces its status colour;
        // creating from the current typeface switches bold on or off without changing the font
        // family.
        if (selectedPosition == holder.bindingAdapterPosition) {
            holder.nameText!!.setTextColor(Color.parseColor("#1254ff"))
            holder.nameText!!.typeface = Typeface.create(holder.nameText!!.typeface, Typeface.BOLD)
        } else {
            holder.nameText!!.typeface = Typeface.create(holder.nameText!!.typeface, Typeface.NORMAL)
        }

        // only completed or started modules can be selected
        holder.itemView.setOnClickListener {
            // Re-reads the module at click time from the holder's current position, since the row
            // may have moved since it was bound.
            val clicked = moduleList!![holder.bindingAdapterPosition]
            if (clicked.status == "COMPLETED" || clicked.status == "STARTED") {
                selectedPosition = holder.bindingAdapterPosition
                selectionListener?.accept(clicked)
                // A full refresh is needed because the previously selected row must also be
                // rebound to drop its bold style.
                notifyDataSetChanged()
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ModuleViewHolder {
        // infalte the item Layout
        val v = LayoutInflater.from(parent.context).inflate(R.layout.module_view, parent, false)
        return ModuleViewHolder(v)
    }

    override fun getItemCount(): Int { // Returns the total count of items in the list
        return moduleList?.size ?: 0
    }

    //Holder
    class ModuleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        // init the item view's
        val nameText: TextView? = itemView.findViewById(R.id.name)
        /**
         * Lookups run once per holder; the properties are nullable but binding uses !!, so the
         * layout must contain every id.
         */
        val topLine: ImageView? = itemView.findViewById(R.id.top_line)
        val bottomLine: ImageView? = itemView.findViewById(R.id.bottom_line)
        val marker: ImageView? = itemView.findViewById(R.id.marker)
    }

}
