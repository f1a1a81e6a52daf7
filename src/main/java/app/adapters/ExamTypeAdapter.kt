/*
 * Shows exam types as selectable cards in a RecyclerView and reports when the choice changes.
 * onBindViewHolder works out each label and icon from examType, attaches a click handler, and
 * highlights the row whose position equals selectedPosition. A click on a different card stores
 * the new position, passes it to the selection listener, then rebinds every row so the old and new
 * highlights swap. The list, the selection and the listener all come in through the setters, and
 * none of the setters here triggers a rebind.
 */
package app.adapters

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import app.model.ExamType
import com.welvodor.R
import com.welvodor.utils.ValueCallback

class ExamTypeAdapter(examTypeList: List<ExamType>
) : RecyclerView.Adapter<ExamTypeAdapter.ExamTypeViewHolder>() {

    /**
     * Nullable so setExamTypes can clear it, and getItemCount then reports 0.
     */
    private var examTypeList: List<ExamType>? = examTypeList
    /**
     * -1 means nothing is chosen, and while it stays -1 the click handler ignores taps.
     */
    private var selectedPosition = -1
    private var selectionListener:  ValueCallback<Any>? =null

    class ExamTypeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        val cardView : CardView? = itemView.findViewById(R.id.exam_type_card)
        val iconView : ImageView? = itemView.findViewById(R.id.exam_type_icon)
        val textView : TextView? = itemView.findViewById(R.id.exam_type_text)
        val backgroundLayout: LinearLayout? = itemView.findViewById(R.id.selection_back)
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onBindViewHolder(holder: ExamTypeViewHolder, position: Int) {
        val exam = examTypeList!![holder.bindingAdapterPosition]
        // Builds the label, for example "JEE_MAINS" becomes "JEE MAINS" and then "JEE MAIN".
        holder.textView?.text = exam.examType?.uppercase()?.replace("_"," ")?.replace("MAINS","MAIN")
        // examType must be non-null here; any value containing "advanc" in any case, such as
        // "JEE_ADVANCE", replaces the derived label.
        if(exam.examType!!.contains("Advanc",true)){
            holder.textView?.text = "JEE MAIN + Advanced"
            holder.textView?.gravity = Gravity.CENTER
        }else{
            holder.textView?.gravity = Gravity.CENTER
        }
        // This is an exact, case-sensitive match on the raw value, and unmatched types get the
        // fallback drawable.
        when(exam.examType){
            "JEE_MAINS" ->{
                holder.iconView?.setImageResource(R.drawable.jee_main)
            }
            "JEE_ADVANCE"->{
                holder.iconView?.setImageResource(R.drawable.jee_advanced)
            }
            "NEET"->{
                holder.iconView?.setImageResource(R.drawable.jee_main)
            }
            "BITSAT" ->{
                holder.iconView?.setImageResource(R.drawable.bitsat)
            }
            "WBJEE"->{
                holder.iconView?.setImageResource(R.drawable.wbjee)
            }
            else->{
                holder.iconView?.setImageResource(R.drawable.melvano_logo_new)
            }
        }

        holder.cardView?.setOnClickListener {
            // Acts only when the tapped row differs from the current one and a selection already
            // exists.
            if(holder.bindingAdapterPosition != selectedPosition && selectedPosition!=-1) {
                holder.bindingAdapterPosition.also { selectedPosition = it }.also {
                    selectionListener?.accept(
                        it
                    )
                }
                // A full rebind is needed because the previously selected row also has to lose its
                // highlight.
                notifyDataSetChanged()
            }
        }
        // Both branches set the background and the text colour, so a recycled holder doesn't keep
        // a stale highlight.
        if (holder.bindingAdapterPosition == selectedPosition) {
            holder.backgroundLayout?.setBackgroundResource(R.drawable.course_selection_back)
            holder.textView?.setTextColor(Color.parseColor("#198afe"))
        } else {
            holder.backgroundLayout?.setBackgroundResource(R.color.transparent)
            holder.textView?.setTextColor(Color.BLACK) // Default text color
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ExamTypeViewHolder {
        return ExamTypeViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.exam_type_view_holder,parent,false))
    }

    override fun getItemCount(): Int {
        return if(examTypeList== null) 0 else examTypeList!!.size
    }

    fun setExamTypes(examTypes: List<ExamType>?) {
        this.examTypeList = examTypes
    }

    fun setSelectedPosition(position: Int) {
        this.selectedPosition = position
    }

    fun setSelectionListener(onSelected:  ValueCallback<Any>?) {
        this.selectionListener = onSelected
    }
}
