/*
 * Shows a list of JSON option objects as checkbox rows and records the user's choice by adding or
 * removing a "selected" key on those same objects, so the caller's list carries the selection
 * state. Options that have an "items" array reveal three sub-choice labels when checked, and
 * tapping one highlights it and reports its text through onTextSelected. Checking or unchecking an
 * option with "show_dialog" or "items" reports the option through onItemChosen. setOptions must
 * run before clearSelections or getSelectedOptions, which dereference the list with !!.
 */
package com.welvodor.utils

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.welvodor.R
import org.json.JSONArray
import org.json.JSONObject

class ReportAdapter() : RecyclerView.Adapter<ReportAdapter.OptionViewHolder>() {
    /**
     * The adapter mutates these objects in place; it does not copy them.
     */
    private var options: List<JSONObject>? = null
    private var onItemChosen: com.welvodor.utils.ValueCallback<JSONObject>? = null
    private var onTextSelected: com.welvodor.utils.ValueCallback<String>? = null

    /**
     * When false, checking an option clears every other selection first.
     */
    private var multiSelect: Boolean = true

    /**
     * Removes the "selected" flag from each option without notifying the adapter, and throws if no
     * options are set.
     */
    fun clearSelections() {
        for (i in 0 until options!!.size) {
            if (options!![i].has("selected"))
                options!![i].remove("selected")
        }
    }

