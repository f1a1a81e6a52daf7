/*
 * Shows a single-choice list of exams held as JSON objects, each row with a name, an icon and a
 * checkbox image. The selection is stored as a "selected" key inside the caller's own JSON
 * objects, so the adapter and its caller share that state. Tapping an unselected row clears the
 * key from every exam and sets it on the tapped one. It then reports that exam's "param" string to
 * the listener from setListener and redraws the whole list.
 */
package adapters

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.welvodor.R
import com.welvodor.utils.ValueCallback
import org.json.JSONObject

class ExamTypeAdapter(examList: List<JSONObject>) : RecyclerView.Adapter<ExamTypeAdapter.ExamTypeViewHolder>() {
    private var exams: List<JSONObject>? = examList
    private var listener: ValueCallback<String>? = null

    class ExamTypeViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var imageView: ImageView? = itemView.findViewById(R.id.img)
        var nameView: TextView? = itemView.findViewById(R.id.name)
        var selectionView: ImageView? = itemView.findViewById(R.id.selection)
        var rootView: View? = view

    }

    /**
     * Removes the "selected" key from every exam, which leaves every exam unselected; the caller
     * must then redraw, as the click handler does.
     */
    fun clearSelection() {
        for (i in 0 until exams!!.size) {
            if (exams!![i].has("selected")) exams!![i].remove("selected")
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onBindViewHolder(holder: ExamTypeViewHolder, position: Int) {
        val exam = exams!![holder.bindingAdapterPosition]
        holder.nameView!!.text = exam.getString("name")
        if (exam.has("selected")) holder.selectionView!!.setImageResource(R.drawable.checkmark)
        else holder.selectionView!!.setImageResource(R.drawable.unselected_square_icon)
        // Only the shown label changes. The icon below still keys on the raw name, so "JEE
        // Advanced" is labelled "JEE Mains + Advanced" and still gets the jee_advanced image.
        if (exam.getString("name").contains("Advanc", true)) {
            holder.nameView!!.text = "JEE Mains + Advanced"
        }
        // Exact, case-sensitive match on the raw name; any other name falls back to the app logo.
        when (exam.getString("name")) {
            "JEE Advanced" -> holder.imageView!!.setImageResource(R.drawable.jee_advanced)
            "Neet" -> holder.imageView!!.setImageResource(R.drawable.jee_main)
            "WBJEE" -> holder.imageView!!.setImageResource(R.drawable.wbjee)
            "JEE Mains" -> holder.imageView!!.setImageResource(R.drawable.jee_main)
            "BITSAT" -> holder.imageView!!.setImageResource(R.drawable.bitsat)
            else -> holder.imageView!!.setImageResource(R.drawable.melvano_logo_new)
        }
        holder.rootView!!.setOnClickListener {
            // NO_POSITION means the row was removed or is waiting for layout, and indexing with it
            // would throw.
            if (holder.bindingAdapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
            // Tapping an exam that is already selected does nothing, so the choice can be moved
            // but not cleared by tapping.
            if (!exams!![holder.bindingAdapterPosition].has("selected")) {
                clearSelection()
                exams!![holder.bindingAdapterPosition].put("selected", "1")
                listener?.accept(exams!![holder.bindingAdapterPosition].getString("param"))
                // A full refresh is needed because the previously checked row, wherever it is in
                // the list, must lose its checkmark.
                notifyDataSetChanged()
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ExamTypeViewHolder {
        return ExamTypeViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.exam_type_view, parent, false)
        )
    }

    fun setListener(valueCallback: ValueCallback<String>?) {
        listener = valueCallback
    }

    override fun getItemCount(): Int {
        return if (exams == null) 0 else exams!!.size
    }
}
