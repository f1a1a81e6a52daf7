/*
 * Renders a row of page-indicator dots, one per position up to the fixed count. The dot at
 * selectedPosition gets the highlighted drawable and the others get the plain one. darkMode swaps
 * both drawables for grey variants.
 */
package com.welvodor.utils

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.welvodor.R

class IndicatorAdapter(private val count: Int) : RecyclerView.Adapter<IndicatorAdapter.IndicatorViewHolder>(){

    /**
     * Index of the highlighted dot. Changing it redraws nothing here; rows show the new value only
     * when they are rebound.
     */
    var selectedPosition: Int = 0

    var darkMode: Boolean = false

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IndicatorViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.indicator_view, parent, false)
        return IndicatorViewHolder(view)
    }

    override fun onBindViewHolder(holder: IndicatorViewHolder, position: Int) {
        if (holder.bindingAdapterPosition == selectedPosition) {
            if (darkMode) {
                holder.indicatorView!!.setImageResource(R.drawable.dark_grey_circle)
            } else {
                holder.indicatorView!!.setImageResource(R.drawable.indicator_selected)
            }
        } else {
            if (darkMode) {
                holder.indicatorView!!.setImageResource(R.drawable.grey_circle)
            } else {
                holder.indicatorView!!.setImageResource(R.drawable.indicator)
            }
        }
    }

    override fun getItemCount(): Int {
        return count
    }

    class IndicatorViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * This is null if the inflated layout has no view with this id, and binding dereferences
         * it with !!, so the layout must provide it.
         */
        val indicatorView: ImageView? = itemView.findViewById(R.id.indicator)
    }
}