    /**
     * Acts only on options with an "items" array, which must hold at least three strings or
     * getString throws. It shows the title and extra row only for selected options and resets all
     * three labels to the unselected style, so a highlight from an earlier tap is not restored on
     * rebind.
     */
    private fun bindItems(holder: OptionViewHolder, data: JSONObject, selected: Boolean) {
        if (data.has("items")) {
            val items: JSONArray = data.getJSONArray("items")
            holder.item1!!.text = items.getString(0)
            holder.item2!!.text = items.getString(1)
            holder.item3!!.text = items.getString(2)

            if (selected) {
                holder.titleText!!.visibility = View.VISIBLE
                holder.extraOptions!!.visibility = View.VISIBLE
            } else {
                holder.titleText!!.visibility = View.GONE
                holder.extraOptions!!.visibility = View.GONE
            }


            holder.item1!!.setBackgroundResource(R.drawable.option_background)
            holder.item1!!.setTextColor(Color.parseColor("#0177d7")) // Blue text

            holder.item2!!.setBackgroundResource(R.drawable.option_background)
            holder.item2!!.setTextColor(Color.parseColor("#0177d7")) // Blue text
            holder.item3!!.setBackgroundResource(R.drawable.option_background)
            holder.item3!!.setTextColor(Color.parseColor("#0177d7")) // Blue text


        }
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onBindViewHolder(holder: OptionViewHolder, position: Int) {
        // Rows read data through bindingAdapterPosition rather than the position argument.
        holder.checkBox!!.text = options!![holder.bindingAdapterPosition].getString("option")
        holder.checkBox!!.isChecked = options!![holder.bindingAdapterPosition].has("selected")

        // The three label listeners make one choice within a row: the tapped label gets the
        // selected style, the other two are reset, and the tapped text is reported.
        holder.item1!!.setOnClickListener {

            holder.item1!!.setBackgroundResource(R.drawable.option_background_selected)
            holder.item1!!.setTextColor(Color.WHITE)
            holder.item2!!.setBackgroundResource(R.drawable.option_background)
            holder.item2!!.setTextColor(Color.parseColor("#0177d7")) // Blue text
            holder.item3!!.setBackgroundResource(R.drawable.option_background)
            holder.item3!!.setTextColor(Color.parseColor("#0177d7")) // Blue text
            onTextSelected?.accept(holder.item1!!.text.toString())

        }

        holder.item2!!.setOnClickListener {

            holder.item1!!.setBackgroundResource(R.drawable.option_background)
            holder.item1!!.setTextColor(Color.parseColor("#0177d7")) // Blue text
            holder.item2!!.setBackgroundResource(R.drawable.option_background_selected)
            holder.item2!!.setTextColor(Color.WHITE)
            holder.item3!!.setBackgroundResource(R.drawable.option_background)
            holder.item3!!.setTextColor(Color.parseColor("#0177d7")) // Blue text

            onTextSelected?.accept(holder.item2!!.text.toString())

        }
        holder.item3!!.setOnClickListener {

            holder.item1!!.setBackgroundResource(R.drawable.option_background)
            holder.item1!!.setTextColor(Color.parseColor("#0177d7")) // Blue text
            holder.item2!!.setBackgroundResource(R.drawable.option_background)
            holder.item2!!.setTextColor(Color.parseColor("#0177d7")) // Blue text
            holder.item3!!.setBackgroundResource(R.drawable.option_background_selected)
            holder.item3!!.setTextColor(Color.WHITE)
            onTextSelected?.accept(holder.item3!!.text.toString())

        }

        val userSelected = options!![holder.bindingAdapterPosition].has("selected")
        holder.checkBox!!.isChecked = userSelected

        bindItems(holder, options!![holder.bindingAdapterPosition], userSelected)
        holder.checkBox!!.setOnCheckedChangeListener { _, isChecked ->
            if (holder.bindingAdapterPosition == RecyclerView.NO_POSITION) return@setOnCheckedChangeListener
            if (isChecked) {

                if (!multiSelect) clearSelections()

                // Only the presence of the key matters, because every check uses has().
                options!![holder.bindingAdapterPosition].put("selected", "1")
                if (options!![holder.bindingAdapterPosition].has("show_dialog") || options!![holder.bindingAdapterPosition].has("items"))
                    onItemChosen?.accept(options!![holder.bindingAdapterPosition])
                // A full rebind refreshes other rows whose flags clearSelections removed and
                // expands this row's items.
                notifyDataSetChanged()
            } else {
                // Unchecking rebinds only this holder directly instead of notifying the adapter.
                options!![holder.bindingAdapterPosition].remove("selected")
                bindItems(holder, options!![holder.bindingAdapterPosition], userSelected)
                if (options!![holder.bindingAdapterPosition].has("show_dialog") || options!![holder.bindingAdapterPosition].has("items"))
                    onItemChosen?.accept(options!![holder.bindingAdapterPosition])
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OptionViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.report_question_holder, parent, false)
        return OptionViewHolder(view)
    }

    /**
     * Joins the "option" text of each selected entry with commas and drops the trailing comma. If
     * A and C of A, B, C are selected, the result is "A,C"; with nothing selected it is an empty
     * string.
     */
    fun getSelectedOptions(): String {
        var selected = ""
        for (i in 0 until options!!.size) {
            if (options!![i].has("selected"))
                selected += options!![i].getString("option") + ","
        }
        return if (selected.length > 0) selected.substring(0, selected.length - 1) else selected
    }

    /**
     * Does not notify the adapter, so the caller must refresh the list after setting options.
     */
    fun setOptions(options: List<JSONObject>?) {
        this.options = options
    }

    //this method is giving the size of the list
    override fun getItemCount(): Int {
        // A null list shows zero rows.
        return options?.size ?: 0
    }

    //the class is holding the views of one list item
    class OptionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * These views are nullable because findViewById can return null, but binding uses !!, so
         * the row layout must contain all six ids.
         */
        val checkBox: CheckBox? = view.findViewById(R.id.name)
        val titleText: TextView? = view.findViewById(R.id.language_title)
        val extraOptions: LinearLayout? = view.findViewById(R.id.extra_options)
        val item1: TextView? = view.findViewById(R.id.item1)
        val item2: TextView? = view.findViewById(R.id.item2)
        val item3: TextView? = view.findViewById(R.id.item3)
    }
}
