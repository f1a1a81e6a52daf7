/*
 * A RecyclerView adapter for a row of section titles. The row at selectedPosition shows the
 * selected text and the indicator view, and every other row shows the plain text. Tapping a row
 * sends its title to the listener unless that title is a key in states. None of the setters
 * refresh the list, so after changing the sections, the states or the selection the caller must
 * notify the adapter for the rows to show the change.
 */
package com.welvodor.utils

import android.util.ArrayMap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.welvodor.R

class SectionAdapter(sectionList: List<String>) :
	RecyclerView.Adapter<SectionAdapter.SectionViewHolder>() {

	/**
	 * When this is null, getItemCount returns 0, so binding and clicks are never reached.
	 */
	private var sections: List<String>? = sectionList
	private var selectedPosition: Int = 0
	private var listener: ValueCallback<String>? = null

	/**
	 * Only the keys are read: a section whose title is a key here ignores taps.
	 */
	private var states = ArrayMap<String, String>()

	private fun onItemClick(holder: SectionViewHolder) {
		// The position is read at tap time, so it stays right after items move, and it is
		// NO_POSITION while the holder is being removed.
		val position = holder.adapterPosition
		if (position == RecyclerView.NO_POSITION) return
		val section = sections!![position]

		if(states.containsKey(section)) return

		listener?.accept(section)
	}

	override fun onBindViewHolder(holder: SectionViewHolder, position: Int) {
		val section = sections!![holder.adapterPosition]

		holder.getMains()?.text = sections!![holder.adapterPosition]

		holder.getMainsSelected()?.text = sections!![holder.adapterPosition]

		// For example, with selectedPosition 2, row 2 shows mainsSelected and viewMains and hides
		// mains, while every other row shows mains, hides mainsSelected and keeps viewMains
		// invisible so the row keeps its space.
		if (selectedPosition == holder.adapterPosition) {
			holder.getMainsSelected()?.visibility = View.VISIBLE
			holder.getViewMains()?.visibility = View.VISIBLE
			holder.getMains()?.visibility = View.GONE
		} else {
			holder.getMainsSelected()?.visibility = View.GONE
			holder.getViewMains()?.visibility = View.INVISIBLE
			holder.getMains()?.visibility = View.VISIBLE
		}

		// The listener is set again on each bind, and onItemClick reads the current position when
		// tapped.
		holder.getSection()?.setOnClickListener {
			onItemClick(holder)
		}
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SectionViewHolder {
		return SectionViewHolder(
			LayoutInflater.from(parent.context)
				.inflate(R.layout.item_test_section_view, parent, false)
		)
	}

	fun setStates(states: ArrayMap<String, String>) {
		this.states = states
	}

	fun setSections(sections: List<String>?){
		this.sections = sections
	}

	/**
	 * Only the stored index changes; rows are redrawn only after the caller notifies the adapter.
	 */
	fun setSelectedPosition(position: Int) {
		selectedPosition = position
	}

	//setter for listener
	fun setItemClickListener(listener: ValueCallback<String>?) {
		this.listener = listener
	}

	override fun getItemCount(): Int {
		return sections?.size ?: 0
	}

	class SectionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
		private val mains = view.findViewById<TextView>(R.id.mains)
		private val mainsSelected = view.findViewById<TextView>(R.id.mainsSelected)
		private val section = view.findViewById<LinearLayout>(R.id.section)
		private val viewMains = view.findViewById<View>(R.id.viewMains)

		fun getMains() = mains
		fun getMainsSelected() = mainsSelected
		fun getSection() = section
		fun getViewMains() = viewMains
	}
}
